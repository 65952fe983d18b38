package app.hero

import android.os.Bundle
import app.cache.SiteUtils
import app.selection.ItemModel
import xd.d_2

class SelectionChangeListener constructor(
	val selectionTracker: j2.d_2,
	val fragment: SelectionDialogFragment) : j2.B_2() {

	override fun a(key: Any, selected: Boolean) {
		val itemModel: ItemModel = key as ItemModel
		d_2.a.b("Item state changed: $itemModel is now selected: $selected")

		// Hide the keyboard of the search field once something is selected

		val selection = selectionTracker.a
		if (!selection.isEmpty()) {
			val searchView = fragment.searchEditText
			if (searchView != null) {
			SelectionDialogFragment.hideKeyboard(searchView)
			}
		}

		// In single selection with CLICK_ROW, the result is posted at once. A deselection posts an
		// empty bundle under requestKey.
		if (!fragment.multipleSelection) {
			when (fragment.selectionMode) {
				SelectionMode.CLICK_ROW -> {
					fragment.scheduleUpdate()
					val resultBundle = Bundle(0)
					if (selected) {
						resultBundle.putParcelable(
							fragment.resultKey, SiteUtils.toParcelable(selection)
						)
					}
					fragment.parentFragmentManager.a0(
					resultBundle,
						fragment.requestKey
					)
				}
				else -> {}
			}
		}
	}

	override fun b() {
		d_2.a.b("Selection changed. SelectionMode: ${fragment.selectionMode}")
		// Update the primary button state
		if (fragment.selectionMode!! == SelectionMode.SELECT_ROW) {
		val primaryButton = fragment.primaryButton
		// In SELECT_ROW mode the primary button is enabled only while something is selected. A
		// null selectionMode throws.
		primaryButton?.setEnabled(!selectionTracker.a.isEmpty())
		}
	}

	override fun d() {
		d_2.a.b("Selection refreshed")
	}

}
