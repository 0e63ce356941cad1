package fenmetor.apps.mapcel.model;

/**
 * One record of /formsupdated: new external data for a sent capture.
 */
public class FormDataUpdate {
	private int _recordId = 0;
	private String _captureId = "";
	private int _formId = 0;
	private String _data = "";

	/**
	 * Server record id, returned in the confirmation.
	 */
	public int getRecordId() {
		return _recordId;
	}

	public void setRecordId(int recordId) {
		_recordId = recordId;
	}

	/**
	 * Capture number, matched against the stored dsNumber.
	 */
	public String getCaptureId() {
		return _captureId;
	}

	public void setCaptureId(String captureId) {
		_captureId = captureId;
	}

	public int getFormId() {
		return _formId;
	}

	public void setFormId(int formId) {
		_formId = formId;
	}

	public String getData() {
		return _data;
	}

	public void setData(String data) {
		_data = data;
	}
}
