/*
 * Keeps the hero image, web view and content view looked up once from a recycler item's layout.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.branovan.android.client.whitelabel.lib.R;

public final class WebViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final ImageView imageView;
    public final WebView webView;

    public WebViewHolder(View view) {
        super(view);
        // If the layout has no view with the image id, imageView is null.
        this.imageView = (ImageView) view.findViewById(R.id.hero_web_image);
        // findViewById returns null when the id is absent from the layout.
        this.webView = (WebView) view.findViewById(R.id.webView);
        // Typed as a plain View, so a view of any type may carry the content id.
        this.contentView = view.findViewById(R.id.content);
    }
}
