package app.optin.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * View helpers of the hero tiles.
 */
public final class Util {
    private Util() {
    }

    /**
     * What the view shows now, drawn into a bitmap and wrapped as a drawable (circular when asked).
     * Null while the view has no size yet.
     */
    public static RoundedBitmapDrawable drawableFromView(View view, boolean circular) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        drawable.setCircular(circular);
        return drawable;
    }
}
