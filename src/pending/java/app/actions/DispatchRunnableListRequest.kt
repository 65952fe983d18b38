package app.actions

import app.listeners.ListResultListener
import app.tasks.ListRequest

// Left out of the build: the list-request role of DispatchRunnable (category 2); nothing creates a ListRequest and ListResultListener is not in this version.
class DispatchRunnable(dispatchType: Int, target: Any?, task: Any?) : Runnable {
    override fun run() {
        when (this.category) {
            2 -> {
                val request = target as ListRequest
                (request.listener as ListResultListener).onResult(request.key as String, task as List<*>)
            }
        }
    }
}
