package push

/**
 * Push actions the SDK applies itself (the offer or stamp card is added and the wallet synced);
 * matched by name, ignoring case, against the push's "action" extra.
 */
enum class PushAction {
    NEW_OFFER,
    NEW_STAMPCARD,
}
