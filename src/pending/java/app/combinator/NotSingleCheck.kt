/*
 * Predicate that is true for any item other than a Single.
 */
package app.combinator

import gb.k_2

object NotSingleCheck : k_2 {

  override fun invoke(item: Any?): Any {
    return item !is Single
  }
}
