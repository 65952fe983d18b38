/*
 * Plain holder that copies a displayable's name, second code and second image URL at construction.
 * @Keep stops R8 or ProGuard from removing or renaming the class and its fields.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import androidx.annotation.Keep;

@Keep
class HeroImageUtils$WalletItem {
    public String name;
    public String barcode;
    public String image;

    public HeroImageUtils$WalletItem(Displayable displayable) {
        this.name = displayable.getName();
        this.barcode = displayable.getCode2();
        this.image = displayable.getImageUrl2();
    }
}
