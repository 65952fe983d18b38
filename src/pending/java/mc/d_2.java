/*
 * Exposes k_2's shared m_2 instance b as an interface constant.
 */
package mc;

public interface d_2 {
    m_2 a = k_2.b;
}
