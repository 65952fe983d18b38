/*
 * Dismisses the modal sheet by suspending until the given state finishes hiding it.
 */
package app.optin.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun dismissSheet(sheetState: SheetState) {
    sheetState.hide()
}
