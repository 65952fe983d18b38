package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import text.TextBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import xd.b_2;
import xd.d_2;

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Height follows the drawable's proportions at the width offered by the parent, and the height
     * spec is ignored. Without a drawable, normal measuring applies.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        d_2.a.b("aspect ratio image view onMeasure()");

        Drawable drawable = this.getDrawable();

        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Multiply before dividing so integer division truncates only once. For example,
            // 400x200 at width 1080 gives 200 * 1080 / 400 = 540.
            int height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();

            b_2 logger = d_2.a;
            Object[] args = new Object[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), width, height};
            logger.b("aspect ratio image view onMeasure(image: %sx%s) aspect: %sx%s", args);
            setMeasuredDimension(width, height);
        } else {
            b_2 logger = d_2.a;
            logger.b(TextBuilder.concat("aspect ratio image view onMeasure() drawable NULL, returning measurespec: ",
                    widthMeasureSpec, heightMeasureSpec, " x "));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
