package app.optin.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallera.branovan.android.client.whitelabel.lib.utils.CacheEntry
import cache.TransactionViewHolder
import kotlinx.coroutines.CoroutineScope
import java.io.Serializable
import java.util.Date

/**
 * A one-argument callback whose behaviour depends on [type].
 *
 * Type 0 fills a lazy list with one row per [BottomSheetListData] entry, followed by a footer.
 * Any other type tests whether a cache entry should be dropped.
 *
 * @property data The list of entries for type 0, the current [Date] otherwise.
 * @property obj The [CoroutineScope] for type 0, the [TransactionViewHolder] holding the timeout otherwise.
 * @property char The [SheetState] for type 0, an optional list of keys otherwise.
 * @property type An integer to specify the type of callback function.
 */
@OptIn(ExperimentalMaterial3Api::class)
class OptinListLambda(
    val data: Serializable,
    val obj: Any?,
    val char: Any?,
    val type: Int,
) : (Any?) -> Any? {
    /**
     * Runs the callback selected by [type].
     *
     * @param arg The argument to be passed to the callback function.
     * @return The result of the callback function.
     */
    override fun invoke(arg: Any?): Any? {
        // The branch is picked by type alone; data, obj and char must hold that branch's types, or
        // the casts throw ClassCastException.
        return when (type) {
            // Adds list.size rows plus one footer, so an empty list still gets the footer.
            0 -> {
                // Cast arg to a LazyListScope
                val scope = arg as LazyListScope
                // Cast data to a List<BottomSheetListData>
                val list = data as List<BottomSheetListData>

                // Cast obj to a CoroutineScope
                val coroutineScope = obj as CoroutineScope

                // Cast char to the sheet state
                val sheetState = char as SheetState

                // One row per entry of the list
                scope.items(list.size) { index ->
                    OptinItemContent(list, coroutineScope, sheetState, index)
                }

                // Footer below the last entry
                scope.item {
                    // The footer is a 16 dp gap after the last row.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Return Unit
                Unit
            }
            else -> {
                // Cast arg to a Map.Entry
                val mapEntry = arg as MutableMap.MutableEntry<String, CacheEntry>

                // The timeout in milliseconds
                val totalTimeout = (obj as TransactionViewHolder).timeoutMs

                // Check if the entry is still within the timeout
                if (
                    (data as Date).time - mapEntry.value.lastUsed.time
                    <= totalTimeout
                ) {
                    // Keep it when no key list is given or its key is in the list
                    val list = char as List<*>?
                    if (list == null || list.contains(mapEntry.key)
                    ) {
                        // False keeps the entry: its age (now minus lastUsed) is within the
                        // timeout and the key is allowed. Example: with a timeout of 30000 ms, an
                        // entry last used 30000 ms ago is kept, one used 30001 ms ago is
                        // dropped. If lastUsed is later than now, the age is negative and the
                        // entry is kept.
                        return false
                    }
                }
                // Return true if the timeout has been exceeded or the key is not in the given list
                return true
            }
        }
    }
}
