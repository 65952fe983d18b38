/*
 * Sets border width to FloatConstants.fullValue, 1, and corner sizes 32 and 4.
 */
package theme;

public abstract class ShapeSizes {
    public static final float borderWidth = FloatConstants.fullValue;
    public static final float cornerLarge = 32;
    public static final float cornerSmall = 4;
}
