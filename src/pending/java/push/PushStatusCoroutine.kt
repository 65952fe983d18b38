/*
 * Wraps the scope and status in a ValueCollector, then collects scope.second, cast to
 * OptionInputView, into it.
 */
package push

import app.tasks.TaskHolder
import flow.OptionInputView
import flow.ValueCollector

// Collects forever; the call never returns normally.
suspend fun runPushStatusCoroutine(scope: TaskHolder, pushNotificationStatus: PushNotificationStatus): Nothing {
    val collector = ValueCollector(5, scope, pushNotificationStatus)
    val sm = scope.second as OptionInputView
    sm.collect(collector)
}
