/*
 * Themed image view that measures as usual, then sets its height to its measured width, so the
 * view is always square and the height spec has no effect.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Images that should always render in a 1:1 aspect ratio
 */
public class SquareImageView extends ThemedImageView
{

    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = this.getMeasuredWidth();
        // For example, a measured width of 320 gives 320 x 320.
        int h = w;

        this.setMeasuredDimension(w, h);
    }
}
