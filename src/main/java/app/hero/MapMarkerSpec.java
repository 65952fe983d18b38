/*
 * Mutable pair of an integer type and a Displayable, filled in one step by create; neither value
 * is checked.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;

public final class MapMarkerSpec {
    public Displayable data;
    public int type;

    public static MapMarkerSpec create(int type, Displayable data) {
        MapMarkerSpec spec = new MapMarkerSpec();
        spec.type = type;
        spec.data = data;
        return spec;
    }
}
