package app.optin.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The icon shown before an entry of the photo-source sheet. Each image is a plain placeholder
 * shape on the 24 dp icon grid; Icon tints it with the content colour.
 */
enum class OptinIcon(val image: ImageVector) {
    /** A camera body: a wide rectangle with a raised viewfinder. */
    CAMERA(
        ImageVector.Builder("OptinIcon.Camera", 24.dp, 24.dp, 24f, 24f).path(fill = SolidColor(Color.Black)) {
            moveTo(2f, 7f)
            lineTo(8f, 7f)
            lineTo(9.5f, 4f)
            lineTo(14.5f, 4f)
            lineTo(16f, 7f)
            lineTo(22f, 7f)
            lineTo(22f, 20f)
            lineTo(2f, 20f)
            close()
        }.build()
    ),

    /** A picture: a square frame. */
    IMAGE(
        ImageVector.Builder("OptinIcon.Image", 24.dp, 24.dp, 24f, 24f).path(fill = SolidColor(Color.Black)) {
            moveTo(3f, 3f)
            lineTo(21f, 3f)
            lineTo(21f, 21f)
            lineTo(3f, 21f)
            close()
        }.build()
    )
}
