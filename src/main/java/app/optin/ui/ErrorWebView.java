/*
 * WebView subclass carrying an error flag and message as public fields, which the getters only
 * read; they start as false and null.
 */
package app.optin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class ErrorWebView extends WebView {

    public boolean hasSavedErrorState;
    public String errorMessage;

    public final boolean getHasSavedErrorState() {
        return this.hasSavedErrorState;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public ErrorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
