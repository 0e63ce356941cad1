// Stand-in for the Maps SDK (see com.google.android.gms.maps.GoogleMap): a marker the map keeps.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap _map;
    private final LatLng _position;
    private final String _title;
    private final String _snippet;
    private final BitmapDescriptor _icon;
    private boolean _visible = true;
    private Object _tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        _map = map;
        _position = options.position;
        _title = options.title;
        _snippet = options.snippet;
        _icon = options.icon;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }

    public String getSnippet() {
        return _snippet;
    }

    // The stand-in's own (for tests): the hue of the icon it was given, NaN without one.
    public float getIconHue() {
        return _icon != null ? _icon.hue : Float.NaN;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public Object getTag() {
        return _tag;
    }

    public void showInfoWindow() {
        _map.setInfoWindowMarker(this);
    }

    public void hideInfoWindow() {
        if (_map.getInfoWindowMarker() == this) {
            _map.setInfoWindowMarker(null);
        }
    }
}
