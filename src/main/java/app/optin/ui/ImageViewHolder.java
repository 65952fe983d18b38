/*
 * Holds a hero picture tile: a container layout and an aspect-ratio image view, both looked up
 * once in the constructor.
 */
package app.optin.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;

public final class ImageViewHolder extends BaseViewHolder {

    public final ViewGroup layout;
    public final AspectRatioPointedImageView view;

    public ImageViewHolder(View itemView) {
        super(itemView);
        this.layout = (ViewGroup) itemView.findViewById(2131362226);
        this.view = (AspectRatioPointedImageView) itemView.findViewById(2131362227);
    }

    /**
     * After 250 ms, takes the view's current drawable, computes its average colour and passes it
     * to setApplyFilter with false. Calling again within that window queues a second run; both
     * execute.
     */
    public final void applySettingsToImage() {
        // Runs after the image has had time to load.
        view.postDelayed(() -> {
            RoundedBitmapDrawable drawable = Util.drawableFromView(view, false);
            view.setApplyFilter(false, UtilExtKt.getAverageColor(drawable));
        }, 250L);
    }
}
