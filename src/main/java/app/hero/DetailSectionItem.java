/*
 * Pairs a numeric section id with an optional Displayable, and renders the id by name for logging.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;

public final class DetailSectionItem {

    public Displayable displayable;
    /**
     * Ids 1 to 14 have names in toString, and LoyaltyDetailFragment.getItems builds its section
     * list from these ids.
     */
    public int section;

    /**
     * Displayable may be null for sections that need no per-row data; in LoyaltyDetailFragment
     * only id 6 rows carry one.
     */
    public static DetailSectionItem create(int section, Displayable displayable) {
        DetailSectionItem item = new DetailSectionItem();
        item.section = section;
        item.displayable = displayable;
        return item;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("LoyaltyDetailSectionItem section: ");
        String section;
        switch(this.section) {
            case 1:
                section = "BARCODE";
                break;
            case 2:
                section = "STAMPS";
                break;
            case 3:
                section = "MAP";
                break;
            case 4:
                section = "DESCRIPTION";
                break;
            case 5:
                section = "WHERE_SECTION_HEADER";
                break;
            case 6:
                section = "WHERE";
                break;
            case 7:
                section = "SAVE_TO_PAY";
                break;
            case 8:
                section = "MEMBERSHIP_NUMBER";
                break;
            case 9:
                section = "MEMBERSHIP_PHOTO";
                break;
            case 10:
                section = "HEADER_IMAGE";
                break;
            case 11:
                section = "STORED_VALUE";
                break;
            case 12:
                section = "TRANSACTIONS_HEADER";
                break;
            case 13:
                section = "TRANSACTIONS";
                break;
            case 14:
                section = "POINTS";
                break;
            // Ids outside 1 to 14 print as the text null. For example, create(6, d) gives
            // "LoyaltyDetailSectionItem section: WHERE disp: " followed by d, and a null
            // displayable appends null.
            default:
                section = "null";
        }

        stringBuilder.append(section).append(" disp: ").append(this.displayable);
        return stringBuilder.toString();
    }
}
