/*
 * Names the MEDIUM and REGULAR weights of fonts.Weight as constants.
 */
package theme;

import fonts.Weight;

public abstract class FontWeights {
    public static final Weight mediumWeight = Weight.MEDIUM;
    public static final Weight regularWeight = Weight.REGULAR;
}
