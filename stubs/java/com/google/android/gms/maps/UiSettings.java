// Stand-in for the Maps SDK (see GoogleMap): keeps the settings it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean _mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        _mapToolbarEnabled = enabled;
    }
}
