/*
 * Image view whose measured height follows its drawable's proportions, logging each measure pass
 * with Timber.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import timber.log.Timber;

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Height follows the drawable's proportions at the width offered by the parent, and the height
     * spec is ignored. Without a drawable, or one with no intrinsic size, normal measuring applies.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Timber.d("aspect ratio image view onMeasure()");

        Drawable drawable = this.getDrawable();

        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Takes the size from the width spec regardless of its mode.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Multiplies before dividing to keep integer precision. For example, a 300x200
            // drawable at width 1000 gives 200*1000/300 = 666, with the remainder truncated.
            int height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();

            Timber.Tree logger = Timber.asTree();
            Object[] args = new Object[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), width, height};
            logger.d("aspect ratio image view onMeasure(image: %sx%s) aspect: %sx%s", args);
            setMeasuredDimension(width, height);
        } else {
            Timber.Tree logger = Timber.asTree();
            logger.d("aspect ratio image view onMeasure() drawable NULL, returning measurespec: "
                    + widthMeasureSpec + " x " + heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
