// Stand-in for Play services' LocationResult (see FusedLocationProviderClient): the fixes of one delivery.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> _locations;

    LocationResult(List<Location> locations) {
        _locations = locations;
    }

    public Location getLastLocation() {
        return _locations.isEmpty() ? null : _locations.get(_locations.size() - 1);
    }
}
