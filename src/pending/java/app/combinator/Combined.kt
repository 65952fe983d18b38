/*
 * Pairs two l values: a fold runs through first and then second, and d holds only when both parts
 * satisfy the predicate. Equality compares both parts in order.
 */
package app.combinator

import a1.d_2
import app.combinator.l
import gb.k_2
import gb.n_2

class Combined(
  @JvmField val first: l,
  @JvmField val second: l
) : l {

  override fun <R> b(initial: R, operation: n_2): R {
    return second.b(first.b(initial, operation), operation)
  }

  override fun c(other: l): l {
    return d_2.b(this, other)
  }

  override fun d(predicate: k_2): Boolean {
    return first.d(predicate) && second.d(predicate)
  }

  override fun equals(other: Any?): Boolean {
    if (other !is Combined)
      return false
    return first == other.first && second == other.second
  }

  override fun hashCode(): Int {
    return first.hashCode() + 31 * second.hashCode()
  }

  /**
   * For example, two Singles a and b fold as "" to "a" to "a, b", printed as "[a, b]".
   */
  override fun toString(): String {
    return "[${b("", JoinFn) as String}]"
  }
}
