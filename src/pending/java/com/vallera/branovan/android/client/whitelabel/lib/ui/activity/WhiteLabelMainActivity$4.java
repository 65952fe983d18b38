package com.vallera.branovan.android.client.whitelabel.lib.ui.activity;

import androidx.lifecycle.u_2;

import java.util.List;

/**
 * Observer that fills the bottom menu from config key "list.menuimages". Only a() does work; every
 * other callback is a no-op.
 */
class WhiteLabelMainActivity$4 implements androidx.lifecycle.e_2 {
    public final WhiteLabelMainActivity activity;
    public final bottommenu.BottomMenu navigator;

    public WhiteLabelMainActivity$4(WhiteLabelMainActivity activity, bottommenu.BottomMenu navigator) {
        this.activity = activity;
        this.navigator = navigator;
    }

    @Override
    public final void a(u_2 owner) {
        List menuImages = this.activity.application.config.getList("list.menuimages");
        this.navigator.setItems(menuImages);
    }

    @Override
    public final void b(u_2 owner) {}

    @Override
    public final void d(u_2 owner) {}

    @Override
    public final void onDestroy(u_2 owner) {}

    @Override
    public final void onStart(u_2 owner) {}

    @Override
    public final void onStop(u_2 owner) {}
}
