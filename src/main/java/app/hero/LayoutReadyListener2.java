package app.hero;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once the view has been laid out, hands the anchor view, the view and the view's position in the window to the callback
 * and stops listening.
 */
public final class LayoutReadyListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final kotlin.jvm.functions.Function4 callback;
    public final View anchorView;

    public LayoutReadyListener2(View positionedView, kotlin.jvm.functions.Function4 callback, View anchorView) {
        this.view = positionedView;
        this.callback = callback;
        this.anchorView = anchorView;
    }

    @Override
    public final void onGlobalLayout() {
        // These coordinates are relative to the window, not the screen, despite the names used
        // below.
        int[] position = new int[2];

        view.getLocationInWindow(position);

        Integer screenX = Integer.valueOf(position[0]);
        Integer screenY = Integer.valueOf(position[1]);

        callback.invoke(anchorView, view, screenX, screenY);

        // Removal comes after the callback, so it runs once per layout pass that reaches here. If
        // the callback throws, the listener stays registered.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
