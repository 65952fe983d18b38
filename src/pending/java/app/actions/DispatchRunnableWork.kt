/*
 * Runs one WorkManager-side job chosen by the integer category, casting the untyped target and
 * task to the types that category expects. Categories 22 and 27 pass a value to each listener in a
 * list. Categories 23 and 28 end a future depending on the type of another object's state, and 25
 * hands the task to the target's k field. Any other category, such as the 29 that RunnableAction
 * posts for a delegate's future, settles a ConstraintTrackingWorker under its q lock.
 */
package app.actions

import androidx.work.impl.workers.ConstraintTrackingWorker

// Left out of the build: the WorkManager roles of DispatchRunnable (listener notice, categories 22, 23, 25, 27, 28 and the last branch); nothing in the app reaches them.
class DispatchRunnable(dispatchType: Int, target: Any?, task: Any?) : Runnable {
    private fun notifyListeners() {
        val processor = target as G2.f_2
        val workId = task as O2.j_2
        // Each listener is called while the lock in processor.k is held, so the walk is kept apart
        // from other code that locks the same object; every listener receives the work id and
        // false.
        synchronized(processor.k) {
            processor.j.iterator().forEach { (it as G2.c_2).a(workId,
                false
            ) }
        }
    }

    override fun run() {
        when (this.category) {
            22 -> {
                notifyListeners()
            }
            23 -> {
                val view = target as G2.t
                val work = task as Q2.k_2
                val endBlock = {
                    if (view.F.d is Q2.a_2) {
                        work.cancel(true)
                    }
                }
                endBlock.invoke()
            }
            25 -> {
                val it = target as H2.d_2
                val task = task as G2.k_2
                (it.k as oa.d_2).t(task, 3)
            }
            27 -> {
                val it = target as List<L2.b_2>
                val task = task as M2.f_2
                it.forEach { listener ->
                    listener.a(task.e)
                }
            }
            28 -> {
                val it = target as P2.p_2
                val task = task as Q2.k_2
                val endBlock = {
                    if (it.d.d !is Q2.a_2) {
                        task.l(it.n.a())
                    } else {
                        task.cancel(true)
                    }
                }
                endBlock.invoke()
            }
            else -> {
                val it = target as ConstraintTrackingWorker
                val task = task as l7.b_2
                // The choice between t.j with a new F2.n_2 and t.l with the task depends on r,
                // read under q so it matches what the worker's own code set under that lock.
                synchronized(it.q) {
                    when (it.r) {
                        true -> it.t.j(F2.n_2())
                        false -> it.t.l(task)
                    }
                }
            }
        }
    }
}
