package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose scrolling can be switched off, for a list shown inside another list.
 */
class ConfigurableScrollRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    /** When false, touch gestures do not scroll this list; the parent gets them instead. */
    var scrollingEnabled: Boolean = true

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return scrollingEnabled && super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return scrollingEnabled && super.onTouchEvent(e)
    }
}
