package app.actions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Trace
import cancel.CancelListener
import com.google.firebase.FirebaseCommonRegistrar
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2
import components.ComponentSpec
import components.InstanceFactory
import container.InstanceContainer
import deferred.ProviderHandler
import deferred.ProviderRef
import eventstore.DbFunction
import files.FileReadyListener
import futures.FutureResolver
import library.LibraryInfo
import listeners.ListReceiver
import app.config.ResultSink
import result.ActivityResultHandler
import sync.GuardedSection
import tasks.CompletionListener
import tasks.ResultContinuation
import tasks.SuccessStep

// Left out of the build: the Firebase component roles of ActionDispatcher (tag 15 and the traced factory, provider hand-off) and its class header as it stood; nothing in the app reaches them.
/**
 * One class serves many callback interfaces. tag selects the behaviour, and owner and payload are
 * cast to whatever that tag expects, so a mismatched combination throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class ActionDispatcher(
    @JvmField val tag: Int,
    @JvmField val owner: Any?,
    @JvmField val payload: Any?
) :
    ResultSink,
    ActionCallback2,
    CompletionListener,
    ResultContinuation,
    ActivityResultHandler,
    FutureResolver,
    FileReadyListener,
    GuardedSection,
    DbFunction,
    InstanceFactory,
    SuccessStep,
    ProviderHandler,
    ListReceiver,
    CancelListener {

    /**
     * Tag 15 builds LibraryInfo from the owner's name and a value chosen by payload kind. Every
     * other tag runs the component factory inside a trace section.
     */
    override fun create(container: InstanceContainer): Any? {
        return when (tag) {
            15 -> {
                val context = container.get(Context::class.java) as Context
                when ((payload as VersionSource).kind) {
                    0 -> context.applicationInfo?.targetSdkVersion?.toString().orEmpty()
                    1 -> context.applicationInfo.let {
                        // minSdkVersion is only read from API 24 on; on older devices, or without
                        // applicationInfo, the value is an empty string.
                        if (it != null && Build.VERSION.SDK_INT >= 24) it.minSdkVersion.toString() else ""
                    }
                    2 -> {
                        val sdkVersion = Build.VERSION.SDK_INT
                        when {
                            // The first matching feature wins, so a device reporting several
                            // features is labelled in this order. The embedded check only runs
                            // from API 26 on.
                            context.packageManager.hasSystemFeature("android.hardware.type.television") ->
                                "tv"

                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) ->
                                "watch"

                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ->
                                "auto"

                            sdkVersion >= 26 &&
                                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED) -> "embedded"

                            else -> ""
                        }
                    }

                    else -> {
                        val packageManager = context.packageManager
                        // This returns null when no installer is recorded for the package, and
                        // that case yields an empty string.
                        val installerPackageName = packageManager.getInstallerPackageName(context.packageName)
                        if (installerPackageName != null) FirebaseCommonRegistrar.safeValue(installerPackageName) else ""
                    }
                }.let { LibraryInfo(owner as String, it) }
            }

            else -> {
                val sectionName = owner as String
                val component = payload as ComponentSpec
                try {
                    // Begin and end must pair on the same thread, so the section is closed even
                    // when the factory throws.
                    Trace.beginSection(sectionName)
                    component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    /**
     * The provider goes to the owner first, then to the payload.
     */
    override fun handle(provider: ProviderRef) {
        (this.owner as ProviderHandler).handle(provider)
        (this.payload as ProviderHandler).handle(provider)
    }
}
