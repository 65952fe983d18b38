/*
 * Three form states: a new entry, an edit, or a required update.
 */
package app.hero;

public enum FormMode {
    NEW,
    EDIT,
    UPDATE_REQUIRED
}
