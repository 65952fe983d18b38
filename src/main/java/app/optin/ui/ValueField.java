/*
 * Contract for a value input that reports its value and checked state, takes a change listener,
 * toggles enabling and can be cleared.
 */
package app.optin.ui;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener;

public interface ValueField {
    String getValue();

    boolean isChecked();

    void setChangeListener(ChangeListener changeListener);

    void setEnabled(boolean enabled);

    void clear();
}
