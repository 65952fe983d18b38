package app.hero

/**
 * Row kinds of the invite list, in the order InviteSectionAdapter picks layouts by: a header, the
 * invite count, then one row per invite (or an empty slot). viewType is the adapter's view type.
 */
enum class InviteItemType(val viewType: Int) {
    HEADER(0),
    INVITE_COUNT(1),
    INVITE(2)
}
