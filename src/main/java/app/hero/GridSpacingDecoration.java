/*
 * Item spacing decoration whose mode changes the base spacing: mode 1 drops all bottom spacing,
 * and in every mode only the first item gets top spacing.
 */
package app.hero;

import app.optin.ui.ItemSpacingDecoration;

public final class GridSpacingDecoration extends ItemSpacingDecoration {
    public final int mode;

    public GridSpacingDecoration(final int first, final int second, final int third, final int fourth, final int mode) {
        super(first, second, third, fourth);
        this.mode = mode;
    }

    @Override
    public int getBottomSpacing() {
        switch (this.mode) {
            default:
                return super.getBottomSpacing();
            case 1:
                return 0;
        }
    }

    @Override
    public final int getTopSpacing(final int position) {
        switch (this.mode) {
            default:
                int top;
                // For position 0 the top spacing is the base top value; for position 3 it is 0, so
                // only the list's first item is pushed down.
                if (position == 0) {
                    top = super.top;
                }
                else {
                    top = 0;
                }
                return top;
            case 0:
                return position == 0 ? super.top : 0;
        }
    }
}
