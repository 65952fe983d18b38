package app.camera2

import android.hardware.Camera
import android.view.SurfaceHolder
import java.nio.ByteBuffer

/**
 * The device camera of the barcode screen and its preview state. [lock] guards every field; the
 * teardown in [CameraSurfaceCallback.surfaceDestroyed] releases them in order.
 */
@Suppress("DEPRECATION")
class CameraSource {
    val lock = Any()

    /** Tells whether preview frames are being taken; off while the camera is released. */
    val frameProcessor = FrameProcessor()

    /** The thread that takes preview frames, while one runs. */
    var processingThread: Thread? = null

    var camera: Camera? = null

    /** The preview buffers handed to the camera, by their backing array. */
    val previewBuffers = HashMap<ByteArray, ByteBuffer>()

    /**
     * Opens the first camera facing back (or the first camera at all) and shows its preview in
     * [holder]. A camera already open is kept.
     */
    fun start(holder: SurfaceHolder) {
        synchronized(lock) {
            if (camera != null) {
                return
            }
            var cameraId = 0
            val info = Camera.CameraInfo()
            for (id in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(id, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = id
                    break
                }
            }
            val opened = Camera.open(cameraId)
            try {
                opened.setPreviewDisplay(holder)
                opened.startPreview()
            } catch (e: Throwable) {
                opened.release()
                throw e
            }
            camera = opened
            frameProcessor.setActive(true)
        }
    }

    /** Whether preview frames are taken. */
    class FrameProcessor {
        @Volatile
        var active = false
            private set

        fun setActive(active: Boolean) {
            this.active = active
        }
    }
}
