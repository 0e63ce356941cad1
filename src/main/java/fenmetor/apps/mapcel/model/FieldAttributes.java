package fenmetor.apps.mapcel.model;

import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a field's attributes, a JSON object such as
 * {"password":true,"scan":{"capture":true,"all":false,"formats":[{"name":"EAN_13","capture":true}]}}.
 * Missing keys keep the defaults; null, empty or malformed text gives all defaults.
 */
public class FieldAttributes {
	private boolean _password = false;
	private boolean _writeable = true;
	private String _captureURL = "";
	private String _photoSource = "CAMERA";
	private boolean _validateDistance = false;
	private boolean _validateCF = false;
	private ScannableAttribute _scannableAttribute = null;
	private ScanAttribute _scanAttribute = null;

	public FieldAttributes(String attributes) {
		if (attributes == null || attributes.isEmpty())
			return;

		try {
			JSONObject obj = new JSONObject(attributes);

			_password = obj.optBoolean("password", false);
			_writeable = obj.optBoolean("writeable", true);
			_captureURL = obj.optString("captureURL", "");
			_photoSource = obj.optString("photoSource", "CAMERA");
			_validateDistance = obj.optBoolean("validateDistance", false);
			_validateCF = obj.optBoolean("validateCF", false);

			JSONObject scannable = obj.optJSONObject("scannable");

			if (scannable != null) {
				_scannableAttribute = new ScannableAttribute();
				_scannableAttribute._scan = scannable.optString("scan", "");
				_scannableAttribute._required = scannable.optString("required", "");
				_scannableAttribute._all = scannable.optBoolean("all", false);
				_scannableAttribute._formats = readFormats(scannable);
			}

			JSONObject scan = obj.optJSONObject("scan");

			if (scan != null) {
				_scanAttribute = new ScanAttribute();
				_scanAttribute._capture = scan.optBoolean("capture", false);
				_scanAttribute._all = scan.optBoolean("all", false);
				_scanAttribute._formats = readFormats(scan);
			}
		} catch (Exception ex) {
			Logger.e("FIELD_ATTRIBUTES", "Error trying to parse field attributes: " + attributes + " Error: " + ex.getMessage());
		}
	}

	/**
	 * Entries that are not objects are skipped; a format without "capture" is not captured.
	 */
	private static ArrayList<Format> readFormats(JSONObject parent) {
		ArrayList<Format> formats = new ArrayList<>();
		JSONArray array = parent.optJSONArray("formats");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);

				if (item != null) {
					Format format = new Format();
					format._name = item.optString("name", "");
					format._capture = item.optBoolean("capture", false);
					formats.add(format);
				}
			}
		}

		return formats;
	}

	public boolean isPassword() {
		return _password;
	}

	/**
	 * False disables typing into the field.
	 */
	public boolean isWriteable() {
		return _writeable;
	}

	/**
	 * Page that captures the value; "" means none. "[INITIAL]" in it stands for the field value.
	 */
	public String getCaptureURL() {
		return _captureURL;
	}

	/**
	 * "ALL" offers camera or gallery, "GALLERY" the gallery only, anything else the camera.
	 */
	public String getPhotoSource() {
		return _photoSource;
	}

	public boolean isValidateDistance() {
		return _validateDistance;
	}

	public boolean isValidateCF() {
		return _validateCF;
	}

	/**
	 * Null unless the field is a scan list.
	 */
	public ScannableAttribute getScannableAttribute() {
		return _scannableAttribute;
	}

	/**
	 * Null unless the text field reads barcodes.
	 */
	public ScanAttribute getScanAttribute() {
		return _scanAttribute;
	}

	public static class ScannableAttribute {
		private String _scan = "";
		private String _required = "";
		private boolean _all = false;
		private ArrayList<Format> _formats = new ArrayList<>();

		/**
		 * "ANY" lets codes missing from the list be added.
		 */
		public String getScan() {
			return _scan;
		}

		/**
		 * "ALL" needs every item captured, "ANY" at least one; anything else checks nothing.
		 */
		public String getRequired() {
			return _required;
		}

		/**
		 * True lets the scanner read every format, ignoring getFormats.
		 */
		public boolean isAll() {
			return _all;
		}

		public ArrayList<Format> getFormats() {
			return _formats;
		}
	}

	public static class ScanAttribute {
		private boolean _capture = false;
		private boolean _all = false;
		private ArrayList<Format> _formats = new ArrayList<>();

		/**
		 * True gives the text field a barcode button.
		 */
		public boolean capture() {
			return _capture;
		}

		public boolean isAll() {
			return _all;
		}

		public ArrayList<Format> getFormats() {
			return _formats;
		}
	}

	/**
	 * A scanner format name, such as "QR_CODE" or "EAN_13".
	 */
	public static class Format {
		private String _name = "";
		private boolean _capture = false;

		public String getName() {
			return _name;
		}

		public boolean isCapture() {
			return _capture;
		}
	}
}
