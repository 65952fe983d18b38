/*
 * Handles the clicks on a selection dialog's buttons, with the behaviour chosen by the index given
 * at construction. Index 0 clears the search field, hides the keyboard and refills the adapter's
 * visible list from its full item list. Index 1 reports the current selection through the parent
 * fragment manager. Every other index reports an empty result.
 */
package app.hero

import timber.log.Timber

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.cache.SiteUtils

class DialogButtonClickListener
/**
 * Creates a new click listener.
 *
 * @param fragment that owns the clickable view
 * @param buttonIndex index of the button being clicked
 */(val fragment: SelectionDialogFragment, val buttonIndex: Int) :
        android.view.View.OnClickListener {
    override fun onClick(view: View?) {
        when (buttonIndex) {
            0 -> {
                fragment.searchEditText?.setText("")
                fragment.searchEditText?.clearFocus()
                val searchText = fragment.searchEditText
                if (searchText != null) {
                    SelectionDialogFragment.hideKeyboard(searchText)
                }
                // restore the full list
                val adapter = fragment.mAdapter
                // The visible list is cleared and refilled in place from adapter.items, so a
                // single notifyDataSetChanged redraws the whole unfiltered list.
                val items = adapter.visibleItems
                items.clear()
                items.addAll(adapter.items)
                adapter.notifyDataSetChanged()
            }

            1 -> {
                val adapter = fragment.mAdapter
                val primarySelection = adapter.selectionTracker?.selection
                Timber.d("Primary button clicked. SelectionMode: " + fragment.selectionMode + ", MultipleSelectMode:" + fragment.multipleSelection + ", selection: " + primarySelection)
                fragment.postOnView()
                // In single-selection mode, unless the mode is SELECT_ROW, the click stops here
                // after postOnView and no result is sent.
                if (!fragment.multipleSelection && fragment.selectionMode != SelectionMode.SELECT_ROW) {
                    return
                }
                if (primarySelection != null) {
                    val parentFragmentManager = fragment.getParentFragmentManager()
                    val requestKey = fragment.requestKey
                    val resultKey = fragment.resultKey
                    // joinSelection turns the tracker's selection into the single value that is
                    // stored under resultKey.
                    val item = SiteUtils.joinSelection(primarySelection)
                    parentFragmentManager.setFragmentResult(requestKey, bundleOf(resultKey to item))
                }
            }

            else -> {
                Timber.d("Secondary button clicked, closing dialog with no selection")
                fragment.postOnView()
                // An empty Bundle tells the listener for requestKey that nothing was chosen; the 0
                // passed to Bundle only sets its initial capacity.
                fragment.getParentFragmentManager().setFragmentResult(fragment.requestKey, Bundle(0))
            }
        }
    }
}
