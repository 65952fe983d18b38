/*
 * Casts its three arguments. If changed masked with 0b10001 equals 0b10000 and composer.z() is
 * true, it calls composer.N(); otherwise it calls ua.k_2.a.
 */
package app.optin.ui

object ComposableItemLambda : gb.o_2 {
  override fun a(p1: Any, p2: Any, p3: Any): Any = (p1 as F.c_2).let { container ->
    (p2 as Q.p_2).let { composer ->
      (p3 as Int).let { changed ->
        if (changed and 0b10001 == 0b10000 && composer.z())
          composer.N()
        else ua.k_2.a(
          composer, androidx.compose.foundation.layout.b_2.b(c0.i_2.a, 32))
        Unit
      }
    }
  }
}
