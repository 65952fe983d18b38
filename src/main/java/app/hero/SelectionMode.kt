package app.hero

/**
 * How a SelectionDialogFragment reports a choice: CLICK_ROW posts the result as soon as a row is
 * chosen; SELECT_ROW waits for the primary button. Stored in its arguments by name
 * ("dialog_selection_mode").
 */
enum class SelectionMode {
    CLICK_ROW,
    SELECT_ROW
}
