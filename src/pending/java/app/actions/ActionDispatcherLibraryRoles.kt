/*
 * One class acts as a file-ready listener, a cancel listener, a future resolver and an analytics
 * starter, and owner and payload are cast to whatever the called method needs. setFile hands a
 * file and its source to a SlaveFile and then runs that file's ready callback. onCancel cancels
 * the owning operation and then runs the payload. attachCompleter bridges an AsyncWork's
 * completion to the given completer. initAnalytics starts a codeless session check for the app id
 * in payload, but only when both the app settings and the user settings allow it, and CrashShield
 * checks and handlers guard each stage.
 */
package app.actions

import bridge.CompleterBridge
import cancel.CancelListener
import codeless.CodelessSessionChecker
import crash.CrashShield
import files.FileReadyListener
import futures.FutureCompleter
import futures.FutureResolver
import ops.CancellableOperation
import sdk.AppSettings
import sdk.UserSettings
import sessions.CodelessSessionTask
import settings.AppFeatureSettings
import transfer.FileSource
import transfer.SlaveFile
import work.AsyncWork
import work.CompletableWork
import java.io.File

// Left out of the build: the file, cancel, future and codeless-analytics roles of ActionDispatcher; nothing in the app reaches them.
class ActionDispatcher(@JvmField val tag: Int, @JvmField val owner: Any?, @JvmField val payload: Any?) : FileReadyListener, CancelListener, FutureResolver {
    override fun setFile(f: File) {
        (owner as SlaveFile).let { slave ->
            slave.source = payload as FileSource
            // source is set before file and the callback runs last, so the callback sees both
            // fields filled; a null callback is skipped.
            slave.file = f
            slave.onReady?.run()
        }
    }

    override fun onCancel() {
        (owner as CancellableOperation).cancel()
        (payload as androidx.fragment.app.f_2).run()
    }

    override fun attachCompleter(completer: FutureCompleter): Any? {
        val work: CompletableWork = this.owner as AsyncWork
        // Completion reaches the completer through a CompleterBridge with tag 27, and payload is
        // returned unchanged.
        work.onCompletion(CompleterBridge(27, completer, work))
        return this.payload
    }

    fun initAnalytics() {
        val appId = payload as String
        if (CrashShield.isObjectCrashing(CodelessSessionChecker::class.java)) {
            return
        }
        val appSettings = owner as AppFeatureSettings?
        try {
            // This stays false if UserSettings is marked as crashing or its setup throws, and that
            // blocks the session check.
            var codelessSetupEnabled = false
            // A null settings object counts as codeless events being off.
            val codelessEventsEnabled = appSettings != null && appSettings.codelessEventsEnabled
            if (!CrashShield.isObjectCrashing(UserSettings::class.java)) {
                try {
                    UserSettings.ensureInitialized()
                    codelessSetupEnabled = UserSettings.codelessSetupSetting.isEnabled()
                } catch (throwable: Throwable) {
                    CrashShield.handleThrowable(throwable, UserSettings::class.java)
                }
            }

            if (codelessEventsEnabled && codelessSetupEnabled) {
                if (!CrashShield.isObjectCrashing(CodelessSessionChecker)) {
                    try {
                        // Start at most one session check at a time.
                        if (!CodelessSessionChecker.isCheckingSession) {
                            // The flag is set before the task is queued, so a second call arriving
                            // meanwhile sees it and does not queue another check.
                            CodelessSessionChecker.isCheckingSession = true
                            AppSettings.executor().execute(CodelessSessionTask(appId, 1))
                        }
                    } catch (throwable: Throwable) {
                        CrashShield.handleThrowable(throwable, CodelessSessionChecker)
                    }
                }
            }
        } catch (exc: Throwable) {
            CrashShield.handleThrowable(exc, CodelessSessionChecker::class.java)
        }
    }
}
