/*
 * Keeps a local SQLite copy of categories, points of interest (PDIs) with their contacts and
 * phones, per-category processed flags and recent location updates, and rebuilds object trees from
 * it. Callers run open() first, which fills the shared _database handle every other method uses,
 * and close() when done. Writes break an object into one row per object across linked tables.
 * Reads join those tables into flat rows, and the private getCategories and getPdis loops regroup
 * the rows by watching for a change of id in the leading columns. Processed flags sit in their own
 * table keyed by category and PDI, and setProcessed and purgeProcessed keep a derived summary row
 * up to date.
 */
package fenmetor.apps.mapcel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

/**
 * The nested record classes are static, so they can be built, filled and passed around without an
 * instance of this data source.
 */
public class PointOfInterestDS
{
	/**
	 * Every handle this class uses comes from this helper through open(), and close() closes
	 * through it.
	 */
	private final PointOfInterestDBHelper _dbHelper;
	/**
	 * Null until open() runs, so any query or write before open() throws NullPointerException;
	 * close() does not clear this reference, so open() must run again before reuse.
	 */
	private SQLiteDatabase _database;

	/**
	 * insert(Category) reads these by position: 0 is the id, 1 the name, 2 the code.
	 */
	private final String[] _columnsCategories = { "catId", "catName", "catCode" };
	/**
	 * Position 0 is the owning category, 1 the PDI id and 2 the index that getPdisByCategory sorts
	 * by.
	 */
	private final String[] _columnsCategoriesPdis =
		{ "ordCatId", "ordPDI", "ordIndex" };
	/**
	 * Entry i receives the i-th getter in insert(PDI) and must match the first 49 names of
	 * _allColumnsPdis, because readPdi reads the same fields back by positions 0 to 48.
	 */
	private final String[] _columnsPdis = { "pdiId", "pdiClave", "pdiNombre",
		"pdiEmail", "pdiURL", "pdiLastTrans", "pdiLastQuantity", "pdiLastTotal",
		"pdiSaldo", "pdiLatitude", "pdiLongitude", "pdiCalle", "pdiNumero",
		"pdiInterior", "pdiCruce1", "pdiCruce2", "pdiColonia", "pdiCP",
		"pdiLocalidad", "pdiMunicipio", "pdiEstado", "pdiLocalidadCode",
		"pdiAddressComments", "pdiDirExactitud", "pdiComments", "pdiA1",
		"pdiA2", "pdiA3", "pdiA4", "pdiA5", "pdiAreaInteres", "pdiReferido",
		"pdiProspOtrs", "pdiDescription", "pdiAsignado", "pdiEmailSuperv",
		"pdiVisDistMax", "pdiVisPermProm", "pdiStatusDate", "pdiLastVisited",
		"pdiF1", "pdiF2", "pdiF3", "pdiF4", "pdiVtsTerrId", "pdiVtsPorcProbVta",
		"pdiVtaAcumAnual", "pdiVtaAcumMultiAnual", "pdiStatus" };
	/**
	 * conPdiId ties each contact row to its PDI; the remaining names follow the order used in
	 * insert(PDI).
	 */
	private final String[] _columnsContacts = { "conPdiId", "conId", "conName",
		"conPosition", "conAsistName", "conAsisMsg", "conDepartment", "conSupervisor",
		"conComments", "conEmail" };
	/**
	 * telConId holds the contact's id, not the PDI's, so phones are reached only through the
	 * Contacts join.
	 */
	private final String[] _columnsPhones =
		{ "telConId", "telId", "telType", "telLada", "telNumber" };

	/**
	 * Select list for every category query, read purely by position: 0 to 2 feed readCategory, 4
	 * and 5 the PDI id and index, 6 the processed flag; position 3 repeats the category id and is
	 * not read.
	 */
	private final String _allColumnsCat =
		"catId, catName, catCode, ordCatId, ordPDI, ordIndex, proProcessed";
	/**
	 * Select list for every PDI query, read by position: 0 to 48 are the Pdis columns in
	 * _columnsPdis order, 49 the processed flag, 50 to 59 the contact with conId at 51, and 60 to
	 * 64 the phone with telId at 61. getPdis tests 51 and 61 for null, so adding a column shifts
	 * all readers and those checks.
	 */
	private final String _allColumnsPdis = "pdiId,pdiClave,pdiNombre,pdiEmail,pdiURL,pdiLastTrans,"
		+ "pdiLastQuantity,pdiLastTotal,pdiSaldo,pdiLatitude,pdiLongitude,pdiCalle,pdiNumero,"
		+ "pdiInterior,pdiCruce1,pdiCruce2,pdiColonia,pdiCP,pdiLocalidad,pdiMunicipio,pdiEstado,"
		+ "pdiLocalidadCode,pdiAddressComments,pdiDirExactitud,pdiComments,pdiA1,pdiA2,pdiA3,"
		+ "pdiA4,pdiA5,pdiAreaInteres,pdiReferido,pdiProspOtrs,pdiDescription,pdiAsignado,"
		+ "pdiEmailSuperv,pdiVisDistMax,pdiVisPermProm,pdiStatusDate,pdiLastVisited,"
		+ "pdiF1,pdiF2,pdiF3,pdiF4,pdiVtsTerrId,pdiVtsPorcProbVta,pdiVtaAcumAnual,"
		+ "pdiVtaAcumMultiAnual,pdiStatus,proProcessed,"
		+ "conPdiId,conId,conName,conPosition,conAsistName,"
		+ "conAsisMsg,conDepartment,conSupervisor,conComments,conEmail,"
		+ "telConId,telId,telType,telLada,telNumber";

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public PointOfInterestDS( Context context )
	{
		this._dbHelper = new PointOfInterestDBHelper( context );
	}

	/**
	 * Must run before any other method, since every query and write goes through the handle stored
	 * here.
	 */
	public void open()
	{
		_database = _dbHelper.getWritableDatabase();
	}

	/**
	 * After this, _database still points at the closed handle, so open() is needed before further
	 * calls.
	 */
	public void close()
	{
		_dbHelper.close();
	}

	/**
	 * Empties the five data tables but keeps Processed and LocationUpdates, so processed flags
	 * survive a reload; purgeProcessed later drops flags whose category and PDI pair is no longer
	 * loaded.
	 */
	public void reset()
	{
		_database.delete( "Categories", null, null );
		_database.delete( "CategoriesPdis", null, null );
		_database.delete( "Pdis", null, null );
		_database.delete( "Contacts", null, null );
		_database.delete( "Phones", null, null );
	}

	/**
	 * Rebuilds processed flags after CategoriesPdis changes; run while CategoriesPdis is empty,
	 * the first step deletes every flag.
	 */
	public void purgeProcessed()
	{
		// Removes flags for pairs no longer in CategoriesPdis; summary rows with category 0 match
		// no pair and are removed too, unless some CategoriesPdis row uses category 0.
		_database.execSQL( "DELETE FROM Processed WHERE NOT EXISTS( SELECT 1 FROM "
			+ "CategoriesPdis WHERE ordCatId=proCatId AND ordPDI=proPdiId )" );
		// Writes one summary row (category 0, PDI, 1) per PDI still flagged somewhere; the plain
		// INSERT relies on Processed having these three columns in this order, as setProcessed
		// also does. Example: rows (3,12,1) and (5,12,1) give a single (0,12,1) because of
		// DISTINCT.
		_database.execSQL( "INSERT INTO Processed"
			+ " SELECT DISTINCT 0, proPdiId, 1 FROM Processed WHERE "
			+ "proProcessed > 0" );
	}

