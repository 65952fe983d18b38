package app.optin.ui;

import android.view.View;

import recycler.RecyclerViewHolder;

/**
 * Common supertype, so one bind method accepts every hero holder type.
 */
public abstract class BaseViewHolder extends RecyclerViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
