/*
 * Stand-in for the Google Maps SDK's GoogleMap: keeps the markers and the camera position it is
 * given and shows them as plain text in its SupportMapFragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition camera;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    /** Moves the camera at once; there is no animation to run on a text view. */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    // One line for the camera, then one line per marker: "title (lat, lng)".
    private void show() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append("Camera: ").append(format(camera.target)).append(" zoom ").append(camera.zoom);
        }
        for (MarkerOptions marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("Marker: ").append(marker.getTitle()).append(' ').append(format(marker.getPosition()));
        }
        view.setText(text);
    }

    private static String format(LatLng position) {
        return "(" + position.latitude + ", " + position.longitude + ")";
    }
}
