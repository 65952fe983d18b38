/*
 * TextWatcher whose effect is in onTextChanged: each change to the text asks the stored change
 * listener to recompute whether submit is enabled.
 */
package app.optin.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.hero.SiteSelectListener;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener;

public final class SwitchingTextWatcher implements TextWatcher {
    public final int mode;
    public final ChangeListener changeListener;

    /**
     * The listener must be a non-null SiteSelectListener; a null listener throws
     * NullPointerException, and any other type throws ClassCastException, on the first text
     * change.
     */
    public SwitchingTextWatcher(ChangeListener changeListener, int mode) {
        this.mode = mode;
        this.changeListener = changeListener;
    }

    private final void onAfterChange(Editable editable) {
    }

    private final void onBeforeChange(Editable editable) {
    }

    private final void onChangeText(int start, int before, int count, CharSequence charSequence) {
    }

    private final void onBeforeChangeText(int start, int before, int count, CharSequence charSequence) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        if (this.mode == 0) {
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (this.mode == 0) {
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Both branches call the same method, so mode does not affect the outcome; this runs on
        // every keystroke, paste or setText.
        switch (this.mode) {
            case 0:
                ((SiteSelectListener) this.changeListener).updateSubmitEnabled();
                break;
            default:
                ((SiteSelectListener) this.changeListener).updateSubmitEnabled();
                break;
        }
    }
}
