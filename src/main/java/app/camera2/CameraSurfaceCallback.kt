/*
 * Links a preview surface's lifecycle to the camera of a CameraHost. On creation it opens the
 * camera if CAMERA permission is granted, and otherwise requests that permission through the host
 * activity's result registry. On destruction it tears down the host's cameraSource under its lock
 * in this order: turn processing off, join the thread, detach and release the camera, then clear
 * the buffers.
 */
package app.camera2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import app.config.PermissionRequestCallback
import com.google.android.gms.common.internal.Preconditions
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper

class CameraSurfaceCallback(val host: CameraHost, val context: Context) : SurfaceHolder.Callback {

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceCreated(holder: SurfaceHolder) {
        when {
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED -> {
                // Casts host.activity to WhiteLabelMainActivity, so a host backed by any other
                // activity type throws ClassCastException here.
                PermissionHelper.requestPermissions(
                    (host.activity as WhiteLabelMainActivity).activityResultRegistry,
                    PermissionRequestCallback(host, 16),
                    Manifest.permission.CAMERA
                )
            }
            else -> host.openCamera()
        }
    }

    // Stops frame processing and releases the camera.
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        val cameraSource = host.cameraSource
        // Other code that synchronizes on the same lock cannot see the processing thread or the
        // camera half torn down.
        synchronized(cameraSource.lock) {
            cameraSource.frameProcessor.setActive(false)
            val processingThread = cameraSource.processingThread
            if (processingThread != null) {
                try {
                    // Deactivation comes first so the thread can finish, and join then waits for
                    // it so it never touches a released camera.
                    processingThread.join()
                } catch (e: InterruptedException) {
                    Log.d("CameraSource", "Frame processing thread interrupted on release.")
                }
                cameraSource.processingThread = null
            }
            val camera = cameraSource.camera
            if (camera != null) {
                camera.stopPreview()
                camera.setPreviewCallbackWithBuffer(null)
                // A failure while clearing either preview target is only logged, and the camera is
                // still released below.
                try {
                    camera.setPreviewTexture(null)
                    camera.setPreviewDisplay(null)
                } catch (e: Exception) {
                    Log.e("CameraSource", "Failed to clear camera preview: $e")
                }
                val cameraToRelease = cameraSource.camera
                Preconditions.checkNotNull(cameraToRelease)
                cameraToRelease!!.release()
                cameraSource.camera = null
            }
            // The buffers are cleared even when no camera was open.
            cameraSource.previewBuffers.clear()
        }
    }
}
