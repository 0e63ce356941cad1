/*
 * Stores one position fix as a serializable value: time, latitude, longitude, HDOP, satellite
 * count, provider, a last-position flag and an obtainedAt time. Clone copies every field into a
 * new instance, and toString renders a one-line summary for reading.
 */
package fenmetor.apps.mapcel.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class Location implements Serializable {

	private static final long serialVersionUID = 0L;
	
	private long _time = 0;
	private double _latitude = 0;
	private double _longitude = 0;
	private double _HDOP = 0;
	private boolean _isLastPosition = false;
	private int _satellites = 0;
	private long _obtainedAt = 0;
	private String _provider = "";
	
	/**
	 * All fields are primitives or a string, so this field-by-field copy fully detaches the clone
	 * from the source.
	 */
	public Location Clone() {
		
		Location l = new Location();
		l.setTime(_time);
		l.setLatitude(_latitude);
		l.setLongitude(_longitude);
		l.setHDOP(_HDOP);
		l.setLastPosition(_isLastPosition);
		l.setSatellites(_satellites);
		l.setObtainedAt(_obtainedAt);
		l.setProvider(_provider);
		
		return l;
	}
	
	@Override
	public String toString() {
		
		// Both times are read as epoch milliseconds by java.util.Date; a zero value formats as the
		// epoch start in the device's default time zone.
		java.util.Date d = new java.util.Date( getTime() ); 
		java.util.Date obtainedAt = new java.util.Date( getObtainedAt() ); 
		// Locale.US keeps the digits stable whatever the device locale; the quoted slashes, space
		// and colons are literal separators.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss", java.util.Locale.US );
		
		// HDOP is printed under the ACCU label, and %f prints six decimals, so a latitude of 19.5
		// appears as 19.500000.
		return String.format( java.util.Locale.US, "PROVIDER: %s LAT: %f LON: %f DATE: %s ACCU: %f AT: %s", 
				getProvider(), getLatitude(), getLongitude(), sdf.format( d ), getHDOP(), sdf.format( obtainedAt ) );
	}

	public long getTime() {
		return _time;
	}

	public void setTime(long time) {
		this._time = time;
	}

	public double getLatitude() {
		return _latitude;
	}

	public void setLatitude(double latitude) {
		this._latitude = latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setLongitude(double longitude) {
		this._longitude = longitude;
	}

	public double getHDOP() {
		return _HDOP;
	}

	public void setHDOP(double hDOP) {
		this._HDOP = hDOP;
	}

	public boolean isLastPosition() {
		return _isLastPosition;
	}

	public void setLastPosition(boolean isLastPosition) {
		this._isLastPosition = isLastPosition;
	}

	public int getSatellites() {
		return _satellites;
	}

	public void setSatellites(int satellites) {
		this._satellites = satellites;
	}

	public long getObtainedAt() {
		return _obtainedAt;
	}

	public void setObtainedAt(long obtainedAt) {
		this._obtainedAt = obtainedAt;
	}

	public String getProvider() {
		return _provider;
	}

	public void setProvider(String provider) {
		this._provider = provider;
	}

}