	/**
	 * Drops every flag of one category, then purgeProcessed rebuilds the summary rows, so a PDI
	 * processed only in this category loses its summary row as well.
	 */
	public void resetCategory( int catId )
	{
		_database.delete( "Processed", "proCatId=?",
			new String[] { "" + catId } );
		purgeProcessed();
	}

	/**
	 * Upserts the flag of one category and PDI pair, then recomputes that PDI's summary row.
	 * Called with catId 0 it writes the summary row directly, which the steps below then delete
	 * and rebuild from the real categories.
	 */
	public void setProcessed( int catId, int pdiId, boolean processed )
	{
		// Update when the pair exists, insert otherwise, so this method keeps a single row per
		// pair.
		if( processedExist( catId, pdiId ) )
		{
			ContentValues values = new ContentValues();
			// Android binds a Boolean as 1 or 0, which isAnyProcessed and the readers compare as
			// integers.
			values.put( "proProcessed", processed );
			_database.update( "Processed", values,
				"proCatId=? AND proPdiId=?", new String[] { "" + catId, "" + pdiId } );
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put( "proCatId", catId );
			values.put( "proPdiId", pdiId );
			values.put( "proProcessed", processed );
			_database.insert( "Processed", null, values );
		}

		// Category 0 holds the "processed in any category" flag of each PDI
		_database.execSQL( "DELETE FROM Processed WHERE proCatId=0 AND proPdiId=" + pdiId );
		// The summary row was deleted just above, so the count sees only real category rows;
		// counting first would let a stale summary row keep itself alive.
		if( isAnyProcessed( pdiId ) )
			_database.execSQL( "INSERT INTO Processed VALUES ( 0, "
				+ pdiId + ", 1 )" );
	}

	/**
	 * True when any Processed row of this PDI, in any category, holds 1; pdiId is an int, so
	 * concatenating it puts a plain number into the SQL.
	 */
	private boolean isAnyProcessed( int pdiId )
	{
		String count = "SELECT COUNT(*) FROM Processed WHERE proPdiId="
			+ pdiId + " AND proProcessed=1";
		Cursor cursor = _database.rawQuery( count, null );
		// COUNT(*) returns exactly one row, so moving to it and reading column 0 is enough.
		cursor.moveToFirst();
		int total = cursor.getInt( 0 );
		cursor.close();
		return total > 0;
	}

	/**
	 * True when a row exists for this exact category and PDI pair, whatever its flag.
	 */
	private boolean processedExist( int catId, int pdiId )
	{
		String count = "SELECT COUNT(*) FROM Processed"
			+ " WHERE proCatId=? AND proPdiId=?";
		Cursor cursor = _database.rawQuery( count, new String[] { catId+"", pdiId+"" } );
		cursor.moveToFirst();
		int total = cursor.getInt( 0 );
		cursor.close();
		return total > 0;
	}

	/**
	 * Drops location updates older than one day; any exception is logged and swallowed, so a
	 * failed purge never reaches the caller.
	 */
	public void purgeLocationUpdates()
	{
		try
		{
			long now = System.currentTimeMillis();
			// 86,400,000 ms, which fits in int arithmetic (the int maximum is about 2.1 billion)
			// before it widens to long.
			long oneDay = 1000 * 60 * 60 * 24;
			long threshold = now - oneDay;
			// luDate is compared with System.currentTimeMillis, so stored times must be
			// milliseconds since the epoch; a row stamped exactly at the threshold stays.
			_database.delete( "LocationUpdates", "luDate<" + threshold, null );
		}
		catch( Exception ex )
		{
			Logger.e( "PDIDS", "Cannot purge locations: " + ex.getMessage() );
		}
	}

	/**
	 * Appends a row on every call and replaces nothing, so several updates per code pile up until
	 * purgeLocationUpdates removes those older than a day.
	 */
	public void insert( LocationUpdate lu )
	{
		ContentValues values = new ContentValues();
		values.put( "luDate", lu.getTime() );
		values.put( "luPdiClave", lu.getCode() );
		values.put( "luLatitude", lu.getLatitude() );
		values.put( "luLongitude", lu.getLongitude() );
		values.put( "luVisDistMax", lu.getVisDistMax() );
		_database.insert( "LocationUpdates", null, values );
	}

	/**
	 * Returns the newest update for the code stamped within the last day, or null when none; with
	 * now at 100,000,000 ms the threshold is 13,600,000, and only rows with a later luDate
	 * qualify.
	 */
	public LocationUpdate getLocationUpdateFor( String pdiCode )
	{
		LocationUpdate lu = null;
		long now = System.currentTimeMillis();
		long oneDay = 1000 * 60 * 60 * 24;
		long threshold = now - oneDay;
		Cursor cursor = _database.rawQuery( "SELECT luDate, luPdiClave, luLatitude, "
			+ "luLongitude, luVisDistMax FROM LocationUpdates "
			+ "WHERE luPdiClave=? AND luDate>" + threshold + " "
			+ "ORDER BY luDate DESC LIMIT 1", new String[] { String.valueOf( pdiCode ) } );
		cursor.moveToFirst();
		// For an empty result moveToFirst leaves the cursor after the last row, so this test is
		// what yields null.
		if( !cursor.isAfterLast() )
		{
			lu = new LocationUpdate();
			lu.setTime( cursor.getLong( 0 ) );
			lu.setCode( cursor.getString( 1 ) );
			lu.setLatitude( cursor.getDouble( 2 ) );
			lu.setLongitude( cursor.getDouble( 3 ) );
			lu.setVisDistMax( cursor.getInt( 4 ) );
		}
		cursor.close();
		return lu;
	}

	/**
	 * Category row first, then one CategoriesPdis row per PDIOrder carrying its index; a category
	 * with no orders is stored but never returned by the getCategories queries, which inner join
	 * CategoriesPdis.
	 */
	public void insert( Category category )
	{
		ContentValues values = new ContentValues();
		values.put( _columnsCategories[0], category.getId() );
		values.put( _columnsCategories[1], category.getName() );
		values.put( _columnsCategories[2], category.getCode() );
		_database.insert( "Categories", null, values );

		// An empty order list adds no links, leaving the category visible only to
		// getTotalCategories.
		for( PDIOrder order : category.getPdis() )
		{
			values = new ContentValues();
			values.put( _columnsCategoriesPdis[0], category.getId() );
			values.put( _columnsCategoriesPdis[1], order.getId() );
			values.put( _columnsCategoriesPdis[2], order.getIndex() );
			_database.insert( "CategoriesPdis", null, values );
		}
	}

