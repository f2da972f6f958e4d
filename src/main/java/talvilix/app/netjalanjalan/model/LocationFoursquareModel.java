/*
 * Plain mutable holder with a getter and a setter for each field; nothing is checked or converted
 * on set.
 */
package talvilix.app.netjalanjalan.model;

/**
 * One venue from a Foursquare search: name, address and coordinates.
 */
public class LocationFoursquareModel {
    String name;
    String address;
    /**
     * Latitude and longitude are 0.0 until set, so an unset venue reads as the point 0,0; the
     * fields have package access, so code in the model package can also read them directly.
     */
    double latitude;
    double longitude;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
