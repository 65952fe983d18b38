/*
 * Bundles several unrelated roles behind four untyped slots, first to fourth, whose meaning
 * depends on the role in use: pruning expired rate-limit timestamps, queueing events for a
 * consumer started on demand, building cookie strings, draining queued messages, serializing an
 * any-getter map, and computing fling velocity. Each method casts the slots to the types it needs,
 * so the matching constructor or caller must fill them first, or the casts fail with
 * ClassCastException. The methods share no state beyond these slots.
 */
package app.channel

import android.os.Message
import v8.P_2
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger

// Left out of the build: ChannelManager's other library roles (rate-limit window, kind 17, an event channel, Dynatrace cookies, Firebase sessions' message drain, Jackson's any-getter writer, Compose's fling velocity); nothing in the app reaches them.
class ChannelManager(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    var fourth: Any?
) : Nb.k_2, hc.e_2, o.a_2 {

    companion object {

        /**
         * Drops every timestamp whose window has passed at [now].
         */
        @JvmStatic
        fun removeExpired(timestamps: MutableList<Long>, limit: la.g_2, now: Long) {
            // Iterating over a copy lets matching entries be removed from timestamps without a
            // ConcurrentModificationException; expired duplicates each get their own pass, so
            // every one of them is removed.
            for (timestamp in ArrayList(timestamps)) {
                // An entry expires once now reaches its start plus the window: with limit.a 1000,
                // a timestamp of 500 is dropped at now 1500 but kept at 1499.
                if (now >= timestamp + limit.a) {
                    timestamps.remove(timestamp)
                }
            }
        }
    }

    constructor(kind: Int) : this(null, null, null, null) {
        // Only kind 17 fills the slots; any other kind leaves all four null.
        when (kind) {
            17 -> {
                val defaultValue = ua.e_2.a
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
                fourth = Any()
                first = defaultValue
            }
        }
    }

    fun enqueue(event: K1.n_2) {
        // The send result from the channel in third decides the outcome: Ac.l throws its stored
        // cause, or Ac.q_2 when that cause is null, and Ac.m_2 fails the check.
        val result = (third as Ac.g_2).q(event)
        if (result is Ac.l) {
            throw result.a ?: Ac.q_2("Channel was closed normally")
        }
        if (result is Ac.m_2) {
            throw IllegalStateException("Check failed.")
        }
        // Start the consumer only for the first queued event.
        if ((fourth as AtomicInteger).getAndIncrement() == 0) {
            // getAndIncrement returns the previous count, so only the call that moves the counter
            // in fourth from 0 to 1 launches K1.k_2 on the scope held in first.
            yc.A_2.s(first as yc.y_2, null, null, K1.k_2(this, null), 3)
        }
    }

    /**
     * Each call puts a new map in fourth and fills it, so synchronizing keeps two calls from
     * interleaving their writes to that shared slot.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun updateCookies(settings: E3.a_2, suffix: String) {
        val cookies = HashMap<String, String>()
        fourth = cookies
        cookies["dtAdkSettings"] = "dtAdkSettings=" + g8.b_2.n(settings)
        // When the check passes, the dtAdk value joins b, c and the suffix: with b 5, c 7 and
        // suffix "x", the cookie is "dtAdk=5_7-0_x_m".
        if (A.k_2.d(settings.h.a.a) >= 1) {
            val value = "${settings.b}_${settings.c}-0_${suffix}_m"
            (fourth as HashMap<String, String>)["dtAdk"] = "dtAdk=$value"
        } else {
            // Otherwise the name dtAdk is passed to first's a with each of the two sets.
            val names = ArrayList<String>()
            names.add("dtAdk")
            (first as C3.a_2).a(second as HashSet<String>, names)
            (first as C3.a_2).a(third as HashSet<String>, names)
        }
        // The collected cookie strings go to first's b for the set in second with false and for
        // the set in third with true.
        if ((fourth as HashMap<String, String>).isNotEmpty()) {
            (first as C3.a_2).b(second as HashSet<String>, (fourth as HashMap<String, String>).values, false)
            (first as C3.a_2).b(third as HashSet<String>, (fourth as HashMap<String, String>).values, true)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun drainAndSend(messageCode: Int) {
        // Every message already waiting in the deque in third is moved into this list, in queue
        // order.
        val messages = ArrayList<Message>()
        (third as LinkedBlockingDeque<Message>).drainTo(messages)
        // The new message, with messageCode and both arguments 0, is appended after the drained
        // ones, so it comes last in the batch.
        val message = Message.obtain(null, messageCode, 0, 0)
        messages.add(message)
        yc.A_2.s(yc.A_2.a(first as Xa.j_2), null, null, P_2(this, messages, null), 3)
    }

    @Suppress("UNCHECKED_CAST")
    fun serializeAnyGetter(bean: Any?, generator: C4.g_2, provider: J4.F_2) {
        val accessor = second as R4.i_2
        // A null from the getter writes nothing.
        val value = accessor.j(bean) ?: return
        if (value !is Map<*, *>) {
            // A value that is not a Map is reported to the provider with the accessor's name and
            // the value's class.
            provider.i(
                "Value returned by 'any-getter' " + accessor.name + "() not java.util.Map but " +
                    value.javaClass.name
            )
            throw NullPointerException()
        }
        // A map serializer in fourth takes precedence; only when it is null does the serializer in
        // third handle the value.
        val mapSerializer = fourth as b5.o_2?
        if (mapSerializer != null) {
            mapSerializer.l(value, generator, provider)
            return
        }
        (third as J4.p_2<Any>).serialize(value, generator, provider)
    }

    fun getVelocityFromNanos(playTimeNanos: Long, initialValue: A.t, initialVelocity: A.t): A.t {
        // The velocity vector is created from initialValue on the first call and then reused and
        // overwritten by later calls.
        if (third == null) {
            third = initialValue.c()
        }
        val vector = third as A.t?
            ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
        val size = vector.b()
        for (i in 0 until size) {
            val velocityVector = third as A.t?
                ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
            val startVelocity = initialVelocity.a(i)
            val spec = first as g3.q_2
            // Integer division truncates: 1,500,000 ns gives 1 ms.
            val playTimeMillis = playTimeNanos / 1000000L
            val flingInfo = (spec.e as H6.g_2).a(startVelocity)
            val duration = flingInfo.c
            // The fraction of the fling that has elapsed, e.g. 100 ms into a 400 ms fling gives
            // 0.25; a duration of zero or less uses 1.0.
            val motion = z.b_2.a(if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f)
            // The result is sign(a) × motion.b × b ÷ duration × 1000: with positive a, motion.b
            // 0.5, b 800 and duration 400, the component becomes 1000.
            velocityVector.e(i, Math.signum(flingInfo.a) * motion.b * flingInfo.b / duration * 1000.0f)
        }
        return third as A.t?
            ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
    }
}
