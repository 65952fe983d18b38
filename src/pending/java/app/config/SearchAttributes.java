package app.config;

public abstract class SearchAttributes {
    /**
     * searchAttrs and selectorAttrs hold identical ids but are separate arrays.
     */
    public static final int[] searchAttrs;
    public static final int[] tintAttrs;
    public static final int[] selectorAttrs;

    static {
        searchAttrs = new int[]{2130969808, 2130969809};
        tintAttrs = new int[]{2130969674};
        selectorAttrs = new int[]{2130969808, 2130969809};
    }
}
