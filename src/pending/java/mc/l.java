/*
 * Extends d_2 and adds a constant referring to k_2's shared instance a.
 */
package mc;

public interface l extends d_2 {
    k_2 b = k_2.a;
}
