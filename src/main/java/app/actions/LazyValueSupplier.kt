package app.actions

import android.content.Context
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils

/** Lazily computed value; what is produced is selected by [kind]: 4 is the app's theme holder. */
class LazyValueSupplier(
    val target: Any?,
    val kind: Int
) : () -> Any? {

    /**
     * Every call computes a fresh value. Nothing is cached here.
     */
    override fun invoke(): Any? {
        val targetRef = target
        return when (kind) {
            4 -> {
                val context = targetRef as Context
                AppUtils.getThemeHolder(context)
            }
            else -> null
        }
    }
}
