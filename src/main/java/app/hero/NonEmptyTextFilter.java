/*
 * Supplies the validity test for ButtonEnablingTextWatcher on the given view: text counts as valid
 * when it is not blank.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ButtonEnablingTextWatcher;

public final class NonEmptyTextFilter extends ButtonEnablingTextWatcher {

    public final int index;

    public NonEmptyTextFilter(View view, final int index) {
        super(view);
        this.index = index;
    }

    @Override
    public final boolean isValid(CharSequence text) {
        // Both branches apply the same non-blank test, so every index behaves alike.
        switch (index) {

            case 0: {
                return !AppUtils.isCharSequenceBlank(text);
            }

            default: {
                return !AppUtils.isCharSequenceBlank(text);
            }

        }
    }
}
