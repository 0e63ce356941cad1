/*
 * Defines the local SQLite schema for points of interest: categories, a category-to-pdi table, pdi
 * records, their contacts and phones, processed flags and location updates. onCreate builds the
 * version 3 schema in one step, while onUpgrade brings older files to the same shape step by step.
 * Tables are linked through plain integer columns such as ordPDI, conPdiId and telConId, and no
 * foreign key constraints are declared, so keeping the tables consistent is up to the code that
 * writes to them.
 */
package fenmetor.apps.mapcel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PointOfInterestDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this runs onUpgrade on existing files, so onCreate and onUpgrade must keep producing
	 * the same schema.
	 */
	private static final int DB_VERSION = 3;
	public static final String DB_NAME = "mapcel_pdis_db.s3db";
	
	public PointOfInterestDBHelper( Context context ) {
		
		super( context, DB_NAME, null, DB_VERSION );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Create categories table.
		
		String qryCategories = "CREATE TABLE Categories " +
								"( catId INTEGER PRIMARY KEY, " +
								"catName TEXT, " +
								"catCode TEXT )";
		
		db.execSQL( qryCategories );
				
		// Create categories to pdi relation table.
		
		String qryCategoriesPdis = "CREATE TABLE CategoriesPdis " +
									"( ordCatId INTEGER, " +
									"ordPDI INTEGER, " +
									"ordIndex INTEGER )";
		
		// This table has no primary key or unique constraint, so duplicate category and pdi pairs
		// are not rejected.
		db.execSQL( qryCategoriesPdis );
		
		// Create pdis table.
		
		String qryPdis = "CREATE TABLE Pdis " +
							"( pdiId INTEGER PRIMARY KEY, " +
							"pdiClave TEXT, " +
							"pdiNombre TEXT, " +
							"pdiEmail TEXT, " +
							"pdiURL TEXT, " +
							"pdiLastTrans INTEGER, " +
							"pdiLastQuantity REAL, " +
							"pdiLastTotal REAL, " +
							"pdiSaldo REAL, " +
							"pdiLatitude REAL, " +
							"pdiLongitude REAL, " +
							"pdiCalle TEXT, " +
							"pdiNumero TEXT, " +
							"pdiInterior TEXT, " +
							"pdiCruce1 TEXT, " +
							"pdiCruce2 TEXT, " +
							"pdiColonia TEXT, " +
							"pdiCP TEXT, " +
							"pdiLocalidad TEXT, " +
							"pdiMunicipio TEXT, " +
							"pdiEstado TEXT, " +
							"pdiLocalidadCode TEXT, " +
							"pdiAddressComments TEXT, " +
							"pdiDirExactitud INTEGER, " +
							"pdiComments TEXT, " +
							"pdiA1 TEXT, " +
							"pdiA2 TEXT, " +
							"pdiA3 TEXT, " +
							"pdiA4 TEXT, " +
							"pdiA5 TEXT, " +
							"pdiAreaInteres TEXT, " +
							"pdiReferido TEXT, " +
							"pdiProspOtrs TEXT, " +
							"pdiDescription TEXT, " +
							"pdiAsignado TEXT, " +
							"pdiEmailSuperv TEXT, " +
							"pdiVisDistMax INTEGER, " +
							"pdiVisPermProm INTEGER, " +
							"pdiStatusDate TEXT, " +
							"pdiLastVisited TEXT, " +
							"pdiF1 TEXT, " +
							"pdiF2 TEXT, " +
							"pdiF3 TEXT, " +
							"pdiF4 TEXT, " +
							"pdiVtsTerrId TEXT, " +
							"pdiVtsPorcProbVta REAL, " +
							"pdiVtaAcumAnual REAL, " +
							"pdiVtaAcumMultiAnual REAL, " +
							"pdiStatus TEXT )";
					
		// pdiId is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns a value when an
		// insert leaves it out.
		db.execSQL( qryPdis );
		
		// Create contacts table.
		
		String qryContacts = "CREATE TABLE Contacts " +
								"( conPdiId INTEGER, " +
								"conId INTEGER PRIMARY KEY, " +
								"conName TEXT, " +
								"conPosition TEXT, " +
								"conAsistName TEXT, " +
								"conAsisMsg TEXT, " +
								"conDepartment TEXT, " +
								"conSupervisor TEXT, " +
								"conComments TEXT, " +
								"conEmail TEXT )";
					
		db.execSQL( qryContacts );
		
		// Create phones table.
		
		String qryPhones = "CREATE TABLE Phones " +
				"( telConId INTEGER, " +
				"telId INTEGER PRIMARY KEY, " +
				"telType TEXT, " +
				"telLada TEXT, " +
				"telNumber TEXT )";
		
		db.execSQL( qryPhones );
		
		// Create processed table.
		
		String qryProcessed = "CREATE TABLE Processed " +
								"( proCatId INTEGER, " +
								"proPdiId INTEGER, " +
								"proProcessed BOOLEAN )";
		
		// SQLite has no real boolean type, so proProcessed is stored as an integer through numeric
		// affinity; the table has no key.
		db.execSQL( qryProcessed );
		
		// Create Location Updates table
		
		String qryLocationUpdates = "CREATE TABLE LocationUpdates " +
				"( luDate REAL, " + 
				"luPdiClave TEXT, " + 
				"luLatitude REAL, " + 
				"luLongitude REAL, " +
				"luVisDistMax INTEGER " +
				" )";
		
		// Must match what onUpgrade produces for older files: the same columns, with luVisDistMax
		// last.
		db.execSQL( qryLocationUpdates );
		
		// Create index.
		
		db.execSQL( "CREATE INDEX categoriespdis_cat ON CategoriesPdis( ordCatId )" );
		db.execSQL( "CREATE INDEX contacts_pdi ON Contacts( conPdiId )" );
		db.execSQL( "CREATE INDEX phones_con ON Phones( telConId )" );
		// A composite index over category and pdi, so lookups that filter on both columns of
		// Processed can use it.
		db.execSQL( "CREATE INDEX processed_catpdi ON Processed( proCatId, proPdiId )" );
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Version 1 files have no LocationUpdates table, so it is created here without
		// luVisDistMax; the next block then adds that column.
		if( oldVersion < 2 ) {
		
			db.execSQL( "CREATE TABLE LocationUpdates " +
					"( luDate REAL, " +
					"luPdiClave TEXT, " +
					"luLatitude REAL, " +
					"luLongitude REAL " +
					" )" );
		}
		
		// Runs for versions 1 and 2, so a version 1 file gets the table from the block above and
		// then the column here; the two checks must stay in this order.
		if( oldVersion <= 2 ) {
			
			db.execSQL( "ALTER TABLE LocationUpdates ADD COLUMN luVisDistMax INTEGER" );
		}
	}
}
