package app.cache

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

import sequencing.TurnGate

/**
 * Waits until the gate's counter reaches [lastSuccess], runs [onDataFound],
 * then advances the counter by one and returns the block's result.
 */
private suspend fun <T> runTimedCallback(
    gate: TurnGate,
    onDataFound: suspend () -> T,
    lastSuccess: Long
): T {
    val timedChannel = gate.turn as MutableStateFlow<Long>

    // Returns at once if the counter already equals lastSuccess.
    timedChannel.first { it == lastSuccess }

    // Afterwards compareAndSet moves the counter to lastSuccess + 1 only if no other caller has
    // changed it meanwhile.
    val result = onDataFound.invoke()

    (gate.turn as MutableStateFlow<Long>).compareAndSet(lastSuccess, lastSuccess.plus(1L))
    return result
}
