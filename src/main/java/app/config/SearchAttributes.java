package app.config;

import com.vallera.branovan.android.client.whitelabel.lib.R;

/**
 * Holds attribute id arrays, built once in the static initializer, used for styled-attribute
 * lookups; searchAttrs and selectorAttrs list the same two attributes in the same order.
 */
public abstract class SearchAttributes {
    public static final int[] searchAttrs;
    public static final int[] tintAttrs;
    public static final int[] selectorAttrs;

    static {
        searchAttrs = new int[]{R.attr.backgroundColorKey, R.attr.textColorKey};
        tintAttrs = new int[]{R.attr.datePickerFieldsMode};
        selectorAttrs = new int[]{R.attr.backgroundColorKey, R.attr.textColorKey};
    }
}
