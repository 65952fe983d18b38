package app.base

import androidx.recyclerview.selection.ItemKeyProvider
import app.selection.SelectionAdapter
import picker.SelectionItem

/** Keys of a selection dialog's rows: the shown items themselves. */
class SelectionAdapterWrapper(private val adapter: SelectionAdapter) :
    ItemKeyProvider<SelectionItem>(SCOPE_MAPPED) {

    override fun getKey(position: Int): SelectionItem? = adapter.visibleItems.getOrNull(position)

    override fun getPosition(key: SelectionItem): Int = adapter.visibleItems.indexOf(key)
}
