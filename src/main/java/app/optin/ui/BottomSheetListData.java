/*
 * Value object for one bottom-sheet list entry holding its text, icon and action; equality covers
 * all three, and the hash also folds in a fixed dismiss term.
 */
package app.optin.ui;

public final class BottomSheetListData {
    public final String text;
    public final OptinIcon icon;
    public final kotlin.jvm.functions.Function0 action;

    public BottomSheetListData(String text, OptinIcon optinIcon, kotlin.jvm.functions.Function0 action) {
        this.text = text;
        this.icon = optinIcon;
        this.action = action;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BottomSheetListData)) {
            return false;
        }
        BottomSheetListData bottomSheetListData = (BottomSheetListData) obj;
        // Icons are compared by reference, while text and action use equals; a null text or action
        // in this object throws NullPointerException here.
        if (!this.text.equals(bottomSheetListData.text) || this.icon != bottomSheetListData.icon || !this.action.equals(bottomSheetListData.action)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.text.hashCode() * 31;
        // Fields fold in 31 at a time as ((text*31 + icon)*31 + action)*31 + 1231, where a null
        // icon adds 0 and 1231 is Boolean.hashCode(true).
        int withIcon = (result + (this.icon == null ? 0 : this.icon.hashCode())) * 31;
        // dismiss is always true
        return (this.action.hashCode() + withIcon) * 31 + Boolean.hashCode(true);
    }

    @Override
    public final String toString() {
        return "BottomSheetListData(text=" + this.text + ", icon=" + this.icon + ", action=" + this.action + ", dismiss=true)";
    }
}
