/*
 * Final-field link pairing an lc.v_2 value with a following o_2.
 */
package mc;

public final class o_2 {
    public final lc.v_2 a;
    public final o_2 b;

    public o_2(lc.v_2 a, o_2 b) {
        this.a = a;
        this.b = b;
    }
}
