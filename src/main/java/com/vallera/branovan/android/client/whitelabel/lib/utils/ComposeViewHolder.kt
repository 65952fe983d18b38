/*
 * Lets a ComposeView act as a list row holder, exposed as composeView.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.compose.ui.platform.ComposeView
import recycler.ListViewHolder

class ComposeViewHolder(val composeView: ComposeView) :
    ListViewHolder(composeView)
