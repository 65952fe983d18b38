/*
 * Star ratings from one to five. Jackson writes each rating as the bare number through asInt and
 * reads it back through valueOfSafeNull.
 */
package com.vallera.branovan.android.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonCreator;

public enum Rating {
    RATING_1(1),
    RATING_2(2),
    RATING_3(3),
    RATING_4(4),
    RATING_5(5);
    
    private final int rating;

    private Rating(int i) {
        this.rating = i;
    }

    /**
     * Out-of-range numbers become null instead of failing, so a JSON rating of 0 or 7 deserializes
     * to null, while 3 gives RATING_3.
     */
    @JsonCreator
    public static Rating valueOfSafeNull(int i) {
        try {
            return valueOf(i);
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    @JsonValue
    public int asInt() {
        return this.rating;
    }

    /**
     * Strict lookup: the range check throws IllegalArgumentException for any value outside 1 to 5.
     */
    public static Rating valueOf(int i) {
        if (i < 1 || i > 5) {
            throw new IllegalArgumentException("Rating values must be between 1 and 5");
        } else if (i == 1) {
            return RATING_1;
        } else {
            if (i == 2) {
                return RATING_2;
            }
            if (i == 3) {
                return RATING_3;
            }
            if (i == 4) {
                return RATING_4;
            }
            if (i != 5) {
                return null;
            }
            return RATING_5;
        }
    }
}
