package app.actions

import java.util.concurrent.CountDownLatch

// Left out of the build: the event transport's scheduling role of DispatchRunnable (the first commit's category 24; the build gives 24 to the site dialler); nothing in the app reaches it.
class DispatchRunnable(dispatchType: Int, target: Any?, task: Any?) : Runnable {
    override fun run() {
        when (this.category) {
            24 -> {
                val it = target as G7.b_2
                val task = task as CountDownLatch
                // Any exception from scheduling is swallowed.
                try {
                    val transport = it.h
                    val job = (transport.n as i5.j_2).b(f5.d_2.HIGHEST)
                    i5.q_2.a().d.a(job, 1)
                } catch (ex: Exception) {
                }
                // countDown runs even after a failure, so a thread waiting on the latch is not
                // blocked forever.
                task.countDown()
            }
        }
    }
}
