package app.callbacks

import android.content.Intent
import android.net.Uri
import app.photo.PhotoResultCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallback

/**
 * Hands the outcome of a permission request on to a photo callback, with the file and camera intents
 * prepared before the request. [kind] 5 (camera permission for the membership photo) is the only
 * role callers use.
 */
class ResultCallbackAdapter(
    val callback: PhotoResultCallback,
    val uri: Uri?,
    val intents: List<Intent>,
    val kind: Int
) : BooleanCallback {
    override fun onResult(result: Boolean) {
        callback.onResult(result, uri, intents)
    }
}
