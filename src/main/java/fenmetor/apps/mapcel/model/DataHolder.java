/*
 * Serializable record of one activity event: activity codes from Activities, free-text transaction
 * fields, a Location, battery level, an inside-building flag and a DataSent row id. Every String
 * field defaults to an empty string rather than null, and each new instance gets a random UUID.
 * Clone builds a copy that has the same id and its own Location, made through Location's own
 * Clone.
 */
package fenmetor.apps.mapcel.model;

import java.io.Serializable;
import java.util.UUID;

public class DataHolder implements Serializable {
	/**
	 * Kept fixed so objects serialized earlier can still be read; changing it breaks
	 * deserialization of stored instances.
	 */
	private static final long serialVersionUID = 0;

	/**
	 * A fresh random UUID for each new object, used to identify the event when it has no database
	 * row yet.
	 */
	private String _id = UUID.randomUUID().toString();
	private int _activity = Activities.NONE;
	private String _code = "";
	private String _comments = "";
	private int _activityAsoc = Activities.NONE;
	private String _status = "";
	private Location _location = new Location();
	private String _transactionNumber = "";
	private String _quantity = "";
	private String _total = "";
	private boolean _isInsideBuilding = false;
	private double _batteryLevel = 0;
	private String _pdiName = "";
	/**
	 * Links to the dsId primary key of the DataSent table; 0 means no row has been assigned.
	 */
	private long _dsId = 0;

	public DataHolder() {
		super();
	}

	/**
	 * The copy keeps the source's id, so it identifies the same event instead of using the new
	 * UUID its constructor generated.
	 */
	public DataHolder Clone() {
		DataHolder src = this, destination = new DataHolder();

		destination.setId(src.getId());
		destination.setActivity(src.getActivity());
		destination.setCode(src.getCode());
		destination.setComments(src.getComments());
		destination.setActivityAsoc(src.getActivityAsoc());
		destination.setStatus(src.getStatus());
		// Location is a mutable object, so it is copied through its Clone rather than shared; the
		// String fields can be shared because they are immutable.
		destination.setLocation(src.getLocation().Clone());
		destination.setTransactionNumber(src.getTransactionNumber());
		destination.setTotal(src.getTotal());
		destination.setQuantity(src.getQuantity());
		destination.setInsideBuilding(src.isInsideBuilding());
		destination.setBatteryLevel(src.getBatteryLevel());
		destination.setPdiName(src.getPdiName());
		destination.setDsId(src.getDsId());

		return destination;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public int getActivity() {
		return _activity;
	}

	public void setActivity(int activity) {
		_activity = activity;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String comments) {
		_comments = comments;
	}

	public int getActivityAsoc() {
		return _activityAsoc;
	}

	public void setActivityAsoc(int activityAsoc) {
		_activityAsoc = activityAsoc;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public Location getLocation() {
		return _location;
	}

	public void setLocation(Location location) {
		_location = location;
	}

	public String getTransactionNumber() {
		return _transactionNumber;
	}

	public void setTransactionNumber(String transactionNumber) {
		_transactionNumber = transactionNumber;
	}

	public String getQuantity() {
		return _quantity;
	}

	public void setQuantity(String quantity) {
		_quantity = quantity;
	}

	public String getTotal() {
		return _total;
	}

	public void setTotal(String total) {
		_total = total;
	}

	public boolean isInsideBuilding() {
		return _isInsideBuilding;
	}

	public void setInsideBuilding(boolean isInsideBuilding) {
		_isInsideBuilding = isInsideBuilding;
	}

	public double getBatteryLevel() {
		return _batteryLevel;
	}

	public void setBatteryLevel(double batteryLevel) {
		_batteryLevel = batteryLevel;
	}

	public String getPdiName() {
		return _pdiName;
	}

	public void setPdiName(String pdiName) {
		_pdiName = pdiName;
	}

	public long getDsId() {
		return _dsId;
	}

	public void setDsId(long id) {
		_dsId = id;
	}

}