	/**
	 * Stores the PDI row, then its contacts tagged with the PDI id and each contact's phones
	 * tagged with the contact id; values are taken by position from _columnsPdis, so that array
	 * and this list must change together.
	 */
	public void insert( PDI pdi )
	{
		ContentValues values = new ContentValues();
		values.put( _columnsPdis[0], pdi.getId() );
		values.put( _columnsPdis[1], pdi.getCode() );
		values.put( _columnsPdis[2], pdi.getName() );
		values.put( _columnsPdis[3], pdi.getEmail() );
		values.put( _columnsPdis[4], pdi.getURL() );
		values.put( _columnsPdis[5], pdi.getLastTrans() );
		values.put( _columnsPdis[6], pdi.getLastQuantity() );
		values.put( _columnsPdis[7], pdi.getLastTotal() );
		values.put( _columnsPdis[8], pdi.getSaldo() );
		values.put( _columnsPdis[9], pdi.getLatitude() );
		values.put( _columnsPdis[10], pdi.getLongitude() );
		values.put( _columnsPdis[11], pdi.getCalle() );
		values.put( _columnsPdis[12], pdi.getNumero() );
		values.put( _columnsPdis[13], pdi.getInterior() );
		values.put( _columnsPdis[14], pdi.getCruce1() );
		values.put( _columnsPdis[15], pdi.getCruce2() );
		values.put( _columnsPdis[16], pdi.getColonia() );
		values.put( _columnsPdis[17], pdi.getCp() );
		values.put( _columnsPdis[18], pdi.getLocalidad() );
		values.put( _columnsPdis[19], pdi.getMunicipio() );
		values.put( _columnsPdis[20], pdi.getEstado() );
		values.put( _columnsPdis[21], pdi.getLocalidadCode() );
		values.put( _columnsPdis[22], pdi.getAddressComments() );
		values.put( _columnsPdis[23], pdi.getDirExactitud() );
		values.put( _columnsPdis[24], pdi.getComments() );
		values.put( _columnsPdis[25], pdi.getA1() );
		values.put( _columnsPdis[26], pdi.getA2() );
		values.put( _columnsPdis[27], pdi.getA3() );
		values.put( _columnsPdis[28], pdi.getA4() );
		values.put( _columnsPdis[29], pdi.getA5() );
		values.put( _columnsPdis[30], pdi.getAreaInteres() );
		values.put( _columnsPdis[31], pdi.getReferido() );
		values.put( _columnsPdis[32], pdi.getProspOtrs() );
		values.put( _columnsPdis[33], pdi.getDescription() );
		values.put( _columnsPdis[34], pdi.getAsignado() );
		values.put( _columnsPdis[35], pdi.getEmailSuperv() );
		values.put( _columnsPdis[36], pdi.getVisDistMax() );
		values.put( _columnsPdis[37], pdi.getVisPermProm() );
		values.put( _columnsPdis[38], pdi.getStatusDate() );
		values.put( _columnsPdis[39], pdi.getLastVisited() );
		values.put( _columnsPdis[40], pdi.getF1() );
		values.put( _columnsPdis[41], pdi.getF2() );
		values.put( _columnsPdis[42], pdi.getF3() );
		values.put( _columnsPdis[43], pdi.getF4() );
		values.put( _columnsPdis[44], pdi.getVtsTerrId() );
		values.put( _columnsPdis[45], pdi.getVtsPorcProbVta() );
		values.put( _columnsPdis[46], pdi.getVtaAcumAnual() );
		values.put( _columnsPdis[47], pdi.getVtaAcumMultiAnual() );
		values.put( _columnsPdis[48], pdi.getStatus() );
		_database.insert( "Pdis", null, values );

		// conPdiId is set from the PDI so the PDI queries can join contacts back to it.
		for( Contact contact : pdi.getContacts() )
		{
			values = new ContentValues();
			values.put( _columnsContacts[0], pdi.getId() );
			values.put( _columnsContacts[1], contact.getId() );
			values.put( _columnsContacts[2], contact.getName() );
			values.put( _columnsContacts[3], contact.getPosition() );
			values.put( _columnsContacts[4], contact.getAsistName() );
			values.put( _columnsContacts[5], contact.getAsisMsg() );
			values.put( _columnsContacts[6], contact.getDepartment() );
			values.put( _columnsContacts[7], contact.getSupervisor() );
			values.put( _columnsContacts[8], contact.getComments() );
			values.put( _columnsContacts[9], contact.getEmail() );
			_database.insert( "Contacts", null, values );

			for( Phone phone : contact.getPhones() )
			{
				values = new ContentValues();
				// Phones link by contact id only, so a contact id shared by two contacts would
				// attach the phone under both when read back.
				values.put( _columnsPhones[0], contact.getId() );
				values.put( _columnsPhones[1], phone.getId() );
				values.put( _columnsPhones[2], phone.getType() );
				values.put( _columnsPhones[3], phone.getLada() );
				values.put( _columnsPhones[4], phone.getNumber() );
				_database.insert( "Phones", null, values );
			}
		}
	}

	/**
	 * Counts every Categories row, including categories without PDI links that getCategories
	 * leaves out.
	 */
	public long getTotalCategories()
	{
		return DatabaseUtils.queryNumEntries( _database,
			"Categories" );
	}

	/**
	 * Counts every Pdis row, whether or not it belongs to any category.
	 */
	public long getTotalPdis()
	{
		return DatabaseUtils.queryNumEntries( _database,
			"Pdis" );
	}

	/**
	 * Every category with at least one linked PDI, sorted by name; the left join leaves
	 * proProcessed null for PDIs without a flag row, which readPdiOrderPart reads as false.
	 */
	public ArrayList<Category> getCategories()
	{
		String sql = "SELECT " + _allColumnsCat + " "
			+ "FROM Categories "
			+ "INNER JOIN CategoriesPdis ON ordCatId=catId "
			+ "LEFT JOIN Processed ON proCatId=ordCatId AND proPdiId=ordPDI "
			+ "ORDER BY catName, catId";
		return getCategories( sql );
	}

	/**
	 * Same as getCategories but keeps only category ids of 0 and above.
	 */
	public ArrayList<Category> getCategoriesAsignadas()
	{
		String sql = "SELECT " + _allColumnsCat + " "
			+ "FROM Categories "
			+ "INNER JOIN CategoriesPdis ON ordCatId=catId "
			+ "LEFT JOIN Processed ON proCatId=ordCatId AND proPdiId=ordPDI "
			+"WHERE catId >= 0 "+
			"ORDER BY catName, catId";
		return getCategories( sql );
	}


	/**
	 * Categories containing the given PDI, each with its full list of PDI orders, not only the
	 * order for this PDI.
	 */
	public ArrayList<Category> getCategoriesForPdi( int pdiId )
	{
		String sql = "SELECT " + _allColumnsCat + " "
			+ "FROM Categories "
			+ "INNER JOIN CategoriesPdis ON ordCatId=catId "
			+ "LEFT JOIN Processed ON proCatId=ordCatId AND proPdiId=ordPDI "
			+ "WHERE catId IN (" + getCategoriesIds( pdiId ) + ") "
			+ "ORDER BY catName, catId";
		return getCategories( sql );
	}

