package app.optin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.notification.BeaconNotificationFactory;
import app.push.DialogForwardAction;

import com.vallera.branovan.android.client.whitelabel.lib.push.PushStylePayload;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ImageLoadTarget;
import com.vallera.branovan.android.client.whitelabel.lib.utils.StringUtils;

/**
 * titleView, subtitleView, imageView and anchorView are not set here and must be assigned before
 * show, or show throws NullPointerException.
 */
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

    private void setImage(String url) {
        boolean isGifUrl = StringUtils.isGifUrl(url);
        P2.m_2 executor = w3.f_2.a;
        // GIF and other URLs use different Glide request builders and pass 0 or 1 as the last
        // ImageLoadTarget argument.
        if (isGifUrl) {
            Context context = getContext();
            View anchor = this.anchorView;
            View parent = (View) getParent();
            ImageView image = this.imageView;
            com.bumptech.glide.l request = com.bumptech.glide.b_2.e(context).j().A(url).a(new s3.g_2().n());
            request.y(new ImageLoadTarget(url, anchor, parent, image, 0), null, request, executor);
        } else {
            Context context = getContext();
            View anchor = this.anchorView;
            View parent = (View) getParent();
            ImageView image = this.imageView;
            com.bumptech.glide.l request = com.bumptech.glide.b_2.e(context).c().A(url).a(new s3.g_2().n());
            request.y(new ImageLoadTarget(url, anchor, parent, image, 1), null, request, executor);
        }
    }

    public final void show(DialogForwardAction site, BeaconNotificationFactory beaconNotificationFactory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // 4 is View.INVISIBLE, so the anchor is hidden but keeps its layout space.
        this.anchorView.setVisibility(4);
        builder.setView(this);
        AlertDialog alertDialog = builder.create();
        this.site = site;
        this.dialog = alertDialog;
        // Shown before the title, subtitle and image are filled in; setImage then runs with this
        // view already placed in the dialog, so getParent() is not null.
        alertDialog.show();
        // getWindow() can return null; the background is made transparent, colour 0, only when a
        // window exists.
        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        setTitle(beaconNotificationFactory.title);
        setSubtitle(beaconNotificationFactory.subtitle);
        PushStylePayload pushStylePayload = beaconNotificationFactory.stylePayload;
        // A missing style payload passes null as the image URL.
        setImage(pushStylePayload != null ? pushStylePayload.getBigPicture() : null);
    }
}
