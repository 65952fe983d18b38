/*
 * Gives all three spacings the same value, 4, through one local in the static block.
 */
package theme;

public abstract class Spacings {
    public static final float largeSpacing;
    public static final float mediumSpacing;
    public static final float smallSpacing;

    static {
        float f = 4;
        smallSpacing = f;
        mediumSpacing = f;
        largeSpacing = f;
    }
}
