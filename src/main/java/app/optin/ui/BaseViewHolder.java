/*
 * Common supertype that lets HeroImageBinder take any of the row holders before casting to the
 * concrete one.
 */
package app.optin.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