	// Rows come grouped by category; each row adds one PDI order to its category
	private ArrayList<Category> getCategories( String sql )
	{
		ArrayList<Category> categories = new ArrayList<Category>();
		Category lastCategory = new Category();
		Cursor cursor = _database.rawQuery( sql, null );
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			Category category;
			// Grouping compares only with the previous row, so it relies on the ORDER BY ending in
			// catId to keep a category's rows adjacent; rows with ids 4, 4, 9 give two categories
			// holding two orders and one order.
			if( lastCategory.getId() != cursor.getInt( 0 ) )
			{
				lastCategory = readCategory( cursor );
				category = lastCategory;
				PDIOrder order = readPdiOrderPart( cursor );
				category.getPdis().add( order );
				categories.add( category );
			}
			else
			{
				category = lastCategory;
				PDIOrder order = readPdiOrderPart( cursor );
				category.getPdis().add( order );
			}
			cursor.moveToNext();
		}
		cursor.close();
		return categories;
	}

	/**
	 * Builds a comma list of the category ids linked to the PDI for an SQL IN clause; ids 3 and 7
	 * give "3,7," and the trailing comma is cut to "3,7"; with no links the result is empty.
	 */
	private String getCategoriesIds( int pdiId )
	{
		StringBuilder ids = new StringBuilder();
		String query = "SELECT DISTINCT ordCatId FROM "
			+ "CategoriesPdis WHERE ordPDI=" + pdiId;
		Cursor cursor = _database.rawQuery( query, null );
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			ids.append( cursor.getInt( 0 ) );
			ids.append( "," );
			cursor.moveToNext();
		}
		cursor.close();
		String sql = ids.toString();
		// Guards the cut so an empty list stays empty instead of failing on substring(0, -1).
		if( sql.length() > 0 )
			sql = sql.substring( 0, sql.length() - 1 );
		return sql;
	}

	/**
	 * Builds every category with its orders and scans for the id, so each call reruns the full
	 * query; returns null when the id is absent or the category has no linked PDIs.
	 */
	public Category getCategoryById( int id )
	{
		ArrayList<Category> categories = getCategories();
		for( Category category : categories )
		{
			if( category.getId() == id )
			{
				return category;
			}
		}
		return null;
	}

	/**
	 * All PDIs sorted by name with contacts and phones; the processed flag comes from the category
	 * 0 summary row, so it means processed in any category.
	 */
	public ArrayList<PDI> getPdis()
	{
		String sql = "SELECT " + _allColumnsPdis + " "
			+ "FROM Pdis "
			+ "LEFT JOIN Processed ON proCatId=0 AND proPdiId=pdiId "
			+ "LEFT JOIN Contacts ON conPdiId=pdiId "
			+ "LEFT JOIN Phones ON telConId=conId "
			+ "ORDER BY pdiNombre, pdiId, conId, telId";
		return getPdis( sql );
	}

	/**
	 * PDIs of one category by ordIndex and then name, with the processed flag of this category; a
	 * PDI without contacts or phones still appears because those joins are left joins.
	 */
	public ArrayList<PDI> getPdisByCategory( int categoryId )
	{
		String sql = "SELECT " + _allColumnsPdis + " "
			+ "FROM CategoriesPdis "
			+ "INNER JOIN Pdis ON pdiId=ordPDI "
			+ "LEFT JOIN Processed ON proCatId=ordCatId AND proPdiId=ordPDI "
			+ "LEFT JOIN Contacts ON conPdiId=pdiId "
			+ "LEFT JOIN Phones ON telConId=conId "
			+ "WHERE ordCatId=" + categoryId + " "
			+ " ORDER BY ordIndex, pdiNombre, pdiId, conId, telId";
		return getPdis( sql );
	}

	// Each row joins a PDI with one contact and one phone; rows are grouped back into objects
	private ArrayList<PDI> getPdis( String sql )
	{
		ArrayList<PDI> pdis = new ArrayList<PDI>();
		PDI lastPdi = new PDI();
		Contact lastContact = new Contact();
		Cursor cursor = _database.rawQuery( sql, null );
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			PDI pdi;
			// A new PDI starts whenever the id in column 0 changes; the ORDER BY keeps one PDI's
			// rows adjacent and, within them, one contact's rows adjacent.
			if( lastPdi.getId() != cursor.getInt( 0 ) )
			{
				pdi = readPdi( cursor );
				lastPdi = pdi;
				pdis.add( pdi );
			}
			else
			{
				pdi = lastPdi;
			}

			Contact contact;
			// Column 51 is conId; it is null when the PDI has no contacts, and a repeat of the
			// previous id means the row only carries another phone of the same contact.
			if( !cursor.isNull( 51 ) && lastContact.getId() != cursor.getInt( 51 ) )
			{
				contact = readContactPart( cursor );
				lastContact = contact;
				pdi.getContacts().add( contact );
			}

			// Column 61 is telId; lastContact is the current row's contact at this point. Example:
			// PDI 5 with contact 8 holding phones 1 and 2 arrives as two rows; the first adds the
			// PDI, contact and phone 1, the second only phone 2.
			if( !cursor.isNull( 61 ) )
			{
				Phone phone = readPhonePart( cursor );
				lastContact.getPhones().add( phone );
			}

			cursor.moveToNext();
		}
		cursor.close();
		return pdis;
	}

	/**
	 * Finds one PDI by code, with the processed flag of the given category (0 for the summary
	 * flag); sqlEscapeString quotes the code before it enters the SQL. Returns the first PDI
	 * built, or null when none matches.
	 */
	public PDI getPDIByCode( int categoryId, String PDICode )
	{
		String sql = "SELECT " + _allColumnsPdis + " "
			+ "FROM Pdis "
			+ "LEFT JOIN Processed ON proCatId=" + categoryId + " AND proPdiId=pdiId "
			+ "LEFT JOIN Contacts ON conPdiId=pdiId "
			+ "LEFT JOIN Phones ON telConId=conId "
			+ "WHERE pdiClave=" + DatabaseUtils.sqlEscapeString( String.valueOf( PDICode ) ) + " "
			+ "ORDER BY pdiNombre, conId, telId";
		ArrayList<PDI> pdis = getPdis( sql );
		return pdis.size() > 0 ? pdis.get( 0 ) : null;
	}

	/**
	 * Same lookup by numeric id, concatenated as a plain int; returns null when no row matches.
	 */
	public PDI getPDIById( int categoryId, int pdiId )
	{
		String sql = "SELECT " + _allColumnsPdis + " "
			+ "FROM Pdis "
			+ "LEFT JOIN Processed ON proCatId=" + categoryId + " AND proPdiId=pdiId "
			+ "LEFT JOIN Contacts ON conPdiId=pdiId "
			+ "LEFT JOIN Phones ON telConId=conId "
			+ "WHERE pdiId=" + pdiId + " "
			+ "ORDER BY pdiNombre, conId, telId";
		ArrayList<PDI> pdis = getPdis( sql );
		return pdis.size() > 0 ? pdis.get( 0 ) : null;
	}

	/**
	 * Reads positions 0 to 49 of a _allColumnsPdis row; contacts and phones are added by the
	 * caller.
	 */
	private PDI readPdi( Cursor cursor )
	{
		PDI pdi = new PDI();
		pdi.setId( cursor.getInt( 0 ) );
		pdi.setCode( cursor.getString( 1 ) );
		pdi.setName( cursor.getString( 2 ) );
		pdi.setEmail( cursor.getString( 3 ) );
		pdi.setURL( cursor.getString( 4 ) );
		pdi.setLastTrans( cursor.getInt( 5 ) );
		pdi.setLastQuantity( cursor.getDouble( 6 ) );
		pdi.setLastTotal( cursor.getDouble( 7 ) );
		pdi.setSaldo( cursor.getDouble( 8 ) );
		pdi.setLatitude( cursor.getDouble( 9 ) );
		pdi.setLongitude( cursor.getDouble( 10 ) );
		pdi.setCalle( cursor.getString( 11 ) );
		pdi.setNumero( cursor.getString( 12 ) );
		pdi.setInterior( cursor.getString( 13 ) );
		pdi.setCruce1( cursor.getString( 14 ) );
		pdi.setCruce2( cursor.getString( 15 ) );
		pdi.setColonia( cursor.getString( 16 ) );
		pdi.setCp( cursor.getString( 17 ) );
		pdi.setLocalidad( cursor.getString( 18 ) );
		pdi.setMunicipio( cursor.getString( 19 ) );
		pdi.setEstado( cursor.getString( 20 ) );
		pdi.setLocalidadCode( cursor.getString( 21 ) );
		pdi.setAddressComments( cursor.getString( 22 ) );
		pdi.setDirExactitud( cursor.getInt( 23 ) );
		pdi.setComments( cursor.getString( 24 ) );
		pdi.setA1( cursor.getString( 25 ) );
		pdi.setA2( cursor.getString( 26 ) );
		pdi.setA3( cursor.getString( 27 ) );
		pdi.setA4( cursor.getString( 28 ) );
		pdi.setA5( cursor.getString( 29 ) );
		pdi.setAreaInteres( cursor.getString( 30 ) );
		pdi.setReferido( cursor.getString( 31 ) );
		pdi.setProspOtrs( cursor.getString( 32 ) );
		pdi.setDescription( cursor.getString( 33 ) );
		pdi.setAsignado( cursor.getString( 34 ) );
		pdi.setEmailSuperv( cursor.getString( 35 ) );
		pdi.setVisDistMax( cursor.getInt( 36 ) );
		pdi.setVisPermProm( cursor.getInt( 37 ) );
		pdi.setStatusDate( cursor.getString( 38 ) );
		pdi.setLastVisited( cursor.getString( 39 ) );
		pdi.setF1( cursor.getString( 40 ) );
		pdi.setF2( cursor.getString( 41 ) );
		pdi.setF3( cursor.getString( 42 ) );
		pdi.setF4( cursor.getString( 43 ) );
		pdi.setVtsTerrId( cursor.getString( 44 ) );
		pdi.setVtsPorcProbVta( cursor.getDouble( 45 ) );
		pdi.setVtaAcumAnual( cursor.getDouble( 46 ) );
		pdi.setVtaAcumMultiAnual( cursor.getDouble( 47 ) );
		pdi.setStatus( cursor.getString( 48 ) );
		// Without a flag row column 49 is null, read as not processed; any value above 0 counts as
		// processed.
		pdi.setProcessed( !cursor.isNull( 49 ) && cursor.getInt( 49 ) > 0 );
		return pdi;
	}

	/**
	 * Reads contact positions 51 to 59; conPdiId at 50 is skipped because the owning PDI is
	 * already known.
	 */
	private Contact readContactPart( Cursor cursor )
	{
		Contact contact = new Contact();
		contact.setId( cursor.getInt( 51 ) );
		contact.setName( cursor.getString( 52 ) );
		contact.setPosition( cursor.getString( 53 ) );
		contact.setAsistName( cursor.getString( 54 ) );
		contact.setAsisMsg( cursor.getString( 55 ) );
		contact.setDepartment( cursor.getString( 56 ) );
		contact.setSupervisor( cursor.getString( 57 ) );
		contact.setComments( cursor.getString( 58 ) );
		contact.setEmail( cursor.getString( 59 ) );
		return contact;
	}

	/**
	 * Reads phone positions 61 to 64; telConId at 60 is skipped because the caller attaches the
	 * phone to the current contact.
	 */
	private Phone readPhonePart( Cursor cursor )
	{
		Phone phone = new Phone();
		phone.setId( cursor.getInt( 61 ) );
		phone.setType( cursor.getString( 62 ) );
		phone.setLada( cursor.getString( 63 ) );
		phone.setNumber( cursor.getString( 64 ) );
		return phone;
	}

	/**
	 * Reads only the first three positions of _allColumnsCat; the caller fills the order list.
	 */
	private Category readCategory( Cursor cursor )
	{
		Category category = new Category();
		category.setId( cursor.getInt( 0 ) );
		category.setName( cursor.getString( 1 ) );
		category.setCode( cursor.getString( 2 ) );
		return category;
	}

	/**
	 * Positions 4 to 6 of _allColumnsCat: PDI id, its index within the category and the flag,
	 * where null means no Processed row and reads as false.
	 */
	private PDIOrder readPdiOrderPart( Cursor cursor )
	{
		PDIOrder order = new PDIOrder();
		order.setId( cursor.getInt( 4 ) );
		order.setIndex( cursor.getInt( 5 ) );
		order.setProcessed( !cursor.isNull( 6 ) && cursor.getInt( 6 ) > 0 );
		return order;
	}

	/**
	 * One stored position for a PDI code, written by insert(LocationUpdate) and read back by
	 * getLocationUpdateFor.
	 */
	public static class LocationUpdate
	{
		private String _code;
		/**
		 * Milliseconds since the epoch, as the one-day window in purgeLocationUpdates and
		 * getLocationUpdateFor assumes.
		 */
		private long _time;
		private double _latitude;
		private double _longitude;
		private int _visDistMax;

		public String getCode()
		{
			return _code;
		}

		public void setCode( String code )
		{
			_code = code;
		}

		public long getTime()
		{
			return _time;
		}

		public void setTime( long time )
		{
			_time = time;
		}

		public double getLatitude()
		{
			return _latitude;
		}

		public void setLatitude( double latitude )
		{
			_latitude = latitude;
		}

		public double getLongitude()
		{
			return _longitude;
		}

		public void setLongitude( double longitude )
		{
			_longitude = longitude;
		}

		public int getVisDistMax()
		{
			return _visDistMax;
		}

		public void setVisDistMax( int visDistMax )
		{
			_visDistMax = visDistMax;
		}
	}

	/**
	 * A category plus its PDI orders in query order; start and end are neither stored by
	 * insert(Category) nor filled by readCategory.
	 */
	public static class Category
	{
		private int _id;
		private String _start;
		private String _end;
		private String _name;
		private String _code;
		/**
		 * Starts empty so readers can append orders without a null check.
		 */
		private ArrayList<PDIOrder> _pdis = new ArrayList<PointOfInterestDS.PDIOrder>();

		public int getId()
		{
			return _id;
		}

		public void setId( int id )
		{
			_id = id;
		}

		public String getStart()
		{
			return _start;
		}

		public void setStart( String start )
		{
			_start = start;
		}

		public String getEnd()
		{
			return _end;
		}

		public void setEnd( String end )
		{
			_end = end;
		}

		public String getName()
		{
			return _name;
		}

		public void setName( String name )
		{
			_name = name;
		}

		public String getCode()
		{
			return _code;
		}

		public void setCode( String code )
		{
			_code = code;
		}

		public ArrayList<PDIOrder> getPdis()
		{
			return _pdis;
		}

		public void setPdis( ArrayList<PDIOrder> pdis )
		{
			_pdis = pdis;
		}

		/**
		 * Counts orders whose flag is set; 0 for an empty category.
		 */
		public int getTotalProcessed()
		{
			int total = 0;
			for( PDIOrder pdi : _pdis )
				if( pdi.isProcessed() )
					total++;
			return total;
		}

		/**
		 * Returns the flag of the first order with this id and false when the PDI is absent, so
		 * absent and unprocessed look the same.
		 */
		public boolean isPdiProcessed( int pdiId )
		{
			for( PDIOrder pdi : _pdis )
				if( pdi.getId() == pdiId )
					return pdi.isProcessed();
			return false;
		}

	}

	/**
	 * A PDI's membership in one category: its id, the index used for ordering and the processed
	 * flag for that category.
	 */
	public static class PDIOrder
	{
		private int _id;
		private int _index;
		private boolean _processed;

		public int getId()
		{
			return _id;
		}

		public void setId( int id )
		{
			_id = id;
		}

		public int getIndex()
		{
			return _index;
		}

		public void setIndex( int index )
		{
			_index = index;
		}

		public boolean isProcessed()
		{
			return _processed;
		}

		public void setProcessed( boolean processed )
		{
			_processed = processed;
		}
	}

	/**
	 * In-memory PDI with its contacts; Contact and Phone are Serializable too, so the contact list
	 * and phones serialize with it.
	 */
	public static class PDI implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int _id;
		private String _code;
		private String _name;
		private String _email;
		private String _URL;
		private int _lastTrans;
		private double _lastQuantity;
		private double _lastTotal;
		private double _saldo;
		private double _latitude;
		private double _longitude;
		private String _calle;
		private String _numero;
		private String _interior;
		private String _cruce1;
		private String _cruce2;
		private String _colonia;
		private String _cp;
		private String _localidad;
		private String _municipio;
		private String _estado;
		private String _localidadCode;
		private String _addressComments;
		private int _dirExactitud;
		private String _comments;
		private String _a1;
		private String _a2;
		private String _a3;
		private String _a4;
		private String _a5;
		private String _areaInteres;
		private String _referido;
		private String _prospOtrs;
		private String _description;
		private String _asignado;
		private String _emailSuperv;
		private int _visDistMax;
		private int _visPermProm;
		private String _statusDate;
		private String _lastVisited;
		private String _f1;
		private String _f2;
		private String _f3;
		private String _f4;
		private String _vtsTerrId;
		private double _vtsPorcProbVta;
		private double _vtaAcumAnual;
		private double _vtaAcumMultiAnual;
		private String _status;
		/**
		 * Starts empty so getPdis can append contacts directly.
		 */
		private ArrayList<Contact> _contacts = new ArrayList<PointOfInterestDS.Contact>();
		/**
		 * Set from whichever category the loading query joined, so its meaning depends on the
		 * query that built the object.
		 */
		private boolean _processed;

		// Value of the field at the given position; positions without data get fixed defaults
		public String getValueForIndex( int index )
		{
			// Positions 0, 3, 4, 5, 38, 39, 42 and 43 return constants and several others return
			// "". Positions 16 to 23 describe the first contact and 24 to 31 the second: name,
			// position, asistName, asisMsg, up to three phones and email, with "" when absent. A
			// phone is lada, space, number, so 55 and 1234 give "55 1234". Numbers become text by
			// concatenation, so a saldo of 12.5 gives "12.5". Latitude and longitude appear at
			// 36/37 and 40/41. Unset String fields return null; indexes outside 0 to 83 return "".
			if( index == 0 )
				return "0";
			else if( index == 1 )
				return "";
			else if( index == 2 )
				return "";
			else if( index == 3 )
				return "1000";
			else if( index == 4 )
				return "T";
			else if( index == 5 )
				return "0";
			else if( index == 6 )
				return _code;
			else if( index == 7 )
				return "";
			else if( index == 8 )
				return "";
			else if( index == 9 )
				return "";
			else if( index == 10 )
				return "";
			else if( index == 11 )
				return _name;
			else if( index == 12 )
				return "";
			else if( index == 13 )
				return "";
			else if( index == 14 )
				return _email;
			else if( index == 15 )
				return _URL;
			else if( index == 16 )
				return _contacts.size() > 0 ? _contacts.get( 0 ).getName() : "";
			else if( index == 17 )
				return _contacts.size() > 0 ? _contacts.get( 0 ).getPosition() : "";
			else if( index == 18 )
				return _contacts.size() > 0 ? _contacts.get( 0 ).getAsistName() : "";
			else if( index == 19 )
				return _contacts.size() > 0 ? _contacts.get( 0 ).getAsisMsg() : "";
			else if( index == 20 )
				return _contacts.size() > 0 && _contacts.get( 0 ).getPhones().size() > 0 ? _contacts.get( 0 ).getPhones().get( 0 ).getLada()
					+ " " + _contacts.get( 0 ).getPhones().get( 0 ).getNumber() : "";
			else if( index == 21 )
				return _contacts.size() > 0 && _contacts.get( 0 ).getPhones().size() > 1 ? _contacts.get( 0 ).getPhones().get( 1 ).getLada()
					+ " " + _contacts.get( 0 ).getPhones().get( 1 ).getNumber() : "";
			else if( index == 22 )
				return _contacts.size() > 0 && _contacts.get( 0 ).getPhones().size() > 2 ? _contacts.get( 0 ).getPhones().get( 2 ).getLada()
					+ " " + _contacts.get( 0 ).getPhones().get( 2 ).getNumber() : "";
			else if( index == 23 )
				return _contacts.size() > 0 ? _contacts.get( 0 ).getEmail() : "";
			else if( index == 24 )
				return _contacts.size() > 1 ? _contacts.get( 1 ).getName() : "";
			else if( index == 25 )
				return _contacts.size() > 1 ? _contacts.get( 1 ).getPosition() : "";
			else if( index == 26 )
				return _contacts.size() > 1 ? _contacts.get( 1 ).getAsistName() : "";
			else if( index == 27 )
				return _contacts.size() > 1 ? _contacts.get( 1 ).getAsisMsg() : "";
			else if( index == 28 )
				return _contacts.size() > 1 && _contacts.get( 1 ).getPhones().size() > 0 ? _contacts.get( 1 ).getPhones().get( 0 ).getLada()
					+ " " + _contacts.get( 1 ).getPhones().get( 0 ).getNumber() : "";
			else if( index == 29 )
				return _contacts.size() > 1 && _contacts.get( 1 ).getPhones().size() > 1 ? _contacts.get( 1 ).getPhones().get( 1 ).getLada()
					+ " " + _contacts.get( 1 ).getPhones().get( 1 ).getNumber() : "";
			else if( index == 30 )
				return _contacts.size() > 1 && _contacts.get( 1 ).getPhones().size() > 2 ? _contacts.get( 1 ).getPhones().get( 2 ).getLada()
					+ " " + _contacts.get( 1 ).getPhones().get( 2 ).getNumber() : "";
			else if( index == 31 )
				return _contacts.size() > 1 ? _contacts.get( 1 ).getEmail() : "";
			else if( index == 32 )
				return _lastTrans + "";
			else if( index == 33 )
				return _lastQuantity + "";
			else if( index == 34 )
				return _lastTotal + "";
			else if( index == 35 )
				return _saldo + "";
			else if( index == 36 )
				return _latitude + "";
			else if( index == 37 )
				return _longitude + "";
			else if( index == 38 )
				return "0";
			else if( index == 39 )
				return "0";
			else if( index == 40 )
				return _latitude + "";
			else if( index == 41 )
				return _longitude + "";
			else if( index == 42 )
				return "0";
			else if( index == 43 )
				return "0";
			else if( index == 44 )
				return getAddress();
			else if( index == 45 )
				return _addressComments;
			else if( index == 46 )
				return _comments;
			else if( index == 47 )
				return "";
			else if( index == 48 )
				return _a1;
			else if( index == 49 )
				return _a2;
			else if( index == 50 )
				return _a3;
			else if( index == 51 )
				return _a4;
			else if( index == 52 )
				return _a5;
			else if( index == 53 )
				return _calle;
			else if( index == 54 )
				return _numero;
			else if( index == 55 )
				return _interior;
			else if( index == 56 )
				return _cruce1;
			else if( index == 57 )
				return _cruce2;
			else if( index == 58 )
				return _colonia;
			else if( index == 59 )
				return _cp;
			else if( index == 60 )
				return _municipio;
			else if( index == 61 )
				return _estado;
			else if( index == 62 )
				return _localidad;
			else if( index == 63 )
				return _localidadCode;
			else if( index == 64 )
				return _areaInteres;
			else if( index == 65 )
				return _referido;
			else if( index == 66 )
				return _dirExactitud + "";
			else if( index == 67 )
				return _prospOtrs;
			else if( index == 68 )
				return _description;
			else if( index == 69 )
				return _asignado;
			else if( index == 70 )
				return _emailSuperv;
			else if( index == 71 )
				return _visDistMax + "";
			else if( index == 72 )
				return _visPermProm + "";
			else if( index == 73 )
				return _status;
			else if( index == 74 )
				return _statusDate;
			else if( index == 75 )
				return _lastVisited;
			else if( index == 76 )
				return _f1;
			else if( index == 77 )
				return _f2;
			else if( index == 78 )
				return _f3;
			else if( index == 79 )
				return _f4;
			else if( index == 80 )
				return _vtsTerrId;
			else if( index == 81 )
				return _vtsPorcProbVta + "";
			else if( index == 82 )
				return _vtaAcumAnual + "";
			else if( index == 83 )
				return _vtaAcumMultiAnual + "";
			else
				return "";
		}

		/**
		 * Joins the non-empty address parts: street, number and interior with spaces, then colonia
		 * after a comma, localidad after a period, municipio after a comma, estado after a period
		 * and CP with a label.
		 */
		public String getAddress()
		{
			String address = "";
			// Each part is tested with length(), so all eight address fields must be non-null or
			// this throws NullPointerException.
			if( _calle.length() > 0 )
			{
				address += _calle;
			}
			if( _numero.length() > 0 )
			{
				address += " " + _numero;
			}
			if( _interior.length() > 0 )
			{
				address += " " + _interior;
			}
			if( _colonia.length() > 0 )
			{
				if( address.length() > 0 )
				{
					address += ", ";
				}
				address += _colonia;
			}
			if( _localidad.length() > 0 )
			{
				if( address.length() > 0 )
				{
					address += ". ";
				}
				address += _localidad;
			}
			// Skipped when it repeats localidad ignoring case, so "Sur" and "sur" appear only
			// once.
			if( _municipio.length() > 0 && !_municipio.equalsIgnoreCase( _localidad ) )
			{
				if( address.length() > 0 )
				{
					address += ", ";
				}
				address += _municipio;
			}
			if( _estado.length() > 0 )
			{
				if( address.length() > 0 )
				{
					address += ". ";
				}
				address += _estado;
			}
			if( _cp.length() > 0 )
			{
				if( address.length() > 0 )
				{
					address += ". ";
				}
				address += "CP: " + _cp;
			}
			// Removes the leading space left when calle is empty; calle "", numero "10", colonia
			// "Norte", localidad "Sur", municipio "sur", estado "", cp "100" build " 10, Norte.
			// Sur. CP: 100", returned as "10, Norte. Sur. CP: 100".
			return address.trim();
		}

		public int getId()
		{
			return _id;
		}

		public void setId( int id )
		{
			_id = id;
		}

		public String getCode()
		{
			return _code;
		}

		public void setCode( String code )
		{
			_code = code;
		}

		public String getName()
		{
			return _name;
		}

		public void setName( String name )
		{
			_name = name;
		}

		public String getEmail()
		{
			return _email;
		}

		public void setEmail( String email )
		{
			_email = email;
		}

		public String getURL()
		{
			return _URL;
		}

		public void setURL( String uRL )
		{
			_URL = uRL;
		}

		public int getLastTrans()
		{
			return _lastTrans;
		}

		public void setLastTrans( int lastTrans )
		{
			_lastTrans = lastTrans;
		}

		public double getLastQuantity()
		{
			return _lastQuantity;
		}

		public void setLastQuantity( double lastQuantity )
		{
			_lastQuantity = lastQuantity;
		}

		public double getLastTotal()
		{
			return _lastTotal;
		}

		public void setLastTotal( double lastTotal )
		{
			_lastTotal = lastTotal;
		}

		public double getSaldo()
		{
			return _saldo;
		}

		public void setSaldo( double saldo )
		{
			_saldo = saldo;
		}

		public double getLatitude()
		{
			return _latitude;
		}

		public void setLatitude( double latitude )
		{
			_latitude = latitude;
		}

		public double getLongitude()
		{
			return _longitude;
		}

		public void setLongitude( double longitude )
		{
			_longitude = longitude;
		}

		public String getCalle()
		{
			return _calle;
		}

		public void setCalle( String calle )
		{
			_calle = calle;
		}

		public String getNumero()
		{
			return _numero;
		}

		public void setNumero( String numero )
		{
			_numero = numero;
		}

		public String getInterior()
		{
			return _interior;
		}

		public void setInterior( String interior )
		{
			_interior = interior;
		}

		public String getCruce1()
		{
			return _cruce1;
		}

		public void setCruce1( String cruce1 )
		{
			_cruce1 = cruce1;
		}

		public String getCruce2()
		{
			return _cruce2;
		}

		public void setCruce2( String cruce2 )
		{
			_cruce2 = cruce2;
		}

		public String getColonia()
		{
			return _colonia;
		}

		public void setColonia( String colonia )
		{
			_colonia = colonia;
		}

		public String getCp()
		{
			return _cp;
		}

		public void setCp( String cp )
		{
			_cp = cp;
		}

		public String getLocalidad()
		{
			return _localidad;
		}

		public void setLocalidad( String localidad )
		{
			_localidad = localidad;
		}

		public String getMunicipio()
		{
			return _municipio;
		}

		public void setMunicipio( String municipio )
		{
			_municipio = municipio;
		}

		public String getEstado()
		{
			return _estado;
		}

		public void setEstado( String estado )
		{
			_estado = estado;
		}

		public String getLocalidadCode()
		{
			return _localidadCode;
		}

		public void setLocalidadCode( String localidadCode )
		{
			_localidadCode = localidadCode;
		}

		public String getAddressComments()
		{
			return _addressComments;
		}

		public void setAddressComments( String addressComments )
		{
			_addressComments = addressComments;
		}

		public int getDirExactitud()
		{
			return _dirExactitud;
		}

		public void setDirExactitud( int dirExactitud )
		{
			_dirExactitud = dirExactitud;
		}

		public String getComments()
		{
			return _comments;
		}

		public void setComments( String comments )
		{
			_comments = comments;
		}

		public String getA1()
		{
			return _a1;
		}

		public void setA1( String a1 )
		{
			_a1 = a1;
		}

		public String getA2()
		{
			return _a2;
		}

		public void setA2( String a2 )
		{
			_a2 = a2;
		}

		public String getA3()
		{
			return _a3;
		}

		public void setA3( String a3 )
		{
			_a3 = a3;
		}

		public String getA4()
		{
			return _a4;
		}

		public void setA4( String a4 )
		{
			_a4 = a4;
		}

		public String getA5()
		{
			return _a5;
		}

		public void setA5( String a5 )
		{
			_a5 = a5;
		}

		public String getAreaInteres()
		{
			return _areaInteres;
		}

		public void setAreaInteres( String areaInteres )
		{
			_areaInteres = areaInteres;
		}

		public String getReferido()
		{
			return _referido;
		}

		public void setReferido( String referido )
		{
			_referido = referido;
		}

		public String getProspOtrs()
		{
			return _prospOtrs;
		}

		public void setProspOtrs( String prospOtrs )
		{
			_prospOtrs = prospOtrs;
		}

		public String getDescription()
		{
			return _description;
		}

		public void setDescription( String description )
		{
			_description = description;
		}

		public String getAsignado()
		{
			return _asignado;
		}

		public void setAsignado( String asignado )
		{
			_asignado = asignado;
		}

		public String getEmailSuperv()
		{
			return _emailSuperv;
		}

		public void setEmailSuperv( String emailSuperv )
		{
			_emailSuperv = emailSuperv;
		}

		public int getVisDistMax()
		{
			return _visDistMax;
		}

		public void setVisDistMax( int visDistMax )
		{
			_visDistMax = visDistMax;
		}

		public int getVisPermProm()
		{
			return _visPermProm;
		}

		public void setVisPermProm( int visPermProm )
		{
			_visPermProm = visPermProm;
		}

		public String getStatusDate()
		{
			return _statusDate;
		}

		public void setStatusDate( String statusDate )
		{
			_statusDate = statusDate;
		}

		public String getLastVisited()
		{
			return _lastVisited;
		}

		public void setLastVisited( String lastVisited )
		{
			_lastVisited = lastVisited;
		}

		public String getF1()
		{
			return _f1;
		}

		public void setF1( String f1 )
		{
			_f1 = f1;
		}

		public String getF2()
		{
			return _f2;
		}

		public void setF2( String f2 )
		{
			_f2 = f2;
		}

		public String getF3()
		{
			return _f3;
		}

		public void setF3( String f3 )
		{
			_f3 = f3;
		}

		public String getF4()
		{
			return _f4;
		}

		public void setF4( String f4 )
		{
			_f4 = f4;
		}

		public String getVtsTerrId()
		{
			return _vtsTerrId;
		}

		public void setVtsTerrId( String vtsTerrId )
		{
			_vtsTerrId = vtsTerrId;
		}

		public double getVtsPorcProbVta()
		{
			return _vtsPorcProbVta;
		}

		public void setVtsPorcProbVta( double vtsPorcProbVta )
		{
			_vtsPorcProbVta = vtsPorcProbVta;
		}

		public double getVtaAcumAnual()
		{
			return _vtaAcumAnual;
		}

		public void setVtaAcumAnual( double vtaAcumAnual )
		{
			_vtaAcumAnual = vtaAcumAnual;
		}

		public double getVtaAcumMultiAnual()
		{
			return _vtaAcumMultiAnual;
		}

		public void setVtaAcumMultiAnual( double vtaAcumMultiAnual )
		{
			_vtaAcumMultiAnual = vtaAcumMultiAnual;
		}

		public String getStatus()
		{
			return _status;
		}

		public void setStatus( String status )
		{
			_status = status;
		}

		public ArrayList<Contact> getContacts()
		{
			return _contacts;
		}

		public void setContacts( ArrayList<Contact> contacts )
		{
			_contacts = contacts;
		}

		public boolean isProcessed()
		{
			return _processed;
		}

		public void setProcessed( boolean processed )
		{
			_processed = processed;
		}
	}

	/**
	 * Contact of a PDI; its phone list starts empty so getPdis can append phones directly.
	 */
	public static class Contact implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int _id;
		private String _name;
		private String _position;
		private String _asistName;
		private String _asisMsg;
		private String _department;
		private String _supervisor;
		private String _comments;
		private String _email;
		private ArrayList<Phone> _phones = new ArrayList<PointOfInterestDS.Phone>();

		public int getId()
		{
			return _id;
		}

		public void setId( int id )
		{
			_id = id;
		}

		public String getName()
		{
			return _name;
		}

		public void setName( String name )
		{
			_name = name;
		}

		public String getPosition()
		{
			return _position;
		}

		public void setPosition( String position )
		{
			_position = position;
		}

		public String getAsistName()
		{
			return _asistName;
		}

		public void setAsistName( String asistName )
		{
			_asistName = asistName;
		}

		public String getAsisMsg()
		{
			return _asisMsg;
		}

		public void setAsisMsg( String asisMsg )
		{
			_asisMsg = asisMsg;
		}

		public String getDepartment()
		{
			return _department;
		}

		public void setDepartment( String department )
		{
			_department = department;
		}

		public String getSupervisor()
		{
			return _supervisor;
		}

		public void setSupervisor( String supervisor )
		{
			_supervisor = supervisor;
		}

		public String getComments()
		{
			return _comments;
		}

		public void setComments( String comments )
		{
			_comments = comments;
		}

		public ArrayList<Phone> getPhones()
		{
			return _phones;
		}

		public void setPhones( ArrayList<Phone> phones )
		{
			_phones = phones;
		}

		public String getEmail()
		{
			return _email;
		}

		public void setEmail( String email )
		{
			_email = email;
		}
	}

	/**
	 * One phone of a contact; PDI.getValueForIndex joins its lada and number with a space.
	 */
	public static class Phone implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int _id;
		private String _type;
		private String _lada;
		private String _number;

		public int getId()
		{
			return _id;
		}

		public void setId( int id )
		{
			_id = id;
		}

		public String getType()
		{
			return _type;
		}

		public void setType( String type )
		{
			_type = type;
		}

		public String getLada()
		{
			return _lada;
		}

		public void setLada( String lada )
		{
			_lada = lada;
		}

		public String getNumber()
		{
			return _number;
		}

		public void setNumber( String number )
		{
			_number = number;
		}
	}
}
