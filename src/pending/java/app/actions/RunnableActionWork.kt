/*
 * Runs WorkManager tasks picked by kind: kind 9 completes a coroutine worker's p once its q is
 * cancelled, kind 17 completes a TaskJob, and kind 16 delegates constraint-tracked work.
 * Delegation reads the delegate class name from the worker's input, creates the delegate, loads
 * its WorkSpec and starts a constraint job, tied to the worker's future through a kind-17 action.
 * The delegate starts only if constraints hold at that moment, and its future is then followed by
 * a category-29 DispatchRunnable. Each failure sets FailureResult or RetryResult on the worker's
 * future and returns.
 */
package app.actions

import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import constraints.ConstraintJobFactory
import coroutines.CoroutineDispatcher
import coroutines.TaskJob
import executors.ImmediateExecutor
import futures.CancellationMarker
import K2.h_2
import tags.WorkTags
import text.StringFormatter
import work.DelegateWorkerLoader
import work.FailureResult
import work.RetryResult
import work.WorkLogger
import workmanager.WorkManagerImpl

// Left out of the build: the WorkManager roles of RunnableAction (kinds 9, 16, 17); nothing in the app reaches them.
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            9 -> {
                val coroutineWorker = this.target as CoroutineWorker
                if (coroutineWorker.q.state is CancellationMarker) {
                    coroutineWorker.p.complete(null)
                }
            }

            16 -> delegateConstrainedWork()
            17 -> (target as TaskJob)
                .complete(null)

        }
    }

    private fun delegateConstrainedWork() {
        val tAG: String = WorkTags.TAG
        val constraintTrackingWorker = target as ConstraintTrackingWorker
        // A future that is already cancelled stops delegation before any delegate is created.
        if (constraintTrackingWorker.future.state is CancellationMarker) return
        val className: String? = constraintTrackingWorker.e.b.getString(
            "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"
        )
        val logger = WorkLogger.get()
        // A null and an empty class name are treated alike: the work fails at once, logged at
        // error level.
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
        // A null delegate also fails the work, but is logged at debug level.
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
        // The spec is looked up by the worker's id as a string; without it there are no
        // constraints to track, so the work fails.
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
        // The listener is added before the constraint check, so the job is completed whenever the
        // future settles, including by the RetryResult set just below.
        constraintTrackingWorker.future.addListener(
            RunnableAction(
                job,
                17
            ), ImmediateExecutor(0)
        )
        // Constraints are checked only once here; an unmet check ends this run with RetryResult
        // instead of waiting.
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
            // The stack trace goes to Log.d only when logger.level is 3 or lower.
            if (logger.level <= 3) {
                Log.d(tAG, message, th)
            }
            // r is read under q, as DispatchRunnable's last branch does for the category-29
            // listener, so both see one value; true gives RetryResult and false FailureResult.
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
