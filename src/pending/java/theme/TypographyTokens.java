/*
 * Builds a type scale of fifteen text styles, large, medium and small for each of display,
 * headline, title, body and label. Each style gets a font face, line height, font size, letter
 * spacing and weight. Sizes come from Utils.sp for doubles and Utils.spFromInt for ints, both
 * returning longs. Fonts and weights are mostly chained, each field copying one assigned earlier,
 * so the static block's order must stay as written: reading a blank final before it is assigned
 * does not compile.
 */
package theme;

import common.Utils;

import fonts.FontFace;
import fonts.FontFaces;
import fonts.Weight;

import units.PackedUnit;

public abstract class TypographyTokens {
    public static final FontFace bodyLargeFont;
    public static final long bodyLargeLineHeight;
    public static final long bodyLargeFontSize;
    public static final long bodyLargeLetterSpacing;
    public static final Weight bodyLargeWeight;
    public static final FontFace bodyMediumFont;
    public static final long bodyMediumLineHeight;
    public static final long bodyMediumFontSize;
    public static final long bodyMediumLetterSpacing;
    public static final Weight bodyMediumWeight;
    public static final FontFace bodySmallFont;
    public static final long bodySmallLineHeight;
    public static final long bodySmallFontSize;
    public static final long bodySmallLetterSpacing;
    public static final Weight bodySmallWeight;
    public static final FontFace displayLargeFont;
    public static final long displayLargeLineHeight;
    public static final long displayLargeFontSize;
    public static final long displayLargeLetterSpacing;
    public static final Weight displayLargeWeight;
    public static final FontFace displayMediumFont;
    public static final long displayMediumLineHeight;
    public static final long displayMediumFontSize;
    public static final long displayMediumLetterSpacing;
    public static final Weight displayMediumWeight;
    public static final FontFace displaySmallFont;
    public static final long displaySmallLineHeight;
    public static final long displaySmallFontSize;
    public static final long displaySmallLetterSpacing;
    public static final Weight displaySmallWeight;
    public static final FontFace headlineLargeFont;
    public static final long headlineLargeLineHeight;
    public static final long headlineLargeFontSize;
    public static final long headlineLargeLetterSpacing;
    public static final Weight headlineLargeWeight;
    public static final FontFace headlineMediumFont;
    public static final long headlineMediumLineHeight;
    public static final long headlineMediumFontSize;
    public static final long headlineMediumLetterSpacing;
    public static final Weight headlineMediumWeight;
    public static final FontFace headlineSmallFont;
    public static final long headlineSmallLineHeight;
    public static final long headlineSmallFontSize;
    public static final long headlineSmallLetterSpacing;
    public static final Weight headlineSmallWeight;
    public static final FontFace labelLargeFont;
    public static final long labelLargeLineHeight;
    public static final long labelLargeFontSize;
    public static final long labelLargeLetterSpacing;
    public static final Weight labelLargeWeight;
    public static final FontFace labelMediumFont;
    public static final long labelMediumLineHeight;
    public static final long labelMediumFontSize;
    public static final long labelMediumLetterSpacing;
    public static final Weight labelMediumWeight;
    public static final FontFace labelSmallFont;
    public static final long labelSmallLineHeight;
    public static final long labelSmallFontSize;
    public static final long labelSmallLetterSpacing;
    public static final Weight labelSmallWeight;
    public static final FontFace titleLargeFont;
    public static final long titleLargeLineHeight;
    public static final long titleLargeFontSize;
    public static final long titleLargeLetterSpacing;
    public static final Weight titleLargeWeight;
    public static final FontFace titleMediumFont;
    public static final long titleMediumLineHeight;
    public static final long titleMediumFontSize;
    public static final long titleMediumLetterSpacing;
    public static final Weight titleMediumWeight;
    public static final FontFace titleSmallFont;
    public static final long titleSmallLineHeight;
    public static final long titleSmallFontSize;
    public static final long titleSmallLetterSpacing;
    public static final Weight titleSmallWeight;

