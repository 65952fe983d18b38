/*
 * Reacts to a finished task by tag. Tag 2 passes the payload intent to the owner's IntentHandler
 * and ignores the task, while tag 8 continues an in-app review request; other tags do nothing. The
 * secondary constructor builds the tag 8 form, with the activity as owner and the PlayManager as
 * payload. For tag 8, a no-op token completes at once. Otherwise a wrapper activity is launched
 * with the confirmation intent, the window's system UI flags and a result receiver. In both cases
 * a listener with tag 21 is attached to the resulting task, and an unsuccessful task is only
 * logged.
 */
package app.actions

import android.app.Activity
import android.content.Intent
import android.os.Handler
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import log.AppLog
import messaging.IntentHandler
import play.PlayManager
import review.ReviewResultReceiver
import review.ReviewToken
import review.ReviewTokenImpl
import sdk.TaggedCompletionListener
import tasks.CompletionListener
import tasks.PendingResult
import tasks.PendingResultImpl
import tasks.PendingResultSource
import taskutil.PendingResults

// Left out of the build: the task-completion roles of ActionDispatcher for tag 2 (intent hand-off) and tag 8 (in-app review flow); the geofence branch is in the build.
class ActionDispatcher(@JvmField val tag: Int, @JvmField val owner: Any?, @JvmField val payload: Any?) : CompletionListener {
    constructor(playManager: PlayManager, activity: WhiteLabelMainActivity) : this(8, activity, playManager)

    override fun onComplete(task: PendingResult) {
        when (tag) {
            2 -> (this.owner as IntentHandler).handle(this.payload as Intent)

            8 -> if (task.isSuccessful()) {
                val reviewToken = task.getResult() as ReviewToken
                val playManager = this.payload as PlayManager
                val tokenImpl = reviewToken as ReviewTokenImpl
                val pendingResult: PendingResultImpl
                if (tokenImpl.isNoOp) {
                    pendingResult = PendingResults.completed(null)
                } else {
                    val activity: Activity = this.owner as WhiteLabelMainActivity
                    val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                    intent.putExtra("confirmation_intent", tokenImpl.confirmationIntent)
                    intent.putExtra(
                        "window_flags",
                        activity.window.decorView.windowSystemUiVisibility
                    )
                    // The receiver runs on the PlayManager's handler and completes resultSource,
                    // whose task is the one the tag 21 listener waits on.
                    val resultSource = PendingResultSource()
                    intent.putExtra(
                        "result_receiver",
                        ReviewResultReceiver(playManager.handler as Handler, resultSource, 0)
                    )
                    activity.startActivity(intent)
                    pendingResult = resultSource.pendingResult
                }
                pendingResult.addOnCompleteListener(TaggedCompletionListener(21))
            } else {
                AppLog.logDebug("Task unsuccessful")
            }
        }
    }
}
