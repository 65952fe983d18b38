/*
 * Holds three float constants: 0, 1 and 6, the last set in the static block.
 */
package theme;

public abstract class FloatConstants {
    public static final float maximumValue;
    public static final float minimumValue = 0.0f;
    public static final float fullValue = 1.0f;

    static {
        maximumValue = 6.0f;
    }
}
