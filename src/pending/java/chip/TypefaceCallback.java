/*
 * Reacts to asynchronous font loading in one of two roles chosen by kind. With 0 the target is a
 * Chip, which sets its text again and is laid out and redrawn once a font is applied. Otherwise
 * the target is a TextSizeTracker, which is marked dirty, and its listener, if one is still
 * available, is told that the text size changed.
 */
package chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import font.FontCallback;
import textsize.TextSizeListener;
import textsize.TextSizeTracker;

public final class TypefaceCallback extends FontCallback {

    public final Object target;
    public final int kind;

    private void ignore(int i) {
    }

    public TypefaceCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFontWaitTimeout(int i) {
        switch (kind) {
            case 0:
                // A font timeout leaves a chip untouched.
                break;
            default:
                TextSizeTracker tracker = (TextSizeTracker) target;
                tracker.sizeDirty = true;
                // get may return null; then nobody is notified, but sizeDirty has already been
                // set.
                TextSizeListener listener = (TextSizeListener) tracker.listenerRef.get();
                if (listener != null) {
                    listener.onTextSizeChanged();
                }
                break;
        }
    }

    @Override
    public final void onFontApplied(Typeface typeface, boolean z) {
        switch (kind) {
            case 0:
                Chip chip = (Chip) target;
                ChatFragment chatFragment = chip.p;
                // Uses the chip.p object's text when its drawText flag is set, otherwise the
                // chip's own text. setText is called either way, and the layout and redraw
                // requests follow.
                chip.setText(chatFragment.drawText ? chatFragment.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // For the tracker, an applied font with z true changes nothing; only z false marks
                // the size dirty and notifies.
                if (!z) {
                    TextSizeTracker tracker = (TextSizeTracker) target;
                    tracker.sizeDirty = true;
                    TextSizeListener listener = (TextSizeListener) tracker.listenerRef.get();
                    if (listener != null) {
                        listener.onTextSizeChanged();
                    }
                    break;
                }
                break;
        }
    }
}
