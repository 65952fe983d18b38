package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import k2.M
import k2.S_2
import xd.d_2

/**
 * Grid layout manager class that override needed functionality in default layout manager
 */
class CustomGridLayoutManager: GridLayoutManager {

    constructor(spanCount: Int) : super(spanCount)

    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun D0(): Boolean {
        return false
    }

    /**
     * An IndexOutOfBoundsException from the superclass pass is logged and swallowed, so that pass
     * ends early instead of crashing.
     */
    override fun d0(recycler: M?, state: S_2?) {
        try {
            super.d0(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            d_2.a.d(e, "Error - IndexOutOfBoundsException in RecyclerView happens");
        }
    }
}
