/*
 * Reacts to a dialog being cancelled according to type. For TYPE_GMS_PROVIDER, target is treated
 * as a TaskHolder: the result launcher kept in its third slot is unregistered and the slot
 * cleared. Every other type cancels target as a CancelableDialog.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.DialogInterface
import androidx.activity.result.ActivityResultLauncher
import app.dialogs.CancelableDialog
import logging.Log2
import app.tasks.TaskHolder

class CancelListener(val target: Any,
                     val type: Int)
    : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        when (type) {
            TYPE_GMS_PROVIDER -> {
                val holder = target as TaskHolder
                Log2.logger.debug("Provider installer is not available or installation has failed")
                // The nullable cast skips a slot that is already empty, and clearing it afterwards
                // keeps a second cancel from unregistering again.
                val launcher = holder.third as ActivityResultLauncher<*>?
                launcher?.unregister()
                holder.third = null
            }
            else -> {
                val cancelable = target as CancelableDialog
                cancelable.cancel()
            }
        }
    }

    companion object {
        const val TYPE_GMS_PROVIDER = 0
    }
}
