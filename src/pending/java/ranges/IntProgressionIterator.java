/*
 * Walks an int progression toward the last value e by step d; k tells whether a value remains and
 * n holds the next one to return.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator, hb.a_2 {

    public final int d;
    public boolean k;
    public int n;
    public final int e;

    public IntProgressionIterator(int i, int i2, int i3) {
        this.d = i3;
        this.e = i2;
        // A positive step needs first <= last and any other step needs first >= last; an empty
        // progression starts at e with k false.
        this.k = i3 > 0 ? i <= i2 : i >= i2;
        if (!this.k) {
            i = i2;
        }
        this.n = i;
    }

    @Override
    public final boolean hasNext() {
        return this.k;
    }

    public final int nextInt() {
        int i = this.n;
        // The end is found by exact equality with e, so e must be reachable by steps: 1 to 5 by 2
        // returns 1, 3, 5 and then clears k.
        if (i == this.e) {
            if (!this.k) {
                throw new NoSuchElementException();
            }
            this.k = false;
        } else {
            this.n = this.d + i;
        }
        return i;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }
}
