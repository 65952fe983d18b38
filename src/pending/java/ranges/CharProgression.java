/*
 * Stores the first char d, a last char e computed by k4.f_2.r with step 1, and the step k = 1;
 * iterator hands all three to a new CharProgressionIterator.
 */
package ranges;

import java.util.Iterator;

public abstract class CharProgression implements Iterable, hb.a_2 {

    public final char d;
    public final char e;
    public final int k;

    public CharProgression(char c, char c2) {
        this.d = c;
        int m = k4.f_2.r(c, c2, 1);
        this.e = (char) m;
        this.k = 1;
    }

    @Override
    public final Iterator iterator() {
        return new CharProgressionIterator(this.d, this.e, this.k);
    }
}
