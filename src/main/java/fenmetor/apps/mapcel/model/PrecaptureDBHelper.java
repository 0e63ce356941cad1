/*
 * Creates and migrates the local SQLite schema for precapture data: a Folios table plus Forms,
 * Fields and Commons tables indexed by their frmFolId, fldFrmId and comFolId columns.
 * SQLiteOpenHelper calls onCreate on a brand new database, which builds the full current schema in
 * one pass. It calls onUpgrade when the stored version is below DB_VERSION, which adds the columns
 * and indexes introduced since that version. Both paths have to end at the same schema, so a
 * column added to onCreate also needs a version bump and a matching upgrade branch.
 */
package fenmetor.apps.mapcel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrecaptureDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "mapcel_precapture_db.s3db";

	/**
	 * Raising this number makes existing installs run onUpgrade on their next open; each raise
	 * needs a new "oldVersion < N" branch that adds the same columns onCreate now creates.
	 */
	private static final int DB_VERSION = 10;

	public PrecaptureDBHelper(final Context context) {
		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Folios
		db.execSQL("CREATE TABLE Folios ( folId INTEGER PRIMARY KEY, folIdInterno INTEGER, folCol1Value TEXT, folCol1Width INTEGER, folCol2Value TEXT, folCol2Width INTEGER, folCol3Value TEXT, folCol3Width INTEGER, folCol4Value TEXT, folCol4Width INTEGER, folDate INTEGER, folPdiName TEXT, folPdiCode TEXT, folPdiLatitude REAL, folPdiLongitude REAL, folPdiConfirm TEXT, folPdiVisDistMax INTEGER, folPdiAddress TEXT, folPdiComments TEXT, folActive BOOLEAN, folProcessed BOOLEAN, folOriginalOrder INTEGER, folOrder INTEGER, folSMSTelsTransit TEXT, folSMSMsgTransit TEXT, folCol5Value TEXT, folProcessedForms TEXT, folRutaId INTEGER )");

		// Formularios
		db.execSQL("CREATE TABLE Forms ( frmId INTEGER PRIMARY KEY AUTOINCREMENT, frmFolId INTEGER, frmCode TEXT, frmCol1Value TEXT, frmCol1Width INTEGER, frmCol2Value TEXT, frmCol2Width INTEGER, frmCol3Value TEXT, frmCol3Width INTEGER, frmCol4Value TEXT, frmCol4Width INTEGER, frmSent BOOLEAN, frmDateSent INTEGER )");

		// Campos dentro de formularios
		db.execSQL("CREATE TABLE Fields ( fldFrmId INTEGER, fldName TEXT, fldValue TEXT )");

		// Campos comunes a los folios
		db.execSQL("CREATE TABLE Commons ( comFolId INTEGER, comName TEXT, comValue TEXT )");

		// Índices
		db.execSQL("CREATE INDEX folios_interno ON Folios( folIdInterno )");
		db.execSQL("CREATE INDEX folios_active ON Folios( folActive )");
		db.execSQL("CREATE INDEX folios_activedate ON Folios( folActive, folDate )");
		db.execSQL("CREATE INDEX folios_pdicode ON Folios( folPdiCode )");
		db.execSQL("CREATE INDEX forms_folio ON Forms( frmFolId )");
		db.execSQL("CREATE INDEX fields_forma ON Fields( fldFrmId )");
		db.execSQL("CREATE INDEX commons_folio ON Commons( comFolId )");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folProcessed BOOLEAN");
		}
		// The branches are not exclusive, so an old database runs every later step in order. For
		// example, a version-4 database runs the branches for 5 through 10 and ends with every
		// column onCreate makes; newVersion is not consulted.
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folIdInterno INTEGER");
			db.execSQL("CREATE TABLE Commons ( comFolId INTEGER, comName TEXT, comValue TEXT )");
			db.execSQL("CREATE INDEX commons_folio ON Commons( comFolId )");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folOriginalOrder INTEGER");
			db.execSQL("ALTER TABLE Folios ADD COLUMN folOrder INTEGER");
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folPdiConfirm TEXT");
			db.execSQL("ALTER TABLE Folios ADD COLUMN folPdiVisDistMax INTEGER");
			db.execSQL("ALTER TABLE Folios ADD COLUMN folPdiAddress TEXT");
			db.execSQL("ALTER TABLE Folios ADD COLUMN folPdiComments TEXT");
			db.execSQL("CREATE INDEX folios_pdicode ON Folios( folPdiCode )");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folSMSTelsTransit TEXT");
			db.execSQL("ALTER TABLE Folios ADD COLUMN folSMSMsgTransit TEXT");
		}
		if (oldVersion < 7) {
			// This index depends on folIdInterno, which the earlier "oldVersion < 3" branch adds,
			// so the branch order matters for databases older than version 3.
			db.execSQL("CREATE INDEX folios_interno ON Folios( folIdInterno )");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folCol5Value TEXT");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folProcessedForms TEXT");
		}
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE Folios ADD COLUMN folRutaId INTEGER");
		}
	}
}
