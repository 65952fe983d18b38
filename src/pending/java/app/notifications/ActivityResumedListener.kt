/*
 * Forwards every resumed activity into its flow's channel; trySend never suspends, so the callback
 * never blocks and a value the channel refuses is not delivered.
 */
package app.notifications

import android.app.Activity
import app.lifecycle.ActivityCallbacks
import kotlinx.coroutines.channels.ProducerScope

class ActivityResumedListener(private val producer: ProducerScope<Activity>) : ActivityCallbacks() {

    override fun onActivityResumed(activity: Activity) {
        producer.trySend(activity)
    }
}
