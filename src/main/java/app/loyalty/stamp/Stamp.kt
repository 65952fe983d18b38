/*
 * Holds one stamp cell's data; pending is declared in the body, so equals, hashCode, copy and
 * toString ignore it.
 */
package app.loyalty.stamp

/**
 * Stamp grid item
 */
data class Stamp(val text: String,
                 val imageUrl: String?,
                 val isCollected: Boolean,
                 val isAutoTrigger: Boolean,
                 val pointValue: Int,
                 val tierName: String?) {

    var pending: Boolean = false
}
