package app.actions;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.util.List;

import app.pritefen.HeroImageMenuFragment;

/**
 * Mode picks the action: 0 refreshes hero images on resume.
 */
public final class LifecycleHandler implements DefaultLifecycleObserver {
    public final int mode;

    public final Object target;
    public final Object holder;

    public LifecycleHandler(final int mode, final Object target, final Object holder) {
        this.mode = mode;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void onResume(@NonNull final LifecycleOwner owner) {
        switch (mode) {
            case 0:
                // Hands the stored menu image list to the hero fragment, read fresh on each
                // resume.
                final List heroImages = ((WhiteLabelMainActivity)target).application.dataStore.getList("list.menuimages");
                ((HeroImageMenuFragment)holder).updateHeroImages(heroImages);
                break;
            default:
                break;
        }
    }
}
