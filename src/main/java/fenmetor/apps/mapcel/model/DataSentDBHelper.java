/*
 * Creates and migrates the SQLite table of sent records. SQLiteOpenHelper runs onCreate when no
 * database file exists, and runs onUpgrade when the stored version is lower than DB_VERSION. A
 * fresh database gets the full version-4 schema straight away, while onUpgrade adds the missing
 * columns and indexes step by step, so both paths end with the same table.
 */
package fenmetor.apps.mapcel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataSentDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raise this whenever the schema changes, and add a matching block to onUpgrade; otherwise
	 * existing installs keep their old schema.
	 */
	private static final int DB_VERSION = 4;
	public static final String DB_NAME = "mapcel_datasent_db.s3db";
	
	public DataSentDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Column order and index names here must stay in step with the upgrade steps, because they
		// recreate the same objects on older databases.
		db.execSQL("CREATE TABLE DataSent ( dsId INTEGER PRIMARY KEY AUTOINCREMENT, dsDate INTEGER, dsType INTEGER, dsNumber TEXT, dsEvent INTEGER, dsFormId INTEGER, dsFormName TEXT, dsPDI TEXT, dsFldRelation TEXT, dsGPSDate INTEGER, dsLatitude REAL, dsLongitude REAL, dsHDOP REAL, dsRawData TEXT, dsRawImages TEXT, dsSent BOOLEAN, dsClosed BOOLEAN, dsExternalData TEXT, dsTotalSendTries INTEGER, dsPosibleError BOOLEAN, dsIncompletePictures BOOLEAN )");
		db.execSQL("CREATE INDEX datasent_dsDate ON DataSent(dsDate)");
		db.execSQL("CREATE INDEX datasent_dsNumber ON DataSent(dsNumber)");
		db.execSQL("CREATE INDEX datasent_UpdateSent ON DataSent(dsFormId, dsNumber)");
		db.execSQL("CREATE INDEX datasent_FindClosed ON DataSent(dsClosed, dsFormId)");
		db.execSQL("CREATE INDEX datasent_UpdateClosed ON DataSent(dsClosed, dsFldRelation)");
		db.execSQL("CREATE INDEX datasent_PosibleError ON DataSent(dsPosibleError)");
		db.execSQL("CREATE INDEX datasent_IncompletePictures ON DataSent(dsIncompletePictures)");
		db.execSQL("CREATE INDEX datasent_Enviados ON DataSent(dsSent)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are cumulative rather than exclusive: a version-1 database runs all three
		// blocks and a version-2 database runs the last two, so each one reaches version 4.
		if(oldVersion == 1){
			db.execSQL("ALTER TABLE DataSent ADD COLUMN dsExternalData TEXT");
		}
		
		if(oldVersion <= 2){
			db.execSQL("ALTER TABLE DataSent ADD COLUMN dsTotalSendTries INTEGER");
			db.execSQL("ALTER TABLE DataSent ADD COLUMN dsPosibleError BOOLEAN");
			db.execSQL("ALTER TABLE DataSent ADD COLUMN dsIncompletePictures BOOLEAN");
			db.execSQL("CREATE INDEX datasent_PosibleError ON DataSent(dsPosibleError)");
			db.execSQL("CREATE INDEX datasent_IncompletePictures ON DataSent(dsIncompletePictures)");
		}
		
		// A version-3 database has every column already and only lacks the index on dsSent.
		if(oldVersion <= 3){
			db.execSQL("CREATE INDEX datasent_Enviados ON DataSent(dsSent)");
		}
	}

}
