/*
 * Pairs an identifier with an integer state, comparing both fields for equality and printing the
 * state's name through StateNames.
 */
package app.push

import common.EnumHashing
import support.StateNames

/**
 * This class represents the state of one ID
 */
class IdAndState {
    @JvmField
    var identifier: String? = null

    @JvmField
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is IdAndState) {
            return false
        }
        if (identifier != other.identifier) {
            return false
        }
        return state == other.state
    }

    /**
     * Needs a non-null identifier, since the !! throws NullPointerException, even though equals
     * treats two null identifiers as equal.
     */
    override fun hashCode(): Int {
        val result = identifier!!.hashCode() * 31
        return EnumHashing.hash(state) + result
    }

    override fun toString(): String {
        return "IdAndState(id=" + identifier + ", state=" + StateNames.nameOf(state) + ")"
    }
}
