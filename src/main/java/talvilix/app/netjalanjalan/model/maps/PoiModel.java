/*
 * Immutable map-cluster item for a point of interest, holding position, numeric id, name, address,
 * distance, image and category, all set once in the constructor. getPosition supplies the position
 * to the clustering library.
 */
package talvilix.app.netjalanjalan.model.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class PoiModel implements ClusterItem {
    private final LatLng mPosition;
    public final int mPoiId;
    public final String mName;
    public final String mAddress;
    /**
     * Stored exactly as passed in; no unit or range is checked here.
     */
    public final double mDistance;
    public final String mImage;
    public final String mCategory;

    public PoiModel(LatLng position,int poiId, String name, String address, double distance, String image, String category) {
        mPoiId = poiId;
        mPosition = position;
        mName = name;
        mAddress = address;
        mDistance = distance;
        mImage = image;
        mCategory = category;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
