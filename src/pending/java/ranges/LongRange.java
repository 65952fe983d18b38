/*
 * Closed long range from d to e with a fixed step k of 1, iterated through
 * LongProgressionIterator; every empty range is equal to every other and hashes to -1.
 */
package ranges;

import java.util.Iterator;

public final class LongRange implements ClosedRange, Iterable, hb.a_2 {

    public final long d;
    public final long e;
    public final long k;

    public LongRange(long j, long j2) {
        this.d = j;
        if (j < j2) {
            // align the last element to the step of 1
            long j4 = 1;
            // With a step of 1 every remainder mod 1 is 0, so j8 is 0 and the end stays unchanged:
            // LongRange(3, 10) keeps e = 10.
            long j5 = j2 % j4;
            long j6 = j5 < 0 ? j5 + j4 : j5;
            long j7 = j % j4;
            long j8 = (j6 - (j7 < 0 ? j7 + j4 : j7)) % j4;
            j2 -= j8 < 0 ? j8 + j4 : j8;
        }
        this.e = j2;
        this.k = 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LongRange) {
            if (isEmpty() && ((LongRange) obj).isEmpty()) {
                return true;
            }
            LongRange longRange = (LongRange) obj;
            if (this.d != longRange.d) {
                return false;
            }
            if (this.e != longRange.e) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        long j = this.d;
        long j2 = this.e;
        // Folds each long to 32 bits by XORing its high and low halves, then combines them as 31 *
        // start + end; for 1..2 this gives 31 + 2 = 33.
        return (int) ((31 * (j ^ (j >>> 32))) + ((j2 >>> 32) ^ j2));
    }

    public final boolean isEmpty() {
        if (this.d > this.e) {
            return true;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        return new LongProgressionIterator(this.d, this.e, this.k);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.d);
        sb.append("..");
        sb.append(this.e);
        return sb.toString();
    }
}
