/*
 * Reads and writes the name-value Variables table in the database that
 * MultiProcessVariablesDBHelper manages. open must be called before get or set, because both use
 * the handle it stores; close releases the helper's connection. get looks up one name, and set
 * inserts a row or replaces an existing one, relying on varName being the primary key.
 */
package fenmetor.apps.mapcel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class MultiProcessVariablesDS {

	// Table Variables.
	private final String[] _columnsVariables = { "varName", "varValue" };
	
	// Database fields.
	private final MultiProcessVariablesDBHelper _dbHelper;
	private SQLiteDatabase _database;
	private final Context _context;
	
	public MultiProcessVariablesDS( Context context ) {
		
		_context = context;
		_dbHelper = new MultiProcessVariablesDBHelper( context );
	}
	
	public void open() {
		
		// On first use this creates the file, which runs the helper's onCreate and fills the table
		// from preferences.
		_database = _dbHelper.getWritableDatabase();
	}
	
	public void close() {
		
		_dbHelper.close();
	}
	
	/**
	 * Returns null when no row has that name; otherwise returns the varValue column, which is
	 * index 1 of the projection.
	 */
	public String get( String varName ) {
		
		String ret = null;
		
		Cursor vars = _database.query( "Variables", _columnsVariables, "varName=?", new String[] { varName }, null, null, null );
		vars.moveToFirst();
		
		// On an empty result moveToFirst leaves the cursor after the last row, and this check
		// detects that case.
		if( !vars.isAfterLast() ) { ret = vars.getString( 1 ); }
		
		vars.close();
		
		return ret;
	}
	
	public void set( String varName, String varValue ) {
		
		// Because varName is the primary key, OR REPLACE overwrites an existing value instead of
		// adding a duplicate row.
		Cursor cursor = _database.rawQuery( "INSERT OR REPLACE INTO Variables ( varName, varValue ) VALUES ( ?, ? )", 
				new String[] { varName, varValue } );

		// rawQuery only prepares the statement; moving the cursor makes it run before the cursor
		// is closed.
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * Collects every row into a map keyed by varName; an empty table gives an empty map.
	 */
	private Map<String, String> getVariables() {
		
		Map<String, String> ret = new HashMap<String, String>();
		
		Cursor variables = _database.query( "Variables", _columnsVariables, null, null, null, null, null );
		variables.moveToFirst();
		
		while( !variables.isAfterLast() ) {
			
			ret.put( variables.getString( 0 ), variables.getString( 1 ) );
			
			variables.moveToNext();
		}
		
		variables.close();

		return ret;
	}
	
	/**
	 * Replaces the whole table with the given map: all rows are deleted first, then one row is
	 * inserted per entry.
	 */
	private void saveVariables( Map<String, String> variables ) {
		
		_database.delete( "Variables", null, null );
		
		for( Map.Entry<String, String> var: variables.entrySet() ) {
			
			ContentValues vals = new ContentValues();
			vals.put( "varName", var.getKey() );
			vals.put( "varValue", var.getValue() );
			_database.insert( "Variables", null, vals );
		}
	}
}
