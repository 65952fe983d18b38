/*
 * Int progression whose equals, hashCode and isEmpty look only at the inherited first value d and
 * last value e and ignore the step.
 */
package ranges;

public final class IntRange extends IntProgression implements ClosedRange {

    /**
     * Empty because its first value 1 is greater than its last value 0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // All empty ranges compare equal, e.g. 3..1 equals EMPTY.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) obj;
            if (this.d != intRange.d) {
                return false;
            }
            if (this.e != intRange.e) {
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
        // Empty ranges share the hash -1; otherwise 2..5 hashes to 2 * 31 + 5 = 67.
        return (this.d * 31) + this.e;
    }

    @Override
    public final boolean isEmpty() {
        if (this.d > this.e) {
            return true;
        }
        return false;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.d);
        sb.append("..");
        sb.append(this.e);
        return sb.toString();
    }
}
