/*
 * Maps a touch to a selection key: the child view under the point gives an adapter position, which
 * indexes visibleItems, so keys follow the rows shown after a search.
 */
package app.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import picker.SelectionItem

/**
 * Finds the selection dialog row under a touch. Kind 0 is the only kind built: rows of a
 * SelectionAdapter.
 */
class SelectionDetailsLookup(private val recyclerView: RecyclerView, private val kind: Int) :
    ItemDetailsLookup<SelectionItem>() {

    override fun getItemDetails(e: MotionEvent): ItemDetails<SelectionItem>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        val position = recyclerView.getChildAdapterPosition(view)
        val adapter = recyclerView.adapter as? SelectionAdapter ?: return null
        // A position of -1, as for a view whose adapter position is unknown, or one past
        // visibleItems yields no details.
        if (position < 0 || position >= adapter.visibleItems.size) return null
        val key = adapter.visibleItems[position]
        return object : ItemDetails<SelectionItem>() {
            override fun getPosition() = position
            override fun getSelectionKey() = key
        }
    }
}
