/*
 * Closed float interval from d to e inclusive, with no step and no iteration; equality and hashing
 * treat every empty interval as one value.
 */
package ranges;

public final class FloatRange implements ClosedRange {

    public final float d;
    public final float e;

    public FloatRange(float f, float f2) {
        this.d = f;
        this.e = f2;
    }

    /**
     * Compares two boxed numbers by their float values, e.g. 2 and 2.0 give true because equal
     * ends count as ordered.
     */
    public static boolean d(Comparable comparable, Comparable comparable2) {
        return ((Number) comparable).floatValue() <= ((Number) comparable2).floatValue();
    }

    public final Comparable getEndInclusive() {
        return Float.valueOf(this.e);
    }

    public final Comparable getStart() {
        return Float.valueOf(this.d);
    }

    public final boolean isEmpty() {
        // Written as a negated <= so that a NaN bound, which fails every comparison, makes the
        // range empty.
        return !(this.d <= this.e);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FloatRange) {
            // Any two empty ranges are equal whatever their bounds, e.g. 2..1 equals 5..0.
            if (isEmpty() && ((FloatRange) obj).isEmpty()) {
                return true;
            }
            FloatRange floatRange = (FloatRange) obj;
            if (this.d == floatRange.d && this.e == floatRange.e) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (Float.floatToIntBits(this.d) * 31) + Float.floatToIntBits(this.e);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.d);
        sb.append("..");
        sb.append(this.e);
        return sb.toString();
    }
}
