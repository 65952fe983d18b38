package app.optin.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * Suspends until the sheet settles; sheets without a partial state open fully.
 */
@OptIn(ExperimentalMaterial3Api::class)
suspend fun expandSheet(sheetState: SheetState) {
    // Open to the partially expanded height when the sheet has one
    if (sheetState.hasPartiallyExpandedState) {
        sheetState.partialExpand()
    } else {
        sheetState.expand()
    }
}
