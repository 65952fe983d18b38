/*
 * Steps the same way as the int iterator but over longs, boxing each value with Long.valueOf; only
 * next exists, with no primitive accessor.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongProgressionIterator implements Iterator, hb.a_2 {

    public final long d;
    public boolean k;
    public long n;
    public final long e;

    public LongProgressionIterator(long j, long j2, long j3) {
        this.d = j3;
        this.e = j2;
        this.k = j3 > 0 ? j <= j2 : j >= j2;
        if (!this.k) {
            j = j2;
        }
        this.n = j;
    }

    @Override
    public final boolean hasNext() {
        return this.k;
    }

    @Override
    public final Object next() {
        long j = this.n;
        // Reaching e returns it once and clears k; a further call finds n still at e with k false
        // and throws NoSuchElementException.
        if (j == this.e) {
            if (!this.k) {
                throw new NoSuchElementException();
            }
            this.k = false;
        } else {
            this.n = this.d + j;
        }
        return Long.valueOf(j);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
