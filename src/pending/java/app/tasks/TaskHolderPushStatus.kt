/*
 * On creation, builds a coroutine scope from the main dispatcher and a supervisor job. It then
 * wraps the status in a NavigationTask stored in both first and second, gives third an empty
 * copy-on-write list, and launches a PushStatusCoroutine with this holder and the status.
 */
package app.tasks

import concurrency.DispatcherHolder
import concurrency.Launcher
import dispatch.MainDispatcherSource
import http.HttpOutput
import monitor.NetworkMonitor
import navigation.NavigationTask
import push.PushNotificationStatus
import push.PushStatusCoroutine
import util.StringUtils
import java.util.concurrent.CopyOnWriteArrayList

// Left out of the build: TaskHolder's push-status role (kind 12: the push SDK's internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(k: PushNotificationStatus?) {
        kind = 12
        val defaultScheduler = DispatcherHolder.defaultScheduler
        val mainDispatcher = MainDispatcherSource.dispatcher
        val scope = Launcher.newScope(
            StringUtils.combine(
                mainDispatcher,
                Launcher.newSupervisorJob()
            )
        )
        val navTask = NavigationTask.from(k)
        first = navTask
        second = navTask
        third = CopyOnWriteArrayList<Any?>()
        // Launching last means the coroutine starts after every field is set.
        Launcher.launch(scope, null, null, PushStatusCoroutine(this, k, null), 3)
    }
}
