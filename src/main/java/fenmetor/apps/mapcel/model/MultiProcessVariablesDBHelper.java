/*
 * Creates and opens a small SQLite database with one name-value table, Variables. When the file is
 * first created, onCreate builds the table and fills it from the default SharedPreferences,
 * copying two stored values into the database. DB_NAME is public so other code can refer to the
 * same file.
 */
package fenmetor.apps.mapcel.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import fenmetor.apps.mapcel.logic.Logger;

public class MultiProcessVariablesDBHelper extends SQLiteOpenHelper {

	private static final String DB_TAG = "MPVARS";
	private static final int DB_VERSION = 1;
	public static final String DB_NAME = "multiprocessvariables_db.s3db";
	private final Context _context;
		
	public MultiProcessVariablesDBHelper( Context context ) {
		
		super( context, DB_NAME, null, DB_VERSION );
		
		// Kept because updateVariables needs it later to reach the default SharedPreferences.
		_context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger.d( DB_TAG, "Creating MultiProcessVariables DB" );
		
		db.execSQL( "CREATE TABLE Variables ( varName TEXT PRIMARY KEY, varValue TEXT )" );
		
		updateVariables( db );
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The version is 1, so this only logs and leaves the schema as it is.
		Logger.d( DB_TAG, "Updating MultiProcessVariables DB" );
	}
	
	private void updateVariables( SQLiteDatabase db ) {
		
		Logger.d( DB_TAG, "Updating variables from SharePreferences" );
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( _context );
		// Missing preferences default to empty strings, so both rows are inserted with a non-null
		// value.
		String loginToken = prefs.getString( "LOGIN_TOKEN", "" );
		String userBaseServer = prefs.getString( "USER_SERVER_BASE", "" );
		
		// Clearing first means the table ends up holding just these two rows.
		db.delete( "Variables", null, null );
		insertVariable( db, "LOGIN_TOKEN", loginToken );
		insertVariable( db, "USER_SERVER_BASE", userBaseServer );
	}
	
	private void insertVariable( SQLiteDatabase db, String name, String value ) {
		
		ContentValues vals = new ContentValues();
		vals.put( "varName", name );
		vals.put( "varValue", value );

		db.insert( "Variables", null, vals );
	}
}
