package push

/** Where a PushHolder came from. */
enum class PushSource {
    PUSH_MESSAGE,
    BEACON,
}
