package mc;

import lc.K_2;

/**
 * It has a single abstract method, so a lambda or method reference can implement it.
 */
public interface c_2 {
  /**
   * Compare parts of two objects.
   */
  boolean a(K_2 first, K_2 second);
}
