package app.optin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import components.clickableItem
import kotlinx.coroutines.CoroutineScope

/**
 * A composable function that takes in a [LazyItemScope], a [List] of [BottomSheetListData],
 * a [CoroutineScope], a [SheetState], and an index.
 *
 * @param items The [List] of [BottomSheetListData] to be displayed in the composable.
 * @param scope The [CoroutineScope] to launch the scoped coroutine.
 * @param sheetState The [SheetState] object to be passed to the click handler.
 * @param index The index of the item to be displayed in the composable.
 */
@ExperimentalMaterial3Api
@Composable
fun LazyItemScope.OptinItemContent(
    items: List<BottomSheetListData>,
    scope: CoroutineScope,
    sheetState: SheetState,
    index: Int
) {
    // index must lie in 0 until items.size, or this throws; the list builder passes exactly that
    // range.
    val item = items[index]
    val label = item.text
    val icon = item.icon
    val action = item.action

    Row(
        modifier = Modifier
            .padding(
                horizontal = 32.dp,
                vertical = 16.dp
            )
            .clickableItem(
                remember(action, scope, sheetState) {
                    // Keyed on action, scope and sheetState, so the handler is rebuilt only when
                    // one of them changes, not on every recomposition.
                    PendingWork(
                        action,
                        scope,
                        sheetState
                    )
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Entries without an icon show only the label, without the 8 dp gap.
        if (icon != null) {
            // The label is also the icon's content description for accessibility.
            Icon(
                icon.image,
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 8.dp,
                    bottom = 0.dp
                ),
                contentDescription = label,
            )
        }

        Text(
            text = label,
            fontSize = 18.sp
        )
    }
}
