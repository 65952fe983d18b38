package app.camera

import app.photo.PhotoResultCallback
import app.callbacks.ResultCallbackAdapter
import app.collections.CollectionUtils
import app.actions.ActionDispatcher
import app.actions.ScreenHost
import app.actions.ValueCallback
import app.hero.ProfileScreen
import app.compat.ResolveFlagsCompat
import app.media.MediaType
import app.result.PickMediaRequest
import androidx.fragment.app.X_2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.EmptyMarker
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.TrackingEvent
import android.Manifest.permission
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import app.functions.FunctionHolderBase
import app.logging.Log2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * kind 0 takes a photo with the camera; any other value opens the image picker.
 */
class PhotoCaptureAction(private val owner: EmptyMarker, private val kind: Int) : FunctionHolderBase {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val screen = owner as ProfileScreen
                screen.whiteLabelApplication().eventBus
                    .post(TrackingEvent.MEMBERSHIP_PHOTO_CAMERA, null)
                val channelManager = screen.channelManager
                val callback = ValueCallback(screen, 2)
                val cb = PhotoResultCallback(2, channelManager, callback)
                val helper = channelManager.guard as MultiTypeHolder
                val ctx = helper.target as Context
                // Any failure while creating the file leaves uri null, which is reported as "no
                // permission, no uri, no intents".
                val uri: Uri? = try {
                    // The timestamp is the file-name prefix; createTempFile adds random characters
                    // before ".jpg", so calls in the same millisecond still get distinct files.
                    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Date())
                    val cameraDir = File(ctx.cacheDir, "camera")
                    // The mkdir result is ignored; if the folder still does not exist,
                    // createTempFile throws and the catch below handles it.
                    if (!cameraDir.exists()) {
                        cameraDir.mkdir()
                    }
                    val imageFile = File.createTempFile(timestamp, ".jpg", cameraDir)
                    helper.getFileUri(ctx, ctx.packageName + ".fileprovider", imageFile)
                } catch (e: Exception) {
                    Log2.instance.error(e, "Error creating image file")
                    null
                }
                var intents = emptyList<Intent>()
                if (uri != null) {
                    val app = channelManager.delegate as WhiteLabelApplication
                    // Without a camera feature, intents stays empty.
                    if (app.packageManager.hasSystemFeature("android.hardware.camera")) {
                        val imageCaptureIntent = Intent("android.media.action.IMAGE_CAPTURE")
                        var filteredIntents = mutableListOf<Intent>()
                        // Android 13 and later use ResolveFlagsCompat.defaultFlags(); older
                        // versions pass 0 flags.
                        if (AppVersionUtils.isAtLeastAndroid13()) {
                            filteredIntents = app.packageManager.queryIntentActivities(
                                imageCaptureIntent,
                                ResolveFlagsCompat.defaultFlags()
                            )
                                .map {
                                    // Each resolved activity gets its own copy of the capture
                                    // intent, pinned to that component and package.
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

                        // Every intent carries the same output uri, so whichever camera app is
                        // chosen writes into the file created above.
                        intents = CollectionUtils.toList(filteredIntents).onEach {
                            it.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                uri
                            )
                        }
                    }
                    // The camera permission is requested only when there are camera intents and it
                    // is not yet granted; otherwise the result is delivered at once with the
                    // current permission state.
                    if (intents.isEmpty() || ((channelManager.target as PermissionHelper).hasPermission(permission.CAMERA))) {
                        cb.onResult(
                            (channelManager.target as PermissionHelper).hasPermission(
                                permission.CAMERA
                            ), uri, intents
                        )
                    } else {
                        (channelManager.queue as ScreenHost).let { host ->
                            host as WhiteLabelMainActivity
                            PermissionHelper.requestPermissions(
                                host.activityResultRegistry,
                                ResultCallbackAdapter(cb, uri, intents, 5),
                                permission.CAMERA
                            )
                        }
                    }
                } else {
                    cb.onResult(false, null, intents)
                }
            }
            else -> {
                // This branch handles every kind other than 0.
                val screen = owner as ProfileScreen
                screen.whiteLabelApplication().eventBus
                    .post(TrackingEvent.MEMBERSHIP_PHOTO_PICKER, null)
                val channelManager = screen.channelManager
                val callback = ValueCallback(screen, 2)
                // A random key gives each invocation its own registry entry, so repeated picks do
                // not clash.
                var cb = (channelManager.queue as WhiteLabelMainActivity).activityResultRegistry.register(
                    UUID.randomUUID().toString(), X_2(1),
                    ActionDispatcher(7, callback, channelManager)
                )

                cb.launch(PickMediaRequest().apply {
                    mediaType = MediaType.IMAGE_ONLY
                })
            }
        }
        return Unit
    }

}
