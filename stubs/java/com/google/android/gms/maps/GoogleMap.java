// Stand-in for the Maps SDK's GoogleMap: the real one needs Play services and a renderer. This one
// draws nothing; it keeps the markers, camera, my-location flag and listeners it is given.
// getMarkers, clickMarker and setInfoWindowMarker/getInfoWindowMarker are the stand-in's own (for
// Marker and for tests); clickMarker does what a tap on a marker does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    private final List<Marker> _markers = new ArrayList<>();
    private final UiSettings _uiSettings = new UiSettings();
    private LatLng _target = new LatLng(0, 0);
    private float _zoom;
    private boolean _myLocationEnabled;
    private Marker _infoWindowMarker;
    private OnInfoWindowCloseListener _onInfoWindowCloseListener;
    private OnMarkerClickListener _onMarkerClickListener;

    GoogleMap() {
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        _myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return _myLocationEnabled;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        _onInfoWindowCloseListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        _markers.add(marker);
        return marker;
    }

    public void clear() {
        _markers.clear();
        _infoWindowMarker = null;
    }

    public CameraPosition getCameraPosition() {
        return CameraPosition.fromLatLngZoom(_target, _zoom);
    }

    public void moveCamera(CameraUpdate update) {
        _target = update.target;
        if (!Float.isNaN(update.zoom)) {
            _zoom = update.zoom;
        }
    }

    // Moves at once; the callback, if any, hears the end.
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(_markers);
    }

    // A tap: an open info window of another marker closes, then the listener; unless it consumes
    // the tap, the camera centres the marker and its info window opens.
    public void clickMarker(Marker marker) {
        if (!_markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        if (_infoWindowMarker != marker) {
            setInfoWindowMarker(null);
        }
        if (_onMarkerClickListener != null && _onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        _target = marker.getPosition();
        setInfoWindowMarker(marker);
    }

    // At most one info window is open; null closes it. Closing tells the close listener.
    public void setInfoWindowMarker(Marker marker) {
        if (marker != null && !_markers.contains(marker)) {
            return;
        }
        Marker closed = _infoWindowMarker;
        _infoWindowMarker = marker;
        if (closed != null && closed != marker && _onInfoWindowCloseListener != null) {
            _onInfoWindowCloseListener.onInfoWindowClose(closed);
        }
    }

    public Marker getInfoWindowMarker() {
        return _infoWindowMarker;
    }
}
