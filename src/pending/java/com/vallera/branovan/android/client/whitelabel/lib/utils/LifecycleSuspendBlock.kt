package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.fragment.app.C_2
import androidx.fragment.app.e0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the fragment block each time the owner's lifecycle is started, unless it is already destroyed.
 */
internal class LifecycleSuspendBlock(
    val lifecycleOwner: LifecycleOwner,
    val fragmentManager: e0_2,
    val fragment: C_2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lifecycle = lifecycleOwner.lifecycle

        // One block instance is reused for every restart at STARTED.
        val block = FragmentAddCoroutine(fragmentManager, fragment)
        // Suspends until the lifecycle is destroyed. The block is cancelled below STARTED and
        // relaunched on each return to it.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, block)
    }

}
