/*
 * Draws a progress-with-text element from the item's bottomLeft value inside a padded column,
 * centred vertically in the row that calls it.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.listitem.ListItemData
import app.listitem.ProgressWithTextTheme
import widgets.ProgressWithText

/**
 * progress bar content block
 */
internal class VerticalAlignedContent(
    val data: ListItemData,
    val contentBlock: ProgressWithTextTheme
) {

    @Composable
    operator fun RowScope.invoke() {
        // Inside Column the receiver is ColumnScope, so the RowScope is kept here to build the
        // row-only align modifier.
        val rowScope = this
        Column(modifier = Modifier.padding(16.dp)) {
            ProgressWithText(
                data.bottomLeft,
                Modifier,
                // aligned within the enclosing row
                with(rowScope) { Modifier.align(Alignment.CenterVertically) },
                contentBlock
            )
        }
    }

}
