/*
 * Folding step that appends each item, comma-separated, with no leading separator.
 */
package app.combinator

import app.combinator.j_2
import gb.n_2

object JoinFn : n_2 {

  override fun invoke(string: Any?, item: Any?): Any? {
    string as String
    item as j_2
    return if (string.isEmpty()) item.toString() else "$string, $item"
  }
}
