/*
 * Immutable map-cluster item that holds a position plus name, address, vicinity and icon strings.
 * It carries one more field, an address, than the SPBUModel in the parent model package.
 */
package talvilix.app.netjalanjalan.model.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class SPBUModel implements ClusterItem {
    private final LatLng mPosition;
    public final String mName;
    public final String mAddress;
    public final String mVicinity;
    public final String mIcon;

    /**
     * Parameter order is position, name, address, vicinity, icon; name and address are both
     * strings, so swapping them still compiles.
     */
    public SPBUModel(LatLng position, String name, String address, String vicinity, String icon) {
        mPosition = position;
        mAddress = address;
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
