/*
 * Wraps the adding of a fragment in a suspend function that reruns it with the owner's lifecycle,
 * through repeatOnLifecycle and FragmentAddCoroutine.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the fragment block each time the owner's lifecycle is started, unless it is already destroyed.
 */
internal class LifecycleSuspendBlock(
    val lifecycleOwner: LifecycleOwner,
    val fragmentManager: FragmentManager,
    val fragment: Fragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lifecycle = lifecycleOwner.lifecycle

        // One block instance is built per invoke and reused for each STARTED cycle.
        // repeatOnLifecycle cancels it when the lifecycle drops below STARTED, and this call
        // suspends until the lifecycle is destroyed.
        val block = FragmentAddCoroutine(fragmentManager, fragment, null)
        @Suppress("UNCHECKED_CAST")
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, block as suspend CoroutineScope.() -> Unit)
    }

}
