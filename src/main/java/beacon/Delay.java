/*
 * Holds one final millisecond delay value, set once at construction.
 */
package beacon;

public final class Delay {
    public final long delayMs;

    public Delay(long delayMs) {
        this.delayMs = delayMs;
    }
}
