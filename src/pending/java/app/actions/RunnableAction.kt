package app.actions

import app.state.IdentifiersComponent
import analytics.StateMessages
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Trace
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.J_2
import androidx.lifecycle.Lifecycle
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.StringUtils
import com.urbanairship.UALog
import compat.PermissionChecker
import constraints.ConstraintJobFactory
import coroutines.CoroutineDispatcher
import coroutines.TaskJob
import crash.CrashStore
import app.tasks.TaskHolder
import crash.TaskState
import data.MetadataRepo
import emoji.FontRequestEmojiConfig
import events.CrashProcessor
import events.CrashReason
import executors.ImmediateExecutor
import files.FontFileReader
import app.hero.DetailSectionAdapter
import app.hero.MessageDialogFragment
import app.hero.SelectionDialogFragment
import app.hero.SiteDetailFragment
import functions.FunctionHolderBase
import futures.CancellationMarker
import h4.l
import handlers.MessageHandler
import inputs.ClearableEditor
import inputs.DropdownInput
import K2.h_2
import listeners.DismissListener
import logging.Log2
import platform.ClientConfig
import platform.ComposeHoverView
import prefs.RequestParams
import reporting.CrashReporter
import sdk.FlagsUpdater
import services.PendingIntentTask
import settling.SideSheetSettler
import app.crash.CrashShieldTracker
import store.AnalyticsDbHolder
import store.AnalyticsStore
import tags.WorkTags
import text.StringFormatter
import app.lifecycle.ForegroundTracker
import typeface.TypefaceBuilder
import work.DelegateWorkerLoader
import work.FailureResult
import work.RetryResult
import work.WorkLogger
import workmanager.WorkManagerImpl
import java.nio.MappedByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/** Runs one of several deferred actions on [target], chosen by [kind]. */
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // Any kind not listed here, including negative values, falls through to the final branch.
        when (kind) {
            0 -> {
                val splashScreenActivity = this.target as SplashScreenActivity
                DisplayUtils.showSnackbar(
                    splashScreenActivity.getString(2131886110),
                    splashScreenActivity.getWindow().getDecorView()
                        .findViewById<View?>(android.R.id.content),
                    -2,
                    splashScreenActivity.getString(2131886111),
                    ClickAction(splashScreenActivity, 0)
                )
            }

            1 -> {
                val composeHoverView = this.target as ComposeHoverView
                // The flag is cleared before the check below, so it stays false even when that
                // check throws.
                composeHoverView.hoverExitReceived = false
                // A missing stored event fails here with a NullPointerException.
                val event: MotionEvent = composeHoverView.previousMotionEvent!!
                // 10 is MotionEvent.ACTION_HOVER_EXIT. Any other stored action throws instead of
                // being resent.
                if (event.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                composeHoverView.sendMotionEvent(event)
            }

            2 -> (target as FunctionHolderBase).invoke()
            3 -> {
                val clientConfig = this.target as ClientConfig
                // Each trace section is closed in a finally block, so an exception from measuring
                // or checking never leaves a section open.
                Trace.beginSection("measureAndLayout")
                try {
                    clientConfig.owner.measure(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    clientConfig.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // This is reached only when both steps return normally. If either throws,
                // semanticsDirty stays set.
                clientConfig.semanticsDirty = false
            }

            4 -> {
                val taskHolder = this.target as TaskHolder
                var metadata: Map<String, String>? = null
                (taskHolder.second as AtomicReference<Any?>).set(null)
                synchronized(taskHolder) {
                    val first = taskHolder.first as AtomicMarkableReference<Any?>
                    // Only a marked reference yields metadata. The mark is cleared under the same
                    // lock, so each mark leads to at most one save.
                    if (first.isMarked) {
                        metadata = (first.reference as TaskState).metadata()
                        first.set(first.reference as TaskState?, false)
                    }
                }
                val savedMetadata = metadata
                // The save runs outside the lock, using the copy taken inside it.
                if (savedMetadata != null) {
                    val crashReporter = taskHolder.third as CrashReporter
                    (crashReporter.store as CrashStore).save(
                        crashReporter.key as String,
                        savedMetadata,
                        taskHolder.flag
                    )
                }
            }

            5 -> (target as DetailSectionAdapter).refreshItems()
            6 -> {
                val messageDialogFragment = this.target as MessageDialogFragment
                // Without a view, nothing is measured or animated.
                val view = messageDialogFragment.messageView
                if (view != null) {
                    messageDialogFragment.messageHeight = view.height
                    // Integer division applies. With height 200 and anchorY 1000, offset is 50, so
                    // the view starts at 1050 and animates to 1000 - 200 - 50 = 750.
                    val offset = messageDialogFragment.messageHeight / 4
                    view.y = (messageDialogFragment.anchorY + offset).toFloat()
                    val targetY = messageDialogFragment.anchorY - messageDialogFragment.messageHeight - offset
                    view.animate().y(targetY.toFloat()).setDuration(300L)
                        .setInterpolator(DecelerateInterpolator(1.0f))
                        .setListener(DismissListener(messageDialogFragment, 5))
                }
            }

            7 -> (target as SelectionDialogFragment).dismissInternal(false, false)
            8 -> {
                val siteDetailFragment = this.target as SiteDetailFragment
                val i: Array<Any?> = arrayOfNulls<Any?>(0)
                // Spreading an empty array passes no format arguments.
                Log2.instance.debug("View is laid out!!!", *i)
                try {
                    val descriptionRecycler: ViewGroup? = siteDetailFragment.recyclerView
                    if (descriptionRecycler != null) {
                        Log2.instance.debug(
                            "Recyclerview views: %s",
                            descriptionRecycler.getChildCount()
                        )
                        // Only the first child's height is passed to the navigator. An empty list
                        // logs instead.
                        val child: View? = descriptionRecycler.getChildAt(0)
                        if (child != null) {
                            siteDetailFragment.getNavigator()
                                .setDescriptionHeight(child.getHeight())
                        } else {
                            Log2.instance.debug("not communicating height as view is null!")
                        }
                    }
                } catch (e: Exception) {
                    Log2.instance.error(
                        e,
                        "Exception when communicating description height",
                        *arrayOfNulls<Any?>(0)
                    )
                }
            }

            9 -> {
                val coroutineWorker = this.target as CoroutineWorker
                // p is completed only when q is in the CancellationMarker state. Otherwise nothing
                // happens.
                if (coroutineWorker.q.state is CancellationMarker) {
                    coroutineWorker.p.complete(null)
                }
            }

            10 -> (target as MessageHandler).sendEmptyMessage(1)
            11 -> (target as CarouselLayoutManager).p0()
            12 -> (target as BottomSheetBehavior<*>).E(4)
            13 -> StringUtils.hideKeyboard(
                target as FragmentActivity
            )

            14 -> loadEmojiFont()
            15 -> {
                val view = this.target as View
                PermissionChecker.getSystemService(
                    view.getContext(),
                    InputMethodManager::class.java
                ).showSoftInput(view, 1)
            }

            16 -> delegateConstrainedWork()
            17 -> (target as TaskJob)
                .complete(null)

            18 -> {
                val sideSheetSettler = this.target as SideSheetSettler
                // This is cleared before either settle path runs, and also when neither does.
                sideSheetSettler.pendingDismiss = false
                val behavior: SideSheetBehavior<*> =
                    sideSheetSettler.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                // A settle already in progress is continued toward targetState. Otherwise s is
                // called only when h equals 2.
                if (dragHelper != null && dragHelper.isSettling()) {
                    sideSheetSettler.settleTo(sideSheetSettler.targetState)
                } else if (behavior.h == 2) {
                    behavior.s(sideSheetSettler.targetState)
                }
            }

            19 -> {
                val identifiersComponent = this.target as IdentifiersComponent
                UALog.i(null, StateMessages.PRUNE_ANALYTICS)
                val analyticsStore: AnalyticsStore =
                    identifiersComponent.analyticsStore
                // The store lock is held across the whole transaction.
                synchronized(analyticsStore.lock) {
                    val analyticsDbHolder: AnalyticsDbHolder =
                        analyticsStore.holder
                    // This branch must run off the main thread. The check comes before any
                    // statement is acquired.
                    analyticsDbHolder.db.assertNotMainThread()
                    // The pooled statement is released in finally, even if the transaction throws.
                    val acquire = analyticsDbHolder.statements.acquire()
                    try {
                        analyticsDbHolder.db.beginTransaction()
                        try {
                            acquire.execute()
                            // The transaction is marked successful only after execute returns. If
                            // execute throws, endTransaction ends it without that mark.
                            analyticsDbHolder.db.setTransactionSuccessful()
                        } finally {
                            analyticsDbHolder.db.endTransaction()
                        }
                    } finally {
                        analyticsDbHolder.statements.release(acquire)
                    }
                }
            }

            20 -> (target as FlagsUpdater).refresh()
            21 -> {
                val requestParams = this.target as RequestParams
                // The queue is locked while it is serialized, so the stored string reflects one
                // consistent snapshot.
                synchronized(requestParams.queue as ArrayDeque<*>) {
                    val editor: SharedPreferences.Editor =
                        (requestParams.preferences as SharedPreferences).edit()
                    val key = requestParams.key as String
                    val builder = StringBuilder()
                    for (s in requestParams.queue as ArrayDeque<String>) {
                        // Every element gets a trailing separator, the last one too. ["a", "b"]
                        // with "," gives "a,b,". An empty queue stores an empty string.
                        builder.append(s)
                        builder.append(requestParams.separator as String)
                    }
                    // commit() writes synchronously while the queue lock is still held.
                    editor.putString(key, builder.toString()).commit()
                }
            }

            22 -> {
                val pendingIntentTask = this.target as PendingIntentTask
                Log.w(
                    "FirebaseMessaging", "Service took too long to process intent: " +
                            pendingIntentTask.intent.action + " finishing."
                )
                // This completes the task with a null result after the warning.
                pendingIntentTask.taskSource.setResult(null)
            }

            23 -> {
                val foregroundTracker = this.target as ForegroundTracker
                // The flag is cleared before the state update and the listener dispatch, so both
                // of them see the app as not in the foreground.
                foregroundTracker.isForeground = false
                foregroundTracker.foregroundState.updateState(null, false)
                foregroundTracker.listeners.dispatchStopped(foregroundTracker.stopTimestamp)
            }
            24 -> {
                val processLifecycleOwner = this.target as J_2
                val registry = processLifecycleOwner.q
                // When ON_PAUSE is dispatched here, it always comes before the ON_STOP check
                // below.
                if (processLifecycleOwner.e == 0) {
                    processLifecycleOwner.k = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP requires k, which is set by this or an earlier pause step.
                if (processLifecycleOwner.d == 0 && processLifecycleOwner.k) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    processLifecycleOwner.n = true
                }
            }

            25 -> {
                val crashReason = this.target as CrashReason
                // While CrashProcessor is shielded, the reason is dropped. A throw from processing
                // is reported to the tracker, not rethrown.
                if (!CrashShieldTracker.isShielded(
                        CrashProcessor::class.java
                    )
                ) {
                    try {
                        CrashProcessor.process(crashReason)
                    } catch (th: Throwable) {
                        CrashShieldTracker.reportCrash(th, CrashProcessor::class.java)
                    }
                }
            }

            26 -> (target as ClearableEditor).setClearVisible(
                true
            )

            27 -> {
                val dropdownInput = this.target as DropdownInput
                // The popup state is read once, and that same value is both applied and
                // remembered.
                val isPopupShowing: Boolean = dropdownInput.dropdown.isPopupShowing
                dropdownInput.setDropdownShowing(isPopupShowing)
                dropdownInput.lastPopupShowing = isPopupShowing
            }

            28 -> {
                (target as TextInputLayout).n.requestLayout()
            }

            else -> (target as e_2).m()
        }
    }

    /**
     * Fetches the emoji font and reports either the built MetadataRepo or the failure to the
     * config's callback. Resources are released on both paths.
     */
    private fun loadEmojiFont() {
        val fontRequestEmojiConfig = this.target as FontRequestEmojiConfig
        synchronized(fontRequestEmojiConfig.lock) {
            // With no callback registered, there is nothing to deliver, so no fetch is made.
            if (fontRequestEmojiConfig.callback == null) return
        }

        // Any failure while loading is reported to the callback.
        try {
            val result = fontRequestEmojiConfig.fetchFonts()
            val resultCode: Int = result.statusCode
            if (resultCode == 2) {
                synchronized(fontRequestEmojiConfig.lock) {}
            }
            // Any nonzero status becomes a failure that reaches the callback through the catch
            // below.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadataRepo: MetadataRepo
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val typeface: Typeface? = TypefaceBuilder.impl.createFromFontInfo(
                    fontRequestEmojiConfig.context,
                    arrayOf(result),
                    0
                )
                val buffer: MappedByteBuffer? = FontFileReader.readFontFile(
                    fontRequestEmojiConfig.context,
                    result.uri
                )
                // A missing buffer or typeface ends up in onFailure, not in a partial result.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    // The inner section closes before the outer one, matching the order they were
                    // opened.
                    metadataRepo = MetadataRepo(typeface, l.w(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock because it may have been cleared while
            // loading. A cleared callback gets nothing.
            synchronized(fontRequestEmojiConfig.lock) {
                val callback = fontRequestEmojiConfig.callback
                if (callback != null) {
                    callback.onSuccess(metadataRepo)
                }
            }
            fontRequestEmojiConfig.releaseResources()
        } catch (t: Throwable) {
            synchronized(fontRequestEmojiConfig.lock) {
                val callback = fontRequestEmojiConfig.callback
                if (callback != null) {
                    callback.onFailure(t)
                }
            }
            fontRequestEmojiConfig.releaseResources()
        }
    }

    /**
     * Builds the delegate worker named in the input data and runs it if its constraints hold.
     * Otherwise the future is resolved with failure or retry.
     */
    private fun delegateConstrainedWork() {
        val tAG: String = WorkTags.TAG
        val constraintTrackingWorker = target as ConstraintTrackingWorker
        // An already cancelled future is left untouched.
        if (constraintTrackingWorker.future.state is CancellationMarker) return
        val className: String? = constraintTrackingWorker.e.b.getString(
            "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"
        )
        val logger = WorkLogger.get()
        // A null or empty class name fails at once, and no delegate is created.
        if (className == null || className.isEmpty()) {
            logger.error(tAG, "No worker to delegate to.")
            constraintTrackingWorker.future.setResult(FailureResult())
            return
        }
        constraintTrackingWorker.delegate = DelegateWorkerLoader.createWorkerWithDefaultFallback(
            constraintTrackingWorker.d,
            className,
            constraintTrackingWorker.p
        )
        if (constraintTrackingWorker.delegate == null) {
            logger.debug(tAG, "No worker to delegate to.")
            constraintTrackingWorker.future.setResult(FailureResult())
            return
        }
        val workManager: WorkManagerImpl =
            WorkManagerImpl.M(constraintTrackingWorker.d)
        val workSpecDao = workManager.e.workSpecDao()
        val id: String = constraintTrackingWorker.e.a.toString()
        val workSpec = workSpecDao.getWorkSpec(id)
        // Work with no stored spec fails without starting the delegate.
        if (workSpec == null) {
            constraintTrackingWorker.future.setResult(FailureResult())
            return
        }
        val tracker = h_2(workManager.trackers)
        val constraintTrackingDispatcher =
            workManager.workTaskExecutor.taskCoroutineDispatcher as CoroutineDispatcher
        val job: TaskJob = ConstraintJobFactory.create(
            tracker,
            workSpec,
            constraintTrackingDispatcher,
            constraintTrackingWorker
        )
        // The job is completed whenever the future resolves. It is registered before the
        // constraint check, so the retry and failure paths below also complete it.
        constraintTrackingWorker.future.addListener(
            RunnableAction(
                job,
                17
            ), ImmediateExecutor(0)
        )
        // When constraints are unmet, the delegate is never started and the work is retried.
        if (!tracker.meetsConstraints(workSpec)) {
            logger.debug(
                tAG,
                "Constraints not met for delegate $className. Requesting retry."
            )
            constraintTrackingWorker.future.setResult(RetryResult())
            return
        }
        logger.debug(tAG, "Constraints met for delegate $className")
        try {
            val future = constraintTrackingWorker.delegate!!.startWork()
            // The delegate's result is handled by DispatchRunnable kind 29 on the executor from
            // e.d.
            future.addListener(
                DispatchRunnable(
                    29,
                    constraintTrackingWorker,
                    future
                ),
                constraintTrackingWorker.e.d
            )
        } catch (th: Throwable) {
            val message = StringFormatter.concat(
                "Delegated worker ",
                className,
                " threw exception in startWork."
            )
            // 3 is android.util.Log.DEBUG, so the stack trace is logged only at debug level or
            // more verbose.
            if (logger.level <= 3) {
                Log.d(tAG, message, th)
            }
            // r is read under the lock on q. When it is set, a throwing delegate leads to retry
            // rather than failure.
            synchronized(constraintTrackingWorker.q) {
                if (constraintTrackingWorker.r) {
                    logger.debug(tAG, "Constraints were unmet, Retrying.")
                    constraintTrackingWorker.future.setResult(RetryResult())
                } else {
                    constraintTrackingWorker.future.setResult(FailureResult())
                }
            }
        }
    }
}
