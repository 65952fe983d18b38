package app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view a screen shows in place of an empty list (id viewEmpty); its content comes from the
 * layout.
 */
public class EmptyStateView extends LinearLayout {

    public EmptyStateView(Context context) {
        super(context);
    }

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
