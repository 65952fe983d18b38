package app.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import timber.log.Timber
import java.util.UUID

/**
 * Takes the membership photo for [host]: [onResult] starts a camera app that writes into a file, and
 * [resolve] reads a picture back as a bitmap. The bitmap goes to [callback]. [kind] 2 is the
 * membership photo, the only role callers use.
 */
class PhotoResultCallback(val kind: Int, val host: Fragment, val callback: (Any?) -> Any?) {

    /**
     * With the camera permission [granted], a file [uri] and at least one camera app in [intents],
     * lets the user pick a camera app (the first intent, the others offered alongside) and, once it
     * returns RESULT_OK, hands the picture in [uri] to [callback]. Otherwise nothing is taken.
     */
    fun onResult(granted: Boolean, uri: Uri?, intents: List<Intent>) {
        if (!granted || uri == null || intents.isEmpty()) {
            Timber.w("Not taking a photo: permission %s, uri %s, %s camera intents", granted, uri, intents.size)
            return
        }
        val chooser = Intent.createChooser(intents[0], null)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.drop(1).toTypedArray())
        val registry = host.requireActivity().activityResultRegistry
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = registry.register(UUID.randomUUID().toString(), ActivityResultContracts.StartActivityForResult()) { result ->
            launcher?.unregister()
            if (result.resultCode == Activity.RESULT_OK) {
                callback(resolve(uri))
            }
        }
        launcher.launch(chooser)
    }

    /**
     * The picture at [uri] as a bitmap, or null when it cannot be read.
     */
    fun resolve(uri: Uri): Bitmap? = try {
        host.requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Timber.e(e, "Could not read the picture %s", uri)
        null
    }
}
