/*
 * Hero image descriptor whose count label is the current size of the data store list
 * "list.mystuff", recomputed on each call; three entries give "3".
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.model.HeroImage;

public final class MyStuffDescriptor extends HeroImageDescriptor {

    public MyStuffDescriptor(WhiteLabelApplication application, String activateAction, HeroImage heroImage) {
        super(application, activateAction, heroImage);
    }

    @Override
    public final String getCountLabel() {
        final int size = ((WhiteLabelApplication) context).getDataStore().getList("list.mystuff").size();
        return Integer.toString(size);
    }
}
