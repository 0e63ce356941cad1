// Stand-in for Play services' LocationRequest (see FusedLocationProviderClient); only the interval
// reaches LocationManager.
package com.google.android.gms.location;

/**
 * Setters store their values without range checks, and unset fields stay 0, unlike Play services'
 * defaults.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long _interval;
    private long _fastestInterval;
    private int _priority;

    public LocationRequest setInterval(long millis) {
        _interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        _fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        _priority = priority;
        return this;
    }

    public long getInterval() {
        return _interval;
    }

    public long getFastestInterval() {
        return _fastestInterval;
    }

    public int getPriority() {
        return _priority;
    }
}
