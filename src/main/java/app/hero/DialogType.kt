package app.hero

/**
 * What a SelectionDialogFragment lists: sites, or plain text values. Stored in its arguments by
 * name ("dialog_type").
 */
enum class DialogType {
    SITE,
    TEXT
}
