package app.cache

import kotlinx.coroutines.delay

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

object DelayUtils {
    /**
     * Suspends for [duration], measured against the wall clock, in steps of at most
     * [MAX_PROCESSOR_DELAY] milliseconds. Infinite and non-positive durations return at once.
     */
    suspend fun delayFor(duration: Duration) {
        if (duration.isInfinite()) return
        if (duration <= Duration.ZERO) return
        val start = System.currentTimeMillis()
        // Remaining time is recomputed from the wall clock after each step, so a step that
        // overruns is not counted twice.
        var durationLeft = duration.inWholeMilliseconds - (System.currentTimeMillis() - start)
        while (durationLeft > 0L) {
            // For example, 70 s is taken as 30, 30 and then 10 s.
            val postponedDelay = if (durationLeft > MAX_PROCESSOR_DELAY) MAX_PROCESSOR_DELAY else durationLeft
            delay(postponedDelay.milliseconds)
            durationLeft = duration.inWholeMilliseconds - (System.currentTimeMillis() - start)
        }
    }

    /** Longest single delay step, in milliseconds. */
    @JvmField
    val MAX_PROCESSOR_DELAY: Long = 30.seconds.inWholeMilliseconds
}
