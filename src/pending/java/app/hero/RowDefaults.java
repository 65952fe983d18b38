package app.hero;

/**
 * Shared fallbacks for rows: text content, with a click on the whole row as the action.
 */
public abstract class RowDefaults {
    public static final RowContentType contentType = RowContentType.TEXT;
    public static final RowAction action = RowAction.CLICK_ROW;
}
