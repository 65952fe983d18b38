package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

/**
 * Grid layout manager class that override needed functionality in default layout manager
 */
class CustomGridLayoutManager: GridLayoutManager {

    // GridLayoutManager does not use the context for this constructor.
    constructor(spanCount: Int) : super(null, spanCount)

    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    /**
     * An IndexOutOfBoundsException from the superclass pass is logged and swallowed, so that pass
     * ends early instead of crashing.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e, "Error - IndexOutOfBoundsException in RecyclerView happens");
        }
    }
}
