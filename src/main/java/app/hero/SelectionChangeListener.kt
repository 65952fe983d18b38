/*
 * Reacts to selection changes in a SelectionDialogFragment's list. It hides the search keyboard
 * once anything is selected. In single selection with CLICK_ROW mode, it sends the joined
 * selection to the parent fragment manager as a fragment result under the fragment's request key.
 * In SELECT_ROW mode, it enables the primary button only while the selection is not empty.
 */
package app.hero

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker
import app.cache.SiteUtils
import picker.SelectionItem
import timber.log.Timber

class SelectionChangeListener constructor(
	val selectionTracker: SelectionTracker<SelectionItem>,
	val fragment: SelectionDialogFragment) : SelectionTracker.SelectionObserver<SelectionItem>() {

	override fun onItemStateChanged(key: SelectionItem, selected: Boolean) {
		val itemModel: SelectionItem = key
		Timber.d("Item state changed: $itemModel is now selected: $selected")

		// Hide the keyboard of the search field once something is selected

		val selection = selectionTracker.selection
		if (!selection.isEmpty()) {
			val searchView = fragment.searchEditText
			if (searchView != null) {
			SelectionDialogFragment.hideKeyboard(searchView)
			}
		}

		if (!fragment.multipleSelection) {
			when (fragment.selectionMode) {
				SelectionMode.CLICK_ROW -> {
					fragment.postOnView()
					val resultBundle = Bundle(0)
					// When an item is deselected, a result is still sent, but the bundle is empty
					// and the result key is missing.
					if (selected) {
						resultBundle.putParcelable(
							fragment.resultKey, SiteUtils.joinSelection(selection)
						)
					}
					fragment.parentFragmentManager.setFragmentResult(
					fragment.requestKey,
						resultBundle
					)
				}
				else -> {}
			}
		}
	}

	override fun onSelectionChanged() {
		Timber.d("Selection changed. SelectionMode: ${fragment.selectionMode}")
		// Update the primary button state
		if (fragment.selectionMode!! == SelectionMode.SELECT_ROW) {
		val primaryButton = fragment.primaryButton
		primaryButton?.setEnabled(!selectionTracker.selection.isEmpty())
		}
	}

	override fun onSelectionRefresh() {
		Timber.d("Selection refreshed")
	}

}
