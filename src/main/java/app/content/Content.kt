package app.content

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.optin.ui.BottomSheetListData
import app.optin.ui.ModalSheetContent

/**
 * The entries of a bottom sheet, as the sheet shows them: each element must be a
 * [BottomSheetListData].
 */
fun fromList(items: List<*>): List<BottomSheetListData> = items.map { it as BottomSheetListData }

/**
 * A modal bottom sheet listing [items], open as soon as it is composed. Dismissing it, or an
 * entry that hides it, closes it for good.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Content(items: List<BottomSheetListData>) {
    val sheetState = rememberModalBottomSheetState()
    var open by remember { mutableStateOf(true) }
    if (open) {
        ModalBottomSheet(onDismissRequest = { open = false }, sheetState = sheetState) {
            ModalSheetContent(items, sheetState)
        }
    }
}
