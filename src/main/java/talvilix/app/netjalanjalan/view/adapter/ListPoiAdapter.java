/*
 * Fills rows of the item_pom_bensin layout from a list of PoiModel entries, and each row shows an
 * icon, a name, an address and a distance. The icon has two sources. When mImage is "1", it is a
 * bundled drawable picked by mCategory. Otherwise it is a network image that NetworkImageView
 * fetches with the ImageLoader taken from ApplicationMain's instance. The distance string is
 * parsed as a number and shown with two decimals and a " KM" suffix.
 */
package talvilix.app.netjalanjalan.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.custom.RobotoRegular;
import talvilix.app.netjalanjalan.custom.RobotoRegularBold;
import talvilix.app.netjalanjalan.model.maps.PoiModel;
import talvilix.app.netjalanjalan.view.ApplicationMain;

public class ListPoiAdapter extends BaseAdapter {
    List<PoiModel> data;
    Context context;

    public ListPoiAdapter(Context context, List<PoiModel> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.item_pom_bensin, null);
        final NetworkImageView imageViewPoi = (NetworkImageView) v.findViewById(R.id.image_view_poi_item);
        final RobotoRegularBold title = (RobotoRegularBold) v.findViewById(R.id.title);
        final RobotoRegular address = (RobotoRegular) v.findViewById(R.id.text_view_address);
        final RobotoRegular distance = (RobotoRegular) v.findViewById(R.id.text_view_distance);
        PoiModel poiModel = data.get(position);
        // The loader is taken from the application singleton on each call and is passed to
        // setImageUrl in the network branch only.
        ImageLoader imageLoader = ApplicationMain.getInstance().getImageLoader();
        // mImage is compared by calling equals on it, so it must not be null. mCategory is read
        // only in this branch.
        if (poiModel.mImage.equals("1")) {
            if (poiModel.mCategory.equals("1")) {
                // The default resource is set as well because NetworkImageView falls back to its
                // default image when it lays out with no URL, and that keeps this icon in place.
                imageViewPoi.setImageResource(R.drawable.ic_pombensin_list);
                imageViewPoi.setDefaultImageResId(R.drawable.ic_pombensin_list);

            } else if (poiModel.mCategory.equals("2")) {
                imageViewPoi.setImageResource(R.drawable.ic_bengkel_list);
                imageViewPoi.setDefaultImageResId(R.drawable.ic_bengkel_list);
            } else if (poiModel.mCategory.equals("4")) {
                imageViewPoi.setImageResource(R.drawable.ic_posko_list);
                imageViewPoi.setDefaultImageResId(R.drawable.ic_posko_list);
            } else if (poiModel.mCategory.equals("3")) {
                // A category other than "1" to "4" sets no image, and since each row is newly
                // inflated, the icon stays as the layout defines it.
                imageViewPoi.setImageResource(R.drawable.ic_atm_list);
                imageViewPoi.setDefaultImageResId(R.drawable.ic_atm_list);
            }
        } else {
            // The request URL is the image endpoint with mImage as the id and a fixed height and
            // width of 50. For example, mImage "77" asks for image 77 at those dimensions.
            imageViewPoi.setImageUrl("http://api.travel-app.example/api/img/get?id=" + poiModel.mImage + "&height=50&width=50",
                    imageLoader);
        }
        title.setText(poiModel.mName);
        address.setText(poiModel.mAddress);
        // Double.valueOf parses mDistance, so "3.456" becomes "3.46 KM". A value that is not
        // numeric throws NumberFormatException, and the default locale decides the decimal
        // separator.
        distance.setText(String.format("%.2f", Double.valueOf(poiModel.mDistance)) + " KM");
        return v;
    }
}
