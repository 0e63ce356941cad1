/*
 * Integer codes for field activities, 0 through 18, stored in DataHolder's activity fields, where
 * NONE (0) is the default.
 */
package fenmetor.apps.mapcel.model;

public class Activities {
	public final static int NONE = 0;
	public final static int INITIATE_DAY = 1;
	public final static int WORKING = 2;
	public final static int TRANSIT_TO = 3;
	public final static int TRANSACTION = 4;
	public final static int MEAL = 5;
	public final static int PERSONAL = 6;
	public final static int END_DAY = 7;
	public final static int INMEDIATE = 8;
	public final static int RE_INITIATE_WORK = 9;
	
	public final static int MEDIUM = 10;
	
	public final static int CHANGE_WORKING = 11;
	public final static int CHANGE_TRANSIT = 12;
	public final static int CHANGE_TRANSACTION = 13;
	public final static int CHANGE_PERSONAL = 14;
	public final static int CHANGE_MEAL = 15;

	public final static int RE_INITIATE_STREET = 16;
	
	public final static int SLEEP = 17;
	public final static int CHANGE_SLEEP = 18;
}
