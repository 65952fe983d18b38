/*
 * Holds one shared k_2 and one shared m_2, both created at class initialization.
 */
package mc;

public final class k_2 {
    public static final k_2 a = new k_2();
    public static final m_2 b = new m_2();
}
