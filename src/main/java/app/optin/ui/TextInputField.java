/*
 * Contract for a text input: read its text, attach a change listener, toggle enabling and show an
 * error.
 */
package app.optin.ui;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener;

public interface TextInputField {
    String getText();

    void setChangeListener(ChangeListener changeListener);

    void setEnabled(boolean enabled);

    void setError(String error);
}
