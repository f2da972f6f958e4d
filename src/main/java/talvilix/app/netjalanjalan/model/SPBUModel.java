/*
 * Immutable map-cluster item that holds a position plus name, vicinity and icon strings, all set
 * once in the constructor.
 */
package talvilix.app.netjalanjalan.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class SPBUModel implements ClusterItem {
    private final LatLng mPosition;
    public final String mName;
    public final String mVicinity;
    public final String mIcon;

    public SPBUModel(LatLng position, String name, String vicinity, String icon) {
        mPosition = position;
        mName = name;
        mVicinity = vicinity;
        mIcon = icon;
    }

    /**
     * The clustering library reads this value to place the item on the map.
     */
    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
