package app.selection

import androidx.recyclerview.selection.SelectionTracker
import picker.SelectionItem

/** Any row may be selected; more than one only in multiple-selection dialogs. */
class ItemSelectionPredicate(private val multiple: Boolean) :
    SelectionTracker.SelectionPredicate<SelectionItem>() {

    override fun canSetStateForKey(key: SelectionItem, nextState: Boolean) = true

    override fun canSetStateAtPosition(position: Int, nextState: Boolean) = true

    override fun canSelectMultiple() = multiple
}
