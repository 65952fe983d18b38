/*
 * Draws one list item from a ListItemData, using the colors and fonts of a ListItemTheme. The
 * method a takes the composer and change flags from its arguments. It emits an outer row holding
 * an image and a column. The column holds the headline, then either the progress block or the
 * supporting text, then a weighted gap and a bottom row with two texts. Before the image is drawn,
 * its URL is rewritten through AppUtils.scaleImageUrl, using padding as a share of the screen
 * width in dp. Each of the three nodes opens with W() and closes with q(true) in reverse order at
 * the end, so the opening and closing calls must stay paired.
 */
package app.listitem

import A0.j_2
import A0.z_2

import B0.Y_2

import E.K_2

import I0.D_2

import N.t0_2
import N.u0_2
import N.v0_2

import Q.p_2

import Ta.v_2

import android.content.Context

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement

import app.combinator.i_2
import app.combinator.m_2

import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils

import gb.o_2

import j0.I_2

import java.math.BigDecimal
import java.math.RoundingMode

import progress.ProgressWithTextKt

/**
 * padding sets the image size, passed as both size arguments of imageModifier, and it is the
 * numerator of the URL scaling ratio.
 */
class ListItemContent(
    val theme: ListItemTheme,
    val data: ListItemData,
    val padding: Float,
) : o_2 {
    /**
     * The inputs are untyped: composerObject must be a p_2 and changed a Number, or the casts
     * below throw, including on null.
     */
    override fun a(
        scope: Any?,
        composerObject: Any?,
        changed: Any?,
    ): Any? {
        val composer = composerObject as p_2
        val flags = (changed as Number).toInt()
        // The item is skipped only when bit 0x10 of flags is set, bit 0x01 is clear and
        // composer.z() is true. For example, flags 16 gives 16 and 0x11 = 16, while flags 17 gives
        // 17, so it always draws.
        if ((flags and 0x11) == 16 && composer.z()) {
            composer.N()
        } else {
            // The image, headline, supporting and bottom texts all start from this base modifier;
            // the bottom row starts from fillElement instead.
            val modifier = i_2.a
            val fillElement: FillElement = androidx.compose.foundation.layout.b_2.a
            val filledModifier = androidx.compose.foundation.layout.b_2.a(fillElement)
            val rectangleShape = I_2.a
            val backgroundColor = theme.backgroundColor
            // The background color is applied here to the whole row and again to the image's own
            // modifier.
            val modifierWithBackgroundColor =
                androidx.compose.foundation.a_2.a(filledModifier, backgroundColor, rectangleShape)
            val verticalAlignment = c0.a_2.y

            // Row: image followed by a column with the texts
            val rowMeasurePolicy = K_2.a(E.f_2.a, verticalAlignment, composer, 48)
            // The key hash and local map are read before W() and are written into the node after
            // it is created or reused.
            val rowKeyHash = composer.P
            val rowLocalMap = composer.m()
            val rowModifier = m_2.c(composer, modifierWithBackgroundColor)
            val nodeFactory = j_2.b
            composer.W()
            // composer.O chooses between l(nodeFactory) and f0(); the column and the bottom row
            // repeat this choice with the same nodeFactory.
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.f0()
            }
            val setMeasurePolicy = j_2.e
            Q.d_2.M(composer, setMeasurePolicy, rowMeasurePolicy)
            val setLocalMap = j_2.d
            Q.d_2.M(composer, setLocalMap, rowLocalMap)
            val setCompositeKeyHash = j_2.f
            // The key hash is written only when composer.O is true or when composer.I() differs
            // from the hash read earlier.
            if (composer.O || composer.I() != rowKeyHash) {
                z_2.v(rowKeyHash, composer, rowKeyHash, setCompositeKeyHash)
            }
            val setModifier = j_2.c
            Q.d_2.M(composer, setModifier, rowModifier)

            // imageUrl stays data.imageUrl when the screen width is 0; otherwise it is replaced by
            // the scaled URL.
            var imageUrl = data.imageUrl
            val pixelSize = padding
            val pixelSizeValue = pixelSize.toDouble()
            // The value read from the composer must be a Context, or this cast throws.
            val context = composer.k(Y_2.b) as Context
            val imageWidthInPixels = DisplayUtils.getWidthInPixels(context)
            if (imageWidthInPixels != 0) {
                val displayMetrics = context.resources.displayMetrics
                // scale is an integer quotient and sets the number of decimal places in both
                // divisions. For example, a width of 1080 px at 420 dpi gives scale 2.
                val scale = imageWidthInPixels / displayMetrics.densityDpi
                val pixels = BigDecimal.valueOf(imageWidthInPixels.toLong())
                val density = BigDecimal.valueOf(displayMetrics.density.toDouble())
                val mode = RoundingMode.HALF_UP

                // This is to convert px to dp
                val imageSizeInDp = pixels.divide(density, scale, mode)

                // This is to convert dp to ratio of the image size
                val paddingRatio = BigDecimal.valueOf(pixelSizeValue).divide(imageSizeInDp, scale, mode)
                // Continuing the example with density 2.625: 1080 / 2.625 rounds HALF_UP to 411.43
                // dp, and padding 72 gives 72 / 411.43 = 0.174999…, so 0.17 is passed to
                // scaleImageUrl.
                imageUrl = AppUtils.scaleImageUrl(imageUrl, paddingRatio.toDouble())
            }
            val imageModifier = androidx.compose.foundation.layout.b_2.h(
                androidx.compose.foundation.layout.b_2.b(modifier, pixelSize),
                pixelSize
            )
            // The image, the column, the gaps between texts and the bottom row's trailing argument
            // all share spacing, so changing it moves all of them.
            val spacing = 8f
            // The image is drawn from the possibly rescaled imageUrl, with the string "image"
            // attached to its modifier and the row's background color behind it.
            w4.a_2.a(
                imageUrl,
                androidx.compose.ui.platform.a_2.a(
                    androidx.compose.foundation.a_2.a(
                        m7.b_2.c(
                            androidx.compose.foundation.layout.b_2.c(imageModifier, spacing),
                            I.e_2.a(spacing)
                        ),
                        backgroundColor,
                        rectangleShape
                    ),
                    "image"
                ),
                null, y0.j_2.a, 0.0f, null, null, null, composer, 24624, 0
            )

            val paddedModifier = androidx.compose.foundation.layout.b_2.c(modifier, spacing)
            val weight = 1.0
            if (!(weight > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            val weightedModifier =
                paddedModifier.c(LayoutWeightElement(e5.a_2.c(1.0f, Float.MAX_VALUE), true))

            // Column with the texts, taking the remaining width
            val columnMeasurePolicy = E.o_2.a(composer)
            // This uses the same open sequence as the outer row, with the column's own policy,
            // hash, map and modifier. Since the row is still open, the column becomes its child.
            val columnKeyHash = composer.P
            val columnLocalMap = composer.m()
            val columnModifier = m_2.c(composer, weightedModifier)
            composer.W()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.f0()
            }
            Q.d_2.M(composer, setMeasurePolicy, columnMeasurePolicy)
            Q.d_2.M(composer, setLocalMap, columnLocalMap)
            if (composer.O || composer.I() != columnKeyHash) {
                z_2.v(columnKeyHash, composer, columnKeyHash, setCompositeKeyHash)
            }
            Q.d_2.M(composer, setModifier, columnModifier)

            val smallSpacing = 4f
            val headlineModifier = androidx.compose.ui.platform.a_2.a(
                androidx.compose.foundation.layout.b_2.e(modifier, 0.0f, smallSpacing, 0.0f, 0.0f, 13),
                "headline"
            )
            val localTypography = v0_2.a
            // Each text style reads a different field of the typography value: h here, k for the
            // supporting text, n and o for the bottom texts.
            val headlineStyle = D_2.a(
                (composer.k(localTypography) as u0_2).h, 0L, M0.l.p,
                theme.fontFamily, 0L, 0L, null, null, 16777179
            )
            t0_2.a(
                data.headline,
                headlineModifier,
                theme.textColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                false, 1, 0, null,
                headlineStyle,
                composer, 48, 3072, 57336
            )
            // This gap sits between the headline and whichever of progress or supporting text
            // follows it.
            ua.k_2.a(composer, androidx.compose.foundation.layout.b_2.b(modifier, spacing))

            // If this item has progress data, display it.
            // Otherwise display the supporting text.
            if (data.progressData != null) {
                // Each branch opens with its own integer key and closes with q(false), so the two
                // branches keep separate groups.
                composer.S(1767794585)
                // Only this branch adds a second gap of spacing, so the progress block starts
                // further below the headline than the supporting text does.
                ua.k_2.a(composer, androidx.compose.foundation.layout.b_2.b(modifier, spacing))
                val progressTheme = theme.progressTheme
                ProgressWithTextKt.ProgressWithText(data.progressData, null, null, progressTheme, composer, 0, 6)
                composer.q(false)
            } else {
                composer.S(1767989978)
                val supportingModifier = androidx.compose.ui.platform.a_2.a(modifier, "supportingText")
                val supportingStyle = D_2.a(
                    (composer.k(localTypography) as u0_2).k, 0L, null,
                    theme.fontFamily, 0L, 0L, null, null, 16777183
                )
                // The supporting text is drawn only when progressData is null, so an item never
                // shows both it and the progress block.
                t0_2.a(
                    data.supportingText,
                    supportingModifier,
                    theme.textColor, 0L, null, null, null, 0L, null, null, 0L, 2,
                    false, 2, 0, null,
                    supportingStyle,
                    composer, 48, 3120, 55288
                )
                composer.q(false)
            }

            // Set big spacer in the center to push top and bottom apart
            if (!(weight > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            // The same 1.0f and Float.MAX_VALUE values as the column's weight are attached here
            // directly to the gap.
            ua.k_2.a(composer, LayoutWeightElement(e5.a_2.c(1.0f, Float.MAX_VALUE), true))

            // This row contains start and end text
            val bottomRowModifier =
                androidx.compose.foundation.layout.b_2.e(fillElement, 0.0f, 0.0f, spacing, 0.0f, 11)
            // The bottom row's policy uses E.f_2.c and 6, where the outer row uses E.f_2.a and 48.
            val bottomRowMeasurePolicy = K_2.a(E.f_2.c, verticalAlignment, composer, 6)
            val bottomRowKeyHash = composer.P
            val bottomRowLocalMap = composer.m()
            // This is still inside the open column, so the bottom row comes after the weighted
            // gap.
            val bottomRowNodeModifier = m_2.c(composer, bottomRowModifier)
            composer.W()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.f0()
            }
            Q.d_2.M(composer, setMeasurePolicy, bottomRowMeasurePolicy)
            Q.d_2.M(composer, setLocalMap, bottomRowLocalMap)
            if (composer.O || composer.I() != bottomRowKeyHash) {
                z_2.v(bottomRowKeyHash, composer, bottomRowKeyHash, setCompositeKeyHash)
            }
            Q.d_2.M(composer, setModifier, bottomRowNodeModifier)

            val bottomLeftModifier = androidx.compose.ui.platform.a_2.a(modifier, "bottomLeft")
            // The bottom texts pass null where the upper texts pass theme.fontFamily, and
            // U9.f_2.t(12) where those pass 0L.
            val bottomLeftStyle = D_2.a(
                (composer.k(localTypography) as u0_2).n, U9.f_2.t(12), null,
                null, 0L, 0L, null, null, 16777213
            )
            t0_2.a(
                data.bottomLeft,
                bottomLeftModifier,
                theme.textColor, 0L, null, null, null, 0L, null, null, 0L, 2,
                false, 1, 0, null,
                bottomLeftStyle,
                composer, 48, 3120, 55288
            )

            // Text at the trailing edge of the row
            val bottomRightStyle = D_2.a(
                (composer.k(localTypography) as u0_2).o, U9.f_2.t(12), null,
                null, 0L, 0L, null, null, 16777213
            )
            // smallSpacing goes in the first slot here, while the headline puts it in the second,
            // and the last argument is 14 instead of 13.
            val bottomRightModifier = androidx.compose.ui.platform.a_2.a(
                androidx.compose.foundation.layout.b_2.e(modifier, smallSpacing, 0.0f, 0.0f, 0.0f, 14),
                "bottomRight"
            )
            t0_2.a(
                data.bottomRight,
                bottomRightModifier,
                theme.textColor, 0L, null, null, null, 0L, null, null, 0L, 2,
                false, 1, 0, null,
                bottomRightStyle,
                composer, 48, 3120, 55288
            )
            // There is one q(true) for each of the three W() calls, closing in reverse: bottom
            // row, column, then the outer row. Adding or removing a node means changing both
            // counts together.
            composer.q(true)
            composer.q(true)
            composer.q(true)
        }
        return v_2.a
    }
}
