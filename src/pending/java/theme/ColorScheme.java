/*
 * Maps each colour-scheme role to a ColorPalette field, so first use of this class runs
 * ColorPalette's static block before any value here is read. Most roles point straight at the
 * palette; onSurface, surface and surfaceBright copy roles declared earlier in this class.
 */
package theme;

public abstract class ColorScheme {
    public static final long background = ColorPalette.lavenderWhite;
    public static final long errorColor = ColorPalette.red;
    public static final long errorContainer = ColorPalette.lightRose;
    public static final long inverseOnSurface = ColorPalette.paleLavender;
    public static final long inversePrimary = ColorPalette.lightPurple;
    public static final long inverseSurface = ColorPalette.charcoal;
    public static final long onBackground = ColorPalette.darkGray;
    public static final long onError = ColorPalette.white;
    public static final long error = ColorPalette.darkRed;
    public static final long onPrimary = ColorPalette.whiteOnPurple;
    public static final long onPrimaryContainer = ColorPalette.deepPurple;
    public static final long onSecondary = ColorPalette.whiteOnIndigo;
    public static final long onSecondaryContainer = ColorPalette.darkIndigo;
    /**
     * Equals onBackground, darkGray; the qualified ColorScheme. name would still compile if this
     * line moved above onBackground but would then read 0, so declaration order must be kept.
     */
    public static final long onSurface = ColorScheme.onBackground;
    public static final long onSurfaceVariant = ColorPalette.slate;
    public static final long onTertiary = ColorPalette.whiteOnMaroon;
    public static final long onTertiaryContainer = ColorPalette.darkMaroon;
    public static final long outline = ColorPalette.gray;
    public static final long outlineVariant = ColorPalette.silverGray;
    public static final long primary = ColorPalette.purple;
    public static final long primaryContainer = ColorPalette.paleLightPurple;
    public static final long scrim = ColorPalette.black;
    public static final long secondary = ColorPalette.mutedPlum;
    public static final long secondaryContainer = ColorPalette.paleMauve;
    /**
     * surface is lavenderWhite through background, and surfaceBright on the next line takes the
     * same value through surface.
     */
    public static final long surface = ColorScheme.background;
    public static final long surfaceBright = ColorScheme.surface;
    public static final long surfaceContainer = ColorPalette.paleLavenderTint;
    public static final long surfaceContainerHigh = ColorPalette.lavenderTint;
    public static final long surfaceContainerHighest = ColorPalette.lightLavender;
    public static final long surfaceContainerLow = ColorPalette.mistLavender;
    /**
     * whiteOnDark is 255,255,255, so the lowest container is plain white.
     */
    public static final long surfaceContainerLowest = ColorPalette.whiteOnDark;
    public static final long surfaceDim = ColorPalette.ashLavender;
    public static final long surfaceVariant = ColorPalette.faintLavender;
    public static final long tertiary = ColorPalette.dustyRose;
    public static final long tertiaryContainer = ColorPalette.blush;
}
