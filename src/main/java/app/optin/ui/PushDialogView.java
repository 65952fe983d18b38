/*
 * Shows a push message in an AlertDialog that uses this view as its content. show builds the
 * dialog and fills in the title, subtitle and image from the push holder, and setImage loads the
 * picture through Glide into an ImageLoadTarget. The constructor does not set the view fields, so
 * they must be assigned before show is called.
 */
package app.optin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.push.DialogForwardAction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.vallera.branovan.android.client.whitelabel.lib.push.PushStylePayload;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ImageLoadTarget;

import push.PushHolder;

public final class PushDialogView extends FrameLayout {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView imageView;
    public View anchorView;
    public AlertDialog dialog;
    public DialogForwardAction site;

    public PushDialogView(Context context) {
        super(context);
    }

    private void setTitle(String str) {
        this.titleView.setText(str);
    }

    private void setSubtitle(String str) {
        this.subtitleView.setText(str);
    }

    /**
     * Gif URLs load as animated gifs and other URLs as plain drawables; the target receives the
     * URL, the anchor, the parent, the image view and a flag of 0 for a gif or 1 otherwise.
     */
    private void setImage(String url) {
        boolean isGifUrl = AppUtils.isGifUrl(url);
        if (isGifUrl) {
            Context context = getContext();
            View anchor = this.anchorView;
            View parent = (View) getParent();
            ImageView image = this.imageView;
            RequestBuilder request = Glide.with(context).asGif().load(url).apply(new RequestOptions());
            request.into(new ImageLoadTarget(url, anchor, parent, image, 0));
        } else {
            Context context = getContext();
            View anchor = this.anchorView;
            View parent = (View) getParent();
            ImageView image = this.imageView;
            RequestBuilder request = Glide.with(context).asDrawable().load(url).apply(new RequestOptions());
            request.into(new ImageLoadTarget(url, anchor, parent, image, 1));
        }
    }

    public final void show(DialogForwardAction site, PushHolder pushHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // INVISIBLE hides the anchor but keeps its layout space.
        this.anchorView.setVisibility(View.INVISIBLE);
        builder.setView(this);
        AlertDialog alertDialog = builder.create();
        this.site = site;
        this.dialog = alertDialog;
        alertDialog.show();
        // getWindow can return null, so the transparent background, color 0, is applied only when
        // a window exists.
        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // The content is filled in after show, so this view is already inside the dialog when
        // setImage reads getParent.
        setTitle(pushHolder.getTitle());
        setSubtitle(pushHolder.getAlert());
        PushStylePayload pushStylePayload = pushHolder.getStylePayload();
        setImage(pushStylePayload != null ? pushStylePayload.getBigPicture() : null);
    }
}