    static {
        Weight regular = FontWeights.regularWeight;
        // Every font field traces back to this one through the chain, so all fifteen styles use
        // FontFaces.DEFAULT.
        bodyLargeFont = FontFaces.DEFAULT;
        bodyLargeLineHeight = Utils.sp(24.0);
        // Body sizes step 16, 14, 12 sp with line heights 24, 20, 16 sp, that is 8, 6 and 4 above
        // each size.
        bodyLargeFontSize = Utils.spFromInt(16);
        // Letter spacings here are plain positive sp values; only displayLarge's is built by
        // negation below.
        bodyLargeLetterSpacing = Utils.sp(0.5);
        // The ten body, display, headline and titleLarge weights all descend from this MEDIUM, so
        // changing it changes them all.
        bodyLargeWeight = FontWeights.mediumWeight;
        bodyMediumFont = bodyLargeFont;
        bodyMediumLineHeight = Utils.sp(20.0);
        bodyMediumFontSize = Utils.spFromInt(14);
        bodyMediumLetterSpacing = Utils.sp(0.2);
        bodyMediumWeight = bodyLargeWeight;
        bodySmallFont = bodyMediumFont;
        bodySmallLineHeight = Utils.sp(16.0);
        bodySmallFontSize = Utils.spFromInt(12);
        bodySmallLetterSpacing = Utils.sp(0.4);
        bodySmallWeight = bodyMediumWeight;
        displayLargeFont = bodySmallFont;
        displayLargeLineHeight = Utils.sp(64.0);
        // Display sizes 57, 45, 36 sp sit under line heights 64, 52, 44 sp, 7 or 8 above each
        // size.
        displayLargeFontSize = Utils.spFromInt(57);
        long spacing = Utils.sp(0.2);
        // The check runs before negating, so an unspecified spacing throws instead of producing a
        // negated value.
        if (Utils.isUnspecified(spacing)) {
            throw new IllegalArgumentException("Cannot perform operation for Unspecified type.");
        }
        // Negated value, keeping the unit type bits
        displayLargeLetterSpacing = Utils.pack(spacing & 0xff00000000L, -PackedUnit.value(spacing));
        displayLargeWeight = bodySmallWeight;
        displayMediumFont = displayLargeFont;
        displayMediumLineHeight = Utils.sp(52.0);
        displayMediumFontSize = Utils.spFromInt(45);
        displayMediumLetterSpacing = Utils.sp(0.0);
        displayMediumWeight = displayLargeWeight;
        displaySmallFont = displayMediumFont;
        displaySmallLineHeight = Utils.sp(44.0);
        displaySmallFontSize = Utils.spFromInt(36);
        displaySmallLetterSpacing = Utils.sp(0.0);
        displaySmallWeight = displayMediumWeight;
        headlineLargeFont = displaySmallFont;
        headlineLargeLineHeight = Utils.sp(40.0);
        // Headline sizes 32, 28, 24 sp each sit 8 sp under their line heights 40, 36, 32.
        headlineLargeFontSize = Utils.spFromInt(32);
        headlineLargeLetterSpacing = Utils.sp(0.0);
        headlineLargeWeight = displaySmallWeight;
        headlineMediumFont = headlineLargeFont;
        headlineMediumLineHeight = Utils.sp(36.0);
        headlineMediumFontSize = Utils.spFromInt(28);
        headlineMediumLetterSpacing = Utils.sp(0.0);
        headlineMediumWeight = headlineLargeWeight;
        headlineSmallFont = headlineMediumFont;
        headlineSmallLineHeight = Utils.sp(32.0);
        headlineSmallFontSize = Utils.spFromInt(24);
        headlineSmallLetterSpacing = Utils.sp(0.0);
        headlineSmallWeight = headlineMediumWeight;
        labelLargeFont = headlineSmallFont;
        labelLargeLineHeight = Utils.sp(20.0);
        // Label sizes 14, 12, 11 sp use line heights 20, 16, 16 and letter spacing 0.1, 0.5, 0.5.
        labelLargeFontSize = Utils.spFromInt(14);
        labelLargeLetterSpacing = Utils.sp(0.1);
        // A second weight chain starts here with REGULAR, covering the three label styles and,
        // through labelSmallWeight, titleMedium and titleSmall.
        labelLargeWeight = FontWeights.regularWeight;
        labelMediumFont = labelLargeFont;
        labelMediumLineHeight = Utils.sp(16.0);
        labelMediumFontSize = Utils.spFromInt(12);
        labelMediumLetterSpacing = Utils.sp(0.5);
        labelMediumWeight = labelLargeWeight;
        labelSmallFont = labelMediumFont;
        labelSmallLineHeight = Utils.sp(16.0);
        labelSmallFontSize = Utils.spFromInt(11);
        labelSmallLetterSpacing = Utils.sp(0.5);
        labelSmallWeight = labelMediumWeight;
        titleLargeFont = labelSmallFont;
        titleLargeLineHeight = Utils.sp(28.0);
        // Title sizes 22, 16, 14 sp with line heights 28, 24, 20 and letter spacing 0, 0.2, 0.1.
        titleLargeFontSize = Utils.spFromInt(22);
        titleLargeLetterSpacing = Utils.sp(0.0);
        // titleLarge takes MEDIUM from the headline chain, while titleMedium below takes REGULAR
        // from the label chain, so the title styles differ in weight.
        titleLargeWeight = headlineSmallWeight;
        titleMediumFont = titleLargeFont;
        titleMediumLineHeight = Utils.sp(24.0);
        titleMediumFontSize = Utils.spFromInt(16);
        titleMediumLetterSpacing = Utils.sp(0.2);
        titleMediumWeight = labelSmallWeight;
        titleSmallFont = titleMediumFont;
        titleSmallLineHeight = Utils.sp(20.0);
        titleSmallFontSize = Utils.spFromInt(14);
        titleSmallLetterSpacing = Utils.sp(0.1);
        titleSmallWeight = titleMediumWeight;
    }
}
