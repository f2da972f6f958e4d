/*
 * Turns a list of venue models into list rows, each showing the venue's name and address. getItem
 * and getCount read the caller's list directly, and getItemId is simply the row position.
 */
package talvilix.app.netjalanjalan.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.LocationFoursquareModel;

/**
 * Adapter for venue rows: name and address. It keeps the caller's list, not a copy.
 */
public class ListLocationdapter extends BaseAdapter {
    List<LocationFoursquareModel> data;
    Context context;

    public ListLocationdapter(Context context, List<LocationFoursquareModel> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row passed in by the list is reused and only inflated when there is none.
        // Both text views are looked up again on every call, and then overwritten with the model
        // at this position.
        View v = view;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
        }
        TextView textViewName = (TextView) v.findViewById(R.id.text_view_name);
        TextView textViewAddress = (TextView) v.findViewById(R.id.text_view_address);

        LocationFoursquareModel model = data.get(position);
        textViewName.setText(model.getName());
        textViewAddress.setText(model.getAddress());
        return v;
    }
}
