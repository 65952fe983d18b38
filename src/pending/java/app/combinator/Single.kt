/*
 * Holds one function value; a fold applies the operation once to this instance, and d tests the
 * predicate on this instance alone.
 */
package app.combinator

import B0.Q_2
import a1.d_2
import app.combinator.j_2
import app.combinator.l
import gb.k_2
import gb.n_2
import gb.o_2

class Single(@JvmField val function: o_2) : Q_2(), j_2 {

  override fun <R> b(initial: R, operation: n_2): R {
    return operation(initial, this) as R
  }

  override fun c(other: l): l {
    return d_2.b(this, other)
  }

  override fun d(predicate: k_2): Boolean {
    return predicate(this) as Boolean
  }
}
