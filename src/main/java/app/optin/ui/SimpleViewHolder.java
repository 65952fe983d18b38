/*
 * Adds nothing to BaseViewHolder; it only passes the item view on to it.
 */
package app.optin.ui;

import android.view.View;

import app.hero.BaseViewHolder;

public final class SimpleViewHolder extends BaseViewHolder {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
