package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import timber.log.Timber;

/**
 * Grid view that can expand its height to show all of its rows.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * When true, the measured height covers all rows instead of the height the parent offers.
     */
    public boolean expanded = false;
    public boolean disableTouchEvents = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableTouchEvents(boolean val) {
        this.disableTouchEvents = val;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the full height in the layout params keeps it for later layout passes.
            // Layout params must already be set when this runs.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (this.disableTouchEvents) {
            // Let the parent intercept touch events
            requestDisallowInterceptTouchEvent(false);
            // Not consuming the event means the grid neither scrolls nor reacts to it.
            return false;
        } else {
            Timber.d("onTouchEvent:" + ev);

            return super.onTouchEvent(ev);
        }
    }
}
