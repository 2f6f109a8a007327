/*
 * Holds a platform Location with its longitude and latitude narrowed to float and copied once, at
 * construction.
 */
package app.base2;

import android.location.Location;

public final class LocationFix {
    public final Location location;
    public float longitude = -1;
    public float latitude = -1;

    public LocationFix(Location location) {
        this.location = location;
        this.longitude = (float) location.getLongitude();
        this.latitude = (float) location.getLatitude();
    }
}
