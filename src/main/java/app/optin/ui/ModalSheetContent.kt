package app.optin.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import components.Content

/**
 * The content of the modal bottom sheet: shows the list of entries.
 *
 * @param items The entries to show in the sheet.
 * @param sheetState The state of the sheet the entries are shown in.
 */
@ExperimentalMaterial3Api
@Composable
fun ColumnScope.ModalSheetContent(
    items: List<BottomSheetListData>,
    sheetState: SheetState,
){
    // Passes the arguments straight to Content; the ColumnScope receiver means it can only be
    // called inside a column.
    Content(
        items,
        sheetState,
    )
}
