/*
 * Holds a version code and name for the current app and for an update, each starting at 0 and an
 * empty string until set.
 */
package fenmetor.apps.mapcel.model;

public class UpdateInfo {
	private int _currentCode = 0;
	private String _currentName = "";
	private int _updateCode = 0;
	private String _updateName = "";

	public int getCurrentCode() {
		return _currentCode;
	}

	public void setCurrentCode(int _currentVersionCode) {
		this._currentCode = _currentVersionCode;
	}

	public String getCurrentName() {
		return _currentName;
	}

	public void setCurrentName(String _currentVersionName) {
		this._currentName = _currentVersionName;
	}

	/**
	 * No comparison happens here; this returns the stored value, 0 if never set.
	 */
	public int getUpdateCode() {
		return _updateCode;
	}

	public void setUpdateCode(int _remoteVersionCode) {

		this._updateCode = _remoteVersionCode;
	}

	public String getUpdateName() {
		return _updateName;
	}

	public void setUpdateName(String _remoteName) {
		this._updateName = _remoteName;
	}
}
