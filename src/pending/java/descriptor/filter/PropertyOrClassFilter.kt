/*
 * Predicate over a0_2 values, with its behaviour chosen by which of two shared instances is used.
 */
package descriptor.filter

import jc.s_2
import lc.a0_2
import wb.O_2

class PropertyOrClassFilter private constructor(private val id: Int) : (a0_2) -> Boolean {

    override fun invoke(type: a0_2): Boolean {
        // Id 0 needs w0().k() to be an O_2 whose k_4() is an s_2, while id 1 accepts either an s_2
        // or an O_2.
        when (id) {
            PROPERTY_OF_CLASS_FILTER.id -> {
                val declaration = type.w0().k()

                return declaration is O_2 && declaration.k_4() is s_2
            }
            else -> {
                val declaration = type.w0().k()

                return declaration is s_2 || declaration is O_2
            }
        }
    }

    companion object {
        val PROPERTY_OF_CLASS_FILTER = PropertyOrClassFilter(0)

        val CLASS_OR_PROPERTY_FILTER = PropertyOrClassFilter(1)
    }
}
