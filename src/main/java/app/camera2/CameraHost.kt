package app.camera2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import timber.log.Timber

/**
 * The barcode camera screen: a full-size camera preview. The preview starts once its surface exists
 * and the camera permission is granted (see [CameraSurfaceCallback]), and stops with the surface.
 */
class CameraHost : Fragment() {

    /** The camera behind the preview; opened by [openCamera], released when the surface goes. */
    val cameraSource = CameraSource()

    var surfaceView: SurfaceView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = SurfaceView(inflater.context)
        view.holder.addCallback(CameraSurfaceCallback(this, inflater.context))
        surfaceView = view
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        surfaceView = null
    }

    /**
     * Opens the camera into the preview surface. Does nothing once the view is gone; a camera that
     * cannot be opened is logged and the screen stays blank.
     */
    fun openCamera() {
        val holder = surfaceView?.holder ?: return
        try {
            cameraSource.start(holder)
        } catch (e: Exception) {
            Timber.e(e, "Could not open the camera")
        }
    }

    companion object {
        /** Argument key: the screen tag (menu image key) of the barcode screen. */
        @JvmField
        val ARG_SCREEN_TAG: String = CameraHost::class.java.name + ".screenTag"
    }
}
