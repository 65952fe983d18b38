/*
 * Holds a web tile, with all views looked up once in the constructor. These are the container, the
 * web view, an image view that bindViewHolder sizes to match the web view, and a secondary view
 * passed to setHeroVerificationListener.
 */
package app.optin.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

public final class WebViewHolder extends BaseViewHolder {

    public final ViewGroup view;
    public final WebView webview;
    public final ImageView imageView;
    public final View secondaryView;

    public WebViewHolder(View itemView) {
        super(itemView);
        this.view = (ViewGroup) itemView.findViewById(2131362228);
        this.webview = (WebView) itemView.findViewById(2131362232);
        this.imageView = (ImageView) itemView.findViewById(2131362233);
        this.secondaryView = itemView.findViewById(2131362829);
    }
}
