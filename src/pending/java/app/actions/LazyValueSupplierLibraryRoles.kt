package app.actions

import android.content.Context
import app.functions.FunctionHolderBase
import app.listitem.ProgressData
import app.services.ContextHolder
import com.google.android.gms.internal.location.zzbi

// Left out of the build: the Compose progress (kind 1) and Play services location client (last branch) roles of LazyValueSupplier; nothing in the app reaches them.
class LazyValueSupplier(val target: Any?, val kind: Int) : FunctionHolderBase {
    override fun invoke(): Any? {
        val targetRef = target
        return when (kind) {
            1 -> {
                val progressData = targetRef as ProgressData
                // For example, 5 of 10 gives 0.5. Zero of zero gives NaN, which is returned as 0.
                val progress = progressData.current / progressData.total
                if (progress.isNaN()) 0.0f else progress
            }
            else -> {
                val contextHolder = targetRef as ContextHolder
                val context = contextHolder.context as Context
                zzbi(context)
            }
        }
    }
}
