package com.vallera.branovan.android.client.whitelabel.lib.ui.activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.pritefen.HeroImageMenuFragment;

import java.util.List;

/**
 * Observer that fills the bottom menu from config key "list.menuimages". Only onResume does work (the
 * menu's view exists by then); every other callback is a no-op.
 */
class WhiteLabelMainActivity$4 implements DefaultLifecycleObserver {
    public final WhiteLabelMainActivity activity;
    public final HeroImageMenuFragment navigator;

    public WhiteLabelMainActivity$4(WhiteLabelMainActivity activity, HeroImageMenuFragment navigator) {
        this.activity = activity;
        this.navigator = navigator;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        List menuImages = this.activity.application.dataStore.getList("list.menuimages");
        this.navigator.updateHeroImages(menuImages);
    }

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onStart(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {}
}
