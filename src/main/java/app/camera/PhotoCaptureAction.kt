/*
 * Starts one of two photo flows for a RegistrationFormFragment, chosen by kind. Kind 0 logs a
 * tracking event and creates a temporary JPEG in the cache "camera" folder, shared through
 * FileProvider. It then builds one explicit IMAGE_CAPTURE intent per camera activity, each aimed
 * at that file, and either hands the result straight to a PhotoResultCallback or first requests
 * CAMERA permission. Any other kind logs a picker event and opens the image-only photo picker
 * through a one-off launcher that forwards the picked Uri to an ActionDispatcher. The owner must
 * be a RegistrationFormFragment attached to a WhiteLabelMainActivity, or the casts and require
 * calls throw.
 */
package app.camera

import app.photo.PhotoResultCallback
import app.callbacks.ResultCallbackAdapter
import app.actions.ActionDispatcher
import app.actions.ValueCallback
import app.hero.RegistrationFormFragment
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.EmptyMarker
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.TrackingEvent
import android.Manifest.permission
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import logging.Log2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * owner is cast to RegistrationFormFragment in both branches, so any other EmptyMarker type fails
 * with ClassCastException; kind 0 selects camera capture and every other value selects the picker.
 */
class PhotoCaptureAction(private val owner: EmptyMarker, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val screen = owner as RegistrationFormFragment
                val app = screen.whiteLabelApplication as WhiteLabelApplication
                app.eventBus
                    .logItemEvent(TrackingEvent.MEMBERSHIP_PHOTO_CAMERA, null)
                val callback = ValueCallback(screen, 2)
                val cb = PhotoResultCallback(2, screen, callback)
                val ctx: Context = screen.requireContext()
                // uri is null when the directory, temp file or FileProvider step throws; the catch
                // logs every such exception and turns it into null.
                val uri: Uri? = try {
                    // The pattern yields an 18-character prefix, above the 3-character minimum
                    // createTempFile needs; createTempFile also adds random characters, so
                    // captures in the same millisecond still get distinct files.
                    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Date())
                    val cameraDir = File(ctx.cacheDir, "camera")
                    // The mkdir result is not checked; if the folder is still missing,
                    // createTempFile throws and the catch yields a null uri.
                    if (!cameraDir.exists()) {
                        cameraDir.mkdir()
                    }
                    val imageFile = File.createTempFile(timestamp, ".jpg", cameraDir)
                    // The authority is the package name plus ".fileprovider", so it must match a
                    // provider declared for this app for getUriForFile to succeed.
                    FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", imageFile)
                } catch (e: Exception) {
                    Log2.logger.error(e, "Error creating image file")
                    null
                }
                // This list stays empty when the device reports no camera or no activity handles
                // IMAGE_CAPTURE, and an empty list skips the permission request below.
                var intents = emptyList<Intent>()
                if (uri != null) {
                    if (app.packageManager.hasSystemFeature("android.hardware.camera")) {
                        val imageCaptureIntent = Intent("android.media.action.IMAGE_CAPTURE")
                        var filteredIntents = mutableListOf<Intent>()
                        // Android 13 and later pass ResolveInfoFlags of 0; older versions pass 0
                        // flags.
                        if (AppVersionUtils.isAtLeastAndroid13()) {
                            // Each resolving activity gets its own copy of the base intent with
                            // that activity's component and package set, so every entry targets
                            // exactly one camera activity.
                            filteredIntents = app.packageManager.queryIntentActivities(
                                imageCaptureIntent,
                                PackageManager.ResolveInfoFlags.of(0)
                            )
                                .map {
                                    Intent(imageCaptureIntent).apply {
                                        this.setComponent(
                                            ComponentName(
                                                it.activityInfo.packageName,
                                                it.activityInfo.name
                                            )
                                        )
                                        setPackage(it.activityInfo.packageName)
                                    }
                                }.toMutableList()
                        } else {
                            filteredIntents = app.packageManager.queryIntentActivities(imageCaptureIntent, 0)
                                .map {
                                    Intent(imageCaptureIntent).apply {
                                        this.setComponent(
                                            ComponentName(
                                                it.activityInfo.packageName,
                                                it.activityInfo.name
                                            )
                                        )
                                        setPackage(it.activityInfo.packageName)
                                    }
                                }.toMutableList()
                        }

                        // onEach changes the same Intent objects and returns them, so every entry
                        // carries the output Uri; toList copies only the list.
                        intents = filteredIntents.toList().onEach {
                            it.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                uri
                            )
                        }
                    }
                    // CAMERA is requested only when at least one camera intent exists and the
                    // permission is not yet granted; otherwise the callback runs at once with the
                    // current grant state, the Uri and the possibly empty intents.
                    if (intents.isEmpty() || (app.permissionChecker.hasPermission(permission.CAMERA))) {
                        cb.onResult(
                            app.permissionChecker.hasPermission(
                                permission.CAMERA
                            ), uri, intents
                        )
                    } else {
                        screen.requireActivity().let { host ->
                            host as WhiteLabelMainActivity
                            // The request goes through the activity's result registry, and the
                            // adapter is handed cb, uri and intents for when the user answers.
                            PermissionHelper.requestPermissions(
                                host.activityResultRegistry,
                                ResultCallbackAdapter(cb, uri, intents, 5),
                                permission.CAMERA
                            )
                        }
                    }
                } else {
                    // File setup failed, so the callback gets no permission, no Uri and the empty
                    // list, and CAMERA is never asked for.
                    cb.onResult(false, null, intents)
                }
            }
            else -> {
                val screen = owner as RegistrationFormFragment
                (screen.whiteLabelApplication as WhiteLabelApplication).eventBus
                    .logItemEvent(TrackingEvent.MEMBERSHIP_PHOTO_PICKER, null)
                val callback = ValueCallback(screen, 2)
                // A random key gives each invocation its own registry entry, so repeated picks do
                // not clash.
                // The entry is removed again once its result has been delivered.
                val dispatcher = ActionDispatcher(7, callback, PhotoResultCallback(2, screen, callback)) as ActivityResultCallback<Uri?>
                // lateinit lets the result lambda unregister the launcher it is passed into; the
                // lambda runs only after register has returned and cb is set.
                lateinit var cb: ActivityResultLauncher<PickVisualMediaRequest>
                cb = (screen.requireActivity() as WhiteLabelMainActivity).activityResultRegistry.register(
                    UUID.randomUUID().toString(), ActivityResultContracts.PickVisualMedia(),
                    ActivityResultCallback<Uri?> { result ->
                        cb.unregister()
                        dispatcher.onActivityResult(result)
                    }
                )

                // launch must come after register, and ImageOnly keeps videos out of the picker.
                cb.launch(PickVisualMediaRequest.Builder().apply {
                    setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                }.build())
            }
        }
        // Both branches end here, so the Any? result is always Unit.
        return Unit
    }

}
