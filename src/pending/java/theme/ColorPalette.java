/*
 * Defines the named colours read by ColorScheme, each the long that Colors.rgb returns for a red,
 * green, blue triple. All fields are blank finals assigned once in the static block, so a new
 * field must be assigned there or the class will not compile. The block runs through tonal
 * families in order: red, neutral, neutral variant, purple, indigo and maroon, each from its
 * darkest stored shade towards white.
 */
package theme;

import graphics.Colors;

public abstract class ColorPalette {
    public static final long ashLavender;
    public static final long black;
    public static final long blush;
    public static final long charcoal;
    public static final long darkGray;
    public static final long darkIndigo;
    public static final long darkMaroon;
    public static final long darkRed;
    public static final long deepPurple;
    public static final long dustyRose;
    public static final long faintLavender;
    public static final long gray;
    public static final long lavenderTint;
    public static final long lavenderWhite;
    public static final long lightLavender;
    public static final long lightPurple;
    public static final long lightRose;
    public static final long mistLavender;
    public static final long mutedPlum;
    public static final long paleLavender;
    public static final long paleLavenderTint;
    public static final long paleLightPurple;
    public static final long paleMauve;
    public static final long purple;
    public static final long red;
    public static final long silverGray;
    public static final long slate;
    public static final long white;
    public static final long whiteOnDark;
    public static final long whiteOnIndigo;
    public static final long whiteOnMaroon;
    public static final long whiteOnPurple;

    static {
        Colors.rgb(0, 0, 0);
        Colors.rgb(0, 0, 0);
        // In the red family darkRed 65,14,11 is the darkest stored shade, red 179,38,30 the middle
        // and lightRose 249,222,220 near the top.
        darkRed = Colors.rgb(65, 14, 11);
        // white, whiteOnDark, whiteOnPurple, whiteOnIndigo and whiteOnMaroon all hold 255,255,255
        // as separate fields, so editing one leaves the others unchanged.
        white = Colors.rgb(255, 255, 255);
        Colors.rgb(96, 20, 16);
        Colors.rgb(140, 29, 24);
        red = Colors.rgb(179, 38, 30);
        Colors.rgb(220, 54, 46);
        Colors.rgb(228, 105, 98);
        Colors.rgb(236, 146, 142);
        Colors.rgb(242, 184, 181);
        lightRose = Colors.rgb(249, 222, 220);
        Colors.rgb(252, 238, 238);
        Colors.rgb(255, 251, 249);
        black = Colors.rgb(0, 0, 0);
        // darkGray 29,27,32 and charcoal 50,47,53 are the dark neutrals; ColorScheme uses them for
        // onBackground and inverseSurface.
        darkGray = Colors.rgb(29, 27, 32);
        whiteOnDark = Colors.rgb(255, 255, 255);
        Colors.rgb(33, 31, 38);
        Colors.rgb(43, 41, 48);
        charcoal = Colors.rgb(50, 47, 53);
        Colors.rgb(54, 52, 59);
        Colors.rgb(59, 56, 62);
        Colors.rgb(72, 70, 76);
        Colors.rgb(15, 13, 19);
        Colors.rgb(96, 93, 100);
        Colors.rgb(121, 118, 125);
        Colors.rgb(20, 18, 24);
        Colors.rgb(147, 143, 150);
        Colors.rgb(174, 169, 177);
        Colors.rgb(202, 197, 205);
        // From ashLavender 222,216,225 to lavenderWhite 254,247,255 no channel ever drops from one
        // stored shade to the next; ColorScheme uses this run for its surface roles.
        ashLavender = Colors.rgb(222, 216, 225);
        lightLavender = Colors.rgb(230, 224, 233);
        lavenderTint = Colors.rgb(236, 230, 240);
        paleLavenderTint = Colors.rgb(243, 237, 247);
        paleLavender = Colors.rgb(245, 239, 247);
        mistLavender = Colors.rgb(247, 242, 250);
        lavenderWhite = Colors.rgb(254, 247, 255);
        Colors.rgb(255, 251, 255);
        Colors.rgb(0, 0, 0);
        Colors.rgb(29, 26, 34);
        Colors.rgb(255, 255, 255);
        Colors.rgb(50, 47, 55);
        // slate, gray and silverGray step up through the neutral-variant run and back
        // onSurfaceVariant, outline and outlineVariant.
        slate = Colors.rgb(73, 69, 79);
        Colors.rgb(96, 93, 102);
        gray = Colors.rgb(121, 116, 126);
        Colors.rgb(147, 143, 153);
        Colors.rgb(174, 169, 180);
        silverGray = Colors.rgb(202, 196, 208);
        faintLavender = Colors.rgb(231, 224, 236);
        Colors.rgb(245, 238, 250);
        Colors.rgb(255, 251, 254);
        Colors.rgb(0, 0, 0);
        deepPurple = Colors.rgb(33, 0, 93);
        whiteOnPurple = Colors.rgb(255, 255, 255);
        Colors.rgb(56, 30, 114);
        Colors.rgb(79, 55, 139);
        // purple 103,80,164 is the primary shade, between deepPurple 33,0,93 and the lighter
        // lightPurple and paleLightPurple.
        purple = Colors.rgb(103, 80, 164);
        Colors.rgb(127, 103, 190);
        Colors.rgb(154, 130, 219);
        Colors.rgb(182, 157, 248);
        lightPurple = Colors.rgb(208, 188, 255);
        paleLightPurple = Colors.rgb(234, 221, 255);
        Colors.rgb(246, 237, 255);
        Colors.rgb(255, 251, 254);
        Colors.rgb(0, 0, 0);
        darkIndigo = Colors.rgb(29, 25, 43);
        whiteOnIndigo = Colors.rgb(255, 255, 255);
        Colors.rgb(51, 45, 65);
        Colors.rgb(74, 68, 88);
        // mutedPlum and paleMauve sit in the indigo run that starts at darkIndigo 29,25,43.
        mutedPlum = Colors.rgb(98, 91, 113);
        Colors.rgb(122, 114, 137);
        Colors.rgb(149, 141, 165);
        Colors.rgb(176, 167, 192);
        Colors.rgb(204, 194, 220);
        paleMauve = Colors.rgb(232, 222, 248);
        Colors.rgb(246, 237, 255);
        Colors.rgb(255, 251, 254);
        Colors.rgb(0, 0, 0);
        darkMaroon = Colors.rgb(49, 17, 29);
        whiteOnMaroon = Colors.rgb(255, 255, 255);
        Colors.rgb(73, 37, 50);
        Colors.rgb(99, 59, 72);
        // dustyRose 125,82,96 and blush 255,216,228 come from the last run, which starts at
        // darkMaroon 49,17,29.
        dustyRose = Colors.rgb(125, 82, 96);
        Colors.rgb(152, 105, 119);
        Colors.rgb(181, 131, 146);
        Colors.rgb(210, 157, 172);
        Colors.rgb(239, 184, 200);
        blush = Colors.rgb(255, 216, 228);
        Colors.rgb(255, 236, 241);
        Colors.rgb(255, 251, 250);
        Colors.rgb(255, 255, 255);
    }
}
