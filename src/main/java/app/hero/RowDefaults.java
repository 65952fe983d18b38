package app.hero;

/**
 * Shared fallbacks for selection dialogs: text content, with a click on the whole row as the
 * action.
 */
public abstract class RowDefaults {
    public static final DialogType contentType = DialogType.TEXT;
    public static final SelectionMode action = SelectionMode.CLICK_ROW;
}
