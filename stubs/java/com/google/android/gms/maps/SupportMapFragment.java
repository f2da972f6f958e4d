/*
 * Stand-in for the Google Maps SDK's SupportMapFragment: a support Fragment whose view is a plain
 * FrameLayout holding a TextView, where its GoogleMap lists the camera position and the markers it
 * is given instead of drawing map tiles.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        TextView text = new TextView(inflater.getContext());
        frame.addView(text);
        map = new GoogleMap(text);

        // Callers that asked before the view existed get the map now.
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(map);
        }
        waiting.clear();
        return frame;
    }

    /**
     * Hands the map to the callback once this fragment's view exists: at once when it already
     * does, else as soon as onCreateView has made it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
