/*
 * Keeps the app's persisted working state: queues of data and form holders to send and resend, the
 * current event and work data, whether the device is inside a building with that building's
 * location and event id, and two long values for change and last sync time. Save serializes the
 * whole object to a private file, and Load reads it back, falling back to a fresh State on any
 * failure. Clone, Save and Load all lock the State class monitor, so none of them runs at the same
 * time as another, even on different instances. Getters hand out the live lists, so callers change
 * the state in place.
 */
package fenmetor.apps.mapcel.model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

public class State implements Serializable {
	/**
	 * A saved file stays readable only while this value and the field layout stay compatible; a
	 * mismatch makes Load log an error and return a fresh State.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<DataHolder> _dataToSend = new ArrayList<DataHolder>();
	private ArrayList<DataHolder> _dataToReSend = new ArrayList<DataHolder>();
	private DataHolder _currentEventData = null;
	private DataHolder _currentWorkData = null;
	private boolean _isInsideBuilding = false;
	private Location _buildingLocation = new Location();
	private String _buildingEventId = "";
	private ArrayList<FormHolder> _formsToSend = new ArrayList<FormHolder>();
	private ArrayList<FormHolder> _formsToReSend = new ArrayList<FormHolder>();
	private long _changeAt = 0;
	private long _lastSyncTime = 0;

	/**
	 * Builds a copy whose four queues and building location hold cloned elements, while the
	 * current event and work data objects are shared with the original rather than cloned. A null
	 * list or list element throws a NullPointerException from the list helpers.
	 */
	public State Clone() {
		synchronized (State.class) {
			State state = new State();

			state.setDataToSend(CloneDataHolderList(this._dataToSend));
			state.setDataToReSend(CloneDataHolderList(this._dataToReSend));

			// Skipping null leaves the new State's own null default in place.
			if (this._currentEventData != null)
				state.setCurrentEventData(this._currentEventData);

			if (this._currentWorkData != null)
				state.setCurrentWorkData(this._currentWorkData);

			state.setInsideBuilding(this._isInsideBuilding);
			state.setBuildingLocation(this._buildingLocation.Clone());
			state.setBuildingEventId(this._buildingEventId);

			state.setFormsToSend(CloneFormHolderList(this._formsToSend));
			state.setFormsToReSend(CloneFormHolderList(this._formsToReSend));

			state.setChangeAt(this._changeAt);
			state.setLastSyncTime(this._lastSyncTime);

			return state;
		}
	}

	/**
	 * Replaces State.bin in the app's private storage with this object's serialized form. Every
	 * referenced DataHolder, FormHolder and Location must be serializable, or writeObject throws.
	 * Failures are only logged, so callers cannot tell whether the write succeeded.
	 */
	public void Save(Context c) {
		synchronized (State.class) {
			ObjectOutputStream objstream = null;

			try {
				FileOutputStream fos = c.openFileOutput("State.bin",
						Context.MODE_PRIVATE);
				objstream = new ObjectOutputStream(fos);
				objstream.writeObject(this);
				objstream.close();
			} catch (Exception e) {
				Logger.AppendLog("Cant write State: " + e.toString());
			} finally {
				if (objstream != null) {
					try {
						objstream.close();
					} catch (Exception e) {
						Logger.AppendLog("Cant close saving State: "
								+ e.toString());
					}
				}
			}
		}
	}

	/**
	 * Returns the State stored by Save, or a new empty State when the file is missing, unreadable
	 * or of an incompatible class. The finally block still runs after the successful return.
	 */
	public static State Load(Context c) {
		synchronized (State.class) {
			ObjectInputStream obin = null;
			FileInputStream fis = null;

			try {
				fis = c.openFileInput("State.bin");
				obin = new ObjectInputStream(fis);
				return (State) obin.readObject();
			} catch (FileNotFoundException fnf) {
				Logger.AppendLog("State not found. Returning new state: "
						+ fnf.toString());
			} catch (Exception e) {
				Logger.AppendLog("Cant read State: " + e.toString());
			} finally {
				// The object stream closes the file under it; without one, the file is closed.
				if (fis != null) {
					try {
						(obin != null ? obin : fis).close();
					} catch (Exception e) {
						Logger.AppendLog("Cant close reading State: "
								+ e.toString());
					}
				}
			}

			// Reached only after a caught exception, since a successful read returns inside the
			// try.
			return new State();
		}
	}

	/**
	 * Clones each element into a new list, so the copy and the source can gain or lose items
	 * independently.
	 */
	private ArrayList<DataHolder> CloneDataHolderList(ArrayList<DataHolder> list) {
		ArrayList<DataHolder> result = new ArrayList<DataHolder>();

		for (DataHolder item : list) {
			result.add(item.Clone());
		}

		return result;
	}

	private ArrayList<FormHolder> CloneFormHolderList(
			ArrayList<FormHolder> list) {
		ArrayList<FormHolder> result = new ArrayList<FormHolder>();

		for (FormHolder item : list) {
			result.add(item.Clone());
		}

		return result;
	}

	public boolean isInsideBuilding() {
		return _isInsideBuilding;
	}

	public void setInsideBuilding(boolean _isInsideBuilding) {
		this._isInsideBuilding = _isInsideBuilding;
	}

	/**
	 * Returns the live list; adding or removing items here changes this State, and the next Save
	 * writes those changes.
	 */
	public ArrayList<DataHolder> getDataToSend() {
		return _dataToSend;
	}

	public void setDataToSend(ArrayList<DataHolder> _dataToSend) {
		this._dataToSend = _dataToSend;
	}

	public ArrayList<DataHolder> getDataToReSend() {
		return _dataToReSend;
	}

	public void setDataToReSend(ArrayList<DataHolder> _dataToReSend) {
		this._dataToReSend = _dataToReSend;
	}

	public DataHolder getCurrentEventData() {
		return _currentEventData;
	}

	public void setCurrentEventData(DataHolder _currentEventData) {
		this._currentEventData = _currentEventData;
	}

	public Location getBuildingLocation() {
		return _buildingLocation;
	}

	public void setBuildingLocation(Location _buildingLocation) {
		this._buildingLocation = _buildingLocation;
	}

	public String getBuildingEventId() {
		return _buildingEventId;
	}

	public void setBuildingEventId(String _buildingEventId) {
		this._buildingEventId = _buildingEventId;
	}

	public ArrayList<FormHolder> getFormsToSend() {
		return _formsToSend;
	}

	public void setFormsToSend(ArrayList<FormHolder> _formsToSend) {
		this._formsToSend = _formsToSend;
	}

	public ArrayList<FormHolder> getFormsToReSend() {
		return _formsToReSend;
	}

	public void setFormsToReSend(ArrayList<FormHolder> _formsToReSend) {
		this._formsToReSend = _formsToReSend;
	}

	public DataHolder getCurrentWorkData() {
		return _currentWorkData;
	}

	public void setCurrentWorkData(DataHolder _currentWorkData) {
		this._currentWorkData = _currentWorkData;
	}

	public long getChangeAt() {
		return _changeAt;
	}

	public void setChangeAt(long _changeAt) {
		this._changeAt = _changeAt;
	}

	public long getLastSyncTime() {
		return _lastSyncTime;
	}

	public void setLastSyncTime(long _lastSyncTime) {
		this._lastSyncTime = _lastSyncTime;
	}
}
