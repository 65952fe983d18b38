package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import app.optin.ui.BottomSheetListData
import app.optin.ui.OptinListLambda

/**
 * The rows of a bottom sheet: one per entry, then a footer gap (see [OptinListLambda]). Entries
 * that hide the sheet do it through [sheetState], in a scope tied to this composition.
 */
@ExperimentalMaterial3Api
@Composable
fun Content(items: List<BottomSheetListData>, sheetState: SheetState) {
    val scope = rememberCoroutineScope()
    @Suppress("UNCHECKED_CAST")
    LazyColumn(content = OptinListLambda(ArrayList(items), scope, sheetState, 0) as LazyListScope.() -> Unit)
}

/**
 * Makes the element clickable; a click runs [onClick] (its result is ignored).
 */
fun Modifier.clickableItem(onClick: () -> Any?): Modifier = clickable { onClick() }
