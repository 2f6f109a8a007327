/*
 * Location listener that wraps each new Location in a LocationFix and hands it to a TaskCallback
 * through forwardResult.
 */
package app.base2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationForwarder implements LocationListener {
    public final TaskCallback callback;

    public LocationForwarder(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location location) {
        LocationFix fix = new LocationFix(location);
        this.callback.forwardResult(fix);
    }

    /**
     * Status, enable and disable callbacks are left empty, so only position updates reach the
     * callback; a provider being switched off produces no signal here.
     */
    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onProviderDisabled(String s) {
    }
}
