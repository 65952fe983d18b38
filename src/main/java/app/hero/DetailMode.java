/*
 * Three detail modes, each carrying a fixed integer code of 0, 1 or 2.
 */
package app.hero;

public enum DetailMode {

    BARCODE(0),
    DESCRIPTION(1),
    DETAILS(2);

    public final int code;

    private DetailMode(int id) {
        this.code = id;
    }
}
