/*
 * Holds one captured form as a serializable value: its number, data text, raw data, pictures
 * grouped by field, a Location, and identifiers such as form id, precapture id and ds id. Clone
 * builds a separate copy in which pictures and the location are new objects, and strings and
 * primitives are carried over as they are. The getters for the picture list and the location
 * return the live objects, so a caller that changes them changes this holder.
 */
package fenmetor.apps.mapcel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FormHolder implements Serializable {

	private static final long serialVersionUID = 0L;

	/**
	 * Links one field id to a list of image strings; it is Serializable so it can be serialized
	 * along with its enclosing holder.
	 */
	public static class PictureData implements Serializable {
		
	private static final long serialVersionUID = 0L;

		private int _fieldId = 0;
		private ArrayList<String> _images = new ArrayList<String>();
		
		/**
		 * Copies the field id and adds each image string to the new object's own list, so adding
		 * or removing images on the copy leaves this list untouched.
		 */
		public PictureData Clone() {
			
			PictureData data = new PictureData();
			data.setFieldId(_fieldId);
			
			for(String i: _images) {
				data.getImages().add(i);
			}
			
			return data;
		}
		
		public int getFieldId() {
			return _fieldId;
		}
		public void setFieldId(int fieldId) {
			this._fieldId = fieldId;
		}
		public ArrayList<String> getImages() {
			return _images;
		}
		public void setImages(ArrayList<String> images) {
			this._images = images;
		}
		
	}
	
	private String _number;
	private String _data = "";
	/**
	 * Starts as an empty list rather than null, so Clone and callers can add pictures without a
	 * null check; setPictures can still replace it.
	 */
	private ArrayList<PictureData> _pictures = new ArrayList<PictureData>();
	private Location _location = new Location();
	private String _programVersion = "";
	private boolean _isInsideBuilding = false;
	private int _formId = 0;
	private String _formName = "";
	private String _PDI = null;
	private String _fldRelation = null;
	private String _rawData = "";
	private double _batteryLevel = 0;
	/**
	 * Defaults to -1, unlike the other ids, which start at 0.
	 */
	private long _precaptureId = -1;
	private long _dsId = 0;
	
	public FormHolder Clone() {
		
		FormHolder h = new FormHolder();
		
		h.setNumber(_number);
		h.setData(_data);
		
		// Each picture is cloned rather than shared, so the copy's picture list is independent
		// down to the image lists.
		for(PictureData p: _pictures) {
			h.getPictures().add(p.Clone());
		}
		
		// Requires a non-null location, because Clone is called on it; the copy gets its own
		// Location instance.
		h.setLocation(_location.Clone());
		h.setProgramVersion(_programVersion);
		h.setInsideBuilding(_isInsideBuilding);
		h.setFormId(_formId);
		h.setFormName(_formName);
		h.setPDI(_PDI);
		h.setFldRelation(_fldRelation);
		h.setRawData(_rawData);
		h.setBatteryLevel(_batteryLevel);
		h.setPrecaptureId(_precaptureId);
		h.setDsId(_dsId);
		
		return h;
	}
	
	public String getNumber() {
		return _number;
	}
	public void setNumber(String number) {
		this._number = number;
	}
	public String getData() {
		return _data;
	}
	public void setData(String data) {
		this._data = data;
	}
	public ArrayList<PictureData> getPictures() {
		return _pictures;
	}
	public void setPictures(ArrayList<PictureData> pictures) {
		this._pictures = pictures;
	}
	public Location getLocation() {
		return _location;
	}
	public void setLocation(Location location) {
		this._location = location;
	}

	public String getProgramVersion() {
		return _programVersion;
	}

	/**
	 * Package-private, unlike the other setters, so only code in this package, such as Clone, can
	 * set the version.
	 */
	void setProgramVersion(String programVersion) {
		this._programVersion = programVersion;
	}

	public boolean isInsideBuilding() {
		return _isInsideBuilding;
	}

	public void setInsideBuilding(boolean isInsideBuilding) {
		this._isInsideBuilding = isInsideBuilding;
	}

	public int getFormId() {
		return _formId;
	}

	public void setFormId(int formId) {
		this._formId = formId;
	}

	public String getFormName() {
		return _formName;
	}

	public void setFormName(String formName) {
		this._formName = formName;
	}
	
	public String getPDI() {
		return _PDI;
	}
	
	public void setPDI(String PDI) {
		this._PDI = PDI;
	}

	public String getFldRelation() {
		return _fldRelation;
	}

	public void setFldRelation(String _fldRelation) {
		this._fldRelation = _fldRelation;
	}

	public String getRawData() {
		return _rawData;
	}

	public void setRawData(String rawData) {
		this._rawData = rawData;
	}

	public double getBatteryLevel() {
		return _batteryLevel;
	}

	public void setBatteryLevel(double batteryLevel) {
		this._batteryLevel = batteryLevel;
	}

	public long getPrecaptureId() {
		return _precaptureId;
	}

	public void setPrecaptureId(long precaptureId) {
		this._precaptureId = precaptureId;
	}

	public long getDsId() {
		return _dsId;
	}

	public void setDsId(long dsId) {
		this._dsId = dsId;
	}

}
