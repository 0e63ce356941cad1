/*
 * Stores folios in SQLite, together with their commons, forms and form fields, across the Folios,
 * Commons, Forms and Fields tables, and rebuilds the same object graph on read. insert writes the
 * folio row first, then its commons keyed by the folio id, then each form, whose generated row id
 * becomes the key of that form's fields. Reads go through getFolios, which loads folio rows and
 * then attaches commons and forms per folio, while getFormsByFolio attaches fields per form. open
 * must run before any other data method, because the shared database handle is assigned only
 * there, and deletes always remove child rows before their parent.
 */
package fenmetor.apps.mapcel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class PrecaptureDS
{
	/**
	 * Assigned only by open; every insert, update, delete and query below goes through it, so
	 * calling them first fails on a null handle.
	 */
	private SQLiteDatabase _database;
	private final PrecaptureDBHelper _dbHelper;
	/**
	 * The order of these names fixes the cursor positions that getFolioFromCursor reads by number,
	 * so adding or moving a name means renumbering every index there.
	 */
	private final String[] _columnsFolios = { 
			"folId",

			"folCol1Value",
			"folCol1Width",
			"folCol2Value",
			"folCol2Width",
			"folCol3Value",
			"folCol3Width",
			"folCol4Value",
			"folCol4Width",

			"folDate",
			"folPdiName",
			"folPdiCode",

			"folPdiLatitude",
			"folPdiLongitude",

			"folActive",
			"folProcessed",

			"folIdInterno",
			"folOriginalOrder",
			"folOrder",
			
			"folPdiConfirm",
			"folPdiVisDistMax",
			"folPdiAddress",
			"folPdiComments",
			
			"folSMSTelsTransit",
			"folSMSMsgTransit",

			"folCol5Value",
			"folProcessedForms",
			
			"folRutaId"
	};
	/**
	 * getFormFromCursor reads these by position, for example frmSent at index 11 and frmDateSent
	 * at 12, so this order and those indexes must change together.
	 */
	private final String[] _columnsForms = { 
			"frmId",
			"frmFolId",
			"frmCode",

			"frmCol1Value",
			"frmCol1Width",
			"frmCol2Value",
			"frmCol2Width",
			"frmCol3Value",
			"frmCol3Width",
			"frmCol4Value",
			"frmCol4Width",

			"frmSent",
			"frmDateSent",
	};
	/**
	 * Both short lists are read by position 0 to 2 as owner id, name and value, in
	 * getFieldFromCursor and getCommonFromCursor.
	 */
	private final String[] _columnsFields = { "fldFrmId", "fldName", "fldValue" };
	private final String[] _columnsCommons = { "comFolId", "comName", "comValue" };

	public PrecaptureDS(Context context)
	{
		_dbHelper = new PrecaptureDBHelper(context);
	}

	/**
	 * Obtains a writable database from the helper; the handle is kept until close and reused by
	 * all calls.
	 */
	public void open()
	{
		_database = _dbHelper.getWritableDatabase();
	}

	public void close()
	{
		_dbHelper.close();
	}

	/**
	 * The folio id is taken from the object, not generated, and it is also the value returned.
	 * Commons and forms are linked to the folio through that id, while fields are linked to the
	 * row id that the Forms insert returns.
	 */
	public long insert(Folio folio)
	{
		ContentValues values;

		values = new ContentValues();
		values.put("folId", folio.getId());
		values.put("folCol1Value", folio.getColumn1().getValue());
		values.put("folCol1Width", folio.getColumn1().getWidth());
		values.put("folCol2Value", folio.getColumn2().getValue());
		values.put("folCol2Width", folio.getColumn2().getWidth());
		values.put("folCol3Value", folio.getColumn3().getValue());
		values.put("folCol3Width", folio.getColumn3().getWidth());
		values.put("folCol4Value", folio.getColumn4().getValue());
		values.put("folCol4Width", folio.getColumn4().getWidth());
		// Only the value of column 5 is stored; its width has no table column, and
		// getFolioFromCursor restores it as 100.
		values.put("folCol5Value", folio.getColumn5().getValue());

		values.put("folDate", folio.getDate().getTime());
		values.put("folPdiName", folio.getPdiName());
		values.put("folPdiCode", folio.getPdiCode());
		values.put("folPdiLatitude", folio.getPdiLatitude());
		values.put("folPdiLongitude", folio.getPdiLongitude());
		values.put("folPdiConfirm", folio.getPdiConfim());
		values.put("folPdiVisDistMax", folio.getPdiVisMaxDist());
		values.put("folPdiAddress", folio.getPdiAddress());
		values.put("folPdiComments", folio.getPdiComments());
		values.put("folActive", folio.isActive());
		values.put("folProcessed", folio.isProcessed());

		values.put("folIdInterno", folio.getIdInterno());
		// folOriginalOrder and folOrder start equal here; setFolioOrder also writes both, so on
		// any path shown they hold the same value.
		values.put("folOriginalOrder", folio.getOrder());
		values.put("folOrder", folio.getOrder());
		values.put("folSMSTelsTransit", folio.getSMSTelsTransit());
		values.put("folSMSMsgTransit", folio.getSMSMsgTransit());
		values.put("folProcessedForms", folio.getProcessedForms());
		values.put("folRutaId", folio.getRutaId());
		
		_database.insert("Folios", null, values);

		Log.d("TEST", "SAVING CAMPOS");
		for (int i = 0; i < folio.getCommons().size(); i++)
		{
			values = new ContentValues();
			values.put("comFolId", folio.getId());
			values.put("comName", folio.getCommons().get(i).getName());
			values.put("comValue", folio.getCommons().get(i).getValue());

			_database.insert("Commons", null, values);				
		}

		for (int i = 0; i < folio.getForms().size(); i++)
		{
			Form form = folio.getForms().get(i);
			values = new ContentValues();
			values.put("frmFolId", folio.getId());
			values.put("frmCode", form.getCode());
			values.put("frmCol1Value", form.getColumn1().getValue());
			values.put("frmCol1Width", form.getColumn1().getWidth());
			values.put("frmCol2Value", form.getColumn2().getValue());
			values.put("frmCol2Width", form.getColumn2().getWidth());
			values.put("frmCol3Value", form.getColumn3().getValue());
			values.put("frmCol3Width", form.getColumn3().getWidth());
			values.put("frmCol4Value", form.getColumn4().getValue());
			values.put("frmCol4Width", form.getColumn4().getWidth());
			values.put("frmSent", form.isSent());
			// A new form row has no send date yet; setFormSent fills frmDateSent with epoch
			// milliseconds later.
			values.put("frmDateSent", (String) null);

			// The generated frmId is captured so that the fields inserted next point at this exact
			// form row.
			long insertId = _database.insert("Forms", null, values);

			for (int j = 0; j < form.getFields().size(); j++)
			{
				values = new ContentValues();
				values.put("fldFrmId", insertId);
				values.put("fldName", form.getFields().get(j).getName());
				values.put("fldValue", form.getFields().get(j).getValue());

				_database.insert("Fields", null, values);				
			}

		}

		return folio.getId();
	}

	/**
	 * Removes every unsent form with its fields. The folio and its commons are dropped only if no
	 * sent form remains; otherwise the folio stays but is marked inactive. Example: with three
	 * forms, one of them sent, two forms are deleted and the folio row survives with folActive set
	 * to false.
	 */
	public void deleteIfNotSent(long folioId)
	{
		boolean haveSent = false;
		for (Form form : getFormsByFolio(folioId))
		{
			if (!form.isSent())
			{
				// Fields go first so that no field row is left pointing at a deleted form id.
				_database.delete("Fields", "fldFrmId=" + form.getId(), null);
				_database.delete("Forms", "frmId=" + form.getId(), null);				
			}
			else
				haveSent = true;
		}
		
		if (!haveSent)
		{
			_database.delete("Commons", "comFolId=" + folioId, null);
			_database.delete("Folios", "folId=" + folioId, null);
		}
		else
			setFolioInactive(folioId);
	}
	
	/**
	 * Purges inactive folios whose date is older than the cutoff, along with their forms, fields
	 * and commons. The cutoff is the current epoch milliseconds minus days times 86400000,
	 * computed as a long: for days=7 that is 604800000 ms subtracted. folDate is compared directly
	 * because insert stores it as epoch milliseconds.
	 */
	public void deleteInactiveFoliosOlderThan(int days)
	{
		// obtener los folios anteriores a los dias indicados, que ya no son activos
		ArrayList<Folio> folios = getFolios("folActive=0 AND folDate<" + (System.currentTimeMillis() - days * 86400000L), null);
		// The folios arrive with their forms already loaded by getFolios, so each child set can be
		// deleted before its parent row.
		for (Folio folio : folios)
		{
			for (Form form : folio.getForms())
			{
				_database.delete("Fields", "fldFrmId=" + form.getId(), null);
				_database.delete("Forms", "frmId=" + form.getId(), null);

			}
			_database.delete("Commons", "comFolId=" + folio.getId(), null);
			_database.delete("Folios", "folId=" + folio.getId(), null);
		}
	}

	/**
	 * A soft delete: the row and its children stay, but the folio drops out of getActiveFolios and
	 * getFoliosByPdi, and becomes eligible for deleteInactiveFoliosOlderThan.
	 */
	public void setFolioInactive(long folioId)
	{
		ContentValues values = new ContentValues();
		values.put("folActive", false);
		_database.update("Folios", values, "folId=" + folioId, null);
	}

	public void setFolioProcessed(long folioId, boolean processed)
	{
		ContentValues values = new ContentValues();
		values.put("folProcessed", processed);
		_database.update("Folios", values, "folId=" + folioId, null);
	}

	/**
	 * Marks one form as sent and records the time as epoch milliseconds. deleteIfNotSent then
	 * keeps this form and its fields.
	 */
	public void setFormSent(long formId, Date date)
	{
		ContentValues values = new ContentValues();
		values.put("frmSent", true);
		values.put("frmDateSent", date.getTime());
		_database.update("Forms", values, "frmId=" + formId, null);
	}

	/**
	 * Writes the same order into both columns; reads use folOrder, both for the default sort in
	 * getFolios and for the folio's order value.
	 */
	public void setFolioOrder(long folioId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("folOriginalOrder", order);
		values.put("folOrder", order);
		_database.update("Folios", values, "folId=" + folioId, null);
	}
	
	/**
	 * The id is passed as a bound argument. The first row under folId DESC is returned, and null
	 * is returned when no row matches.
	 */
	public Folio getFolioById(long id)
	{
		ArrayList<Folio> items = getFolios("folId=?", new String[] { Long.toString(id) }, "folId DESC");
		return (items.size() > 0) ? items.get(0) : null;
	}
	
	/**
	 * Matches on folIdInterno instead of the primary id. If several folios share it, the one with
	 * the highest folId wins because of the descending sort.
	 */
	public Folio getFolioByIdInterno(long idInterno)
	{
		ArrayList<Folio> items = getFolios("folIdInterno=?", new String[] { Long.toString(idInterno) }, "folId DESC");
		return (items.size() > 0) ? items.get(0) : null;
	}
	
	public ArrayList<Folio> getActiveFolios()
	{
		return getFolios("folActive=1", null);
	}

	private ArrayList<Folio> getInactiveFolios()
	{
		return getFolios("folActive=0", null);
	}

	/**
	 * COLLATE NOCASE makes the code match regardless of letter case, for example "ab1" matches
	 * "AB1". Only active folios are returned, newest id first.
	 */
	public ArrayList<Folio> getFoliosByPdi(String pdiCode)
	{
		return getFolios("folPdiCode=? COLLATE NOCASE AND folActive=1", new String[] { pdiCode }, "folId DESC");
	}

	/**
	 * Default ordering is by folOrder, then by date, then by the four column values, so ties in
	 * order fall back to the earliest date.
	 */
	private ArrayList<Folio> getFolios(String selection, String[] selectionArgs)
	{
		return getFolios(selection, selectionArgs, "folOrder, folDate, folCol1Value, folCol2Value, folCol3Value, folCol4Value");
	}

	/**
	 * Runs in two phases: all folio rows are read and the cursor is closed, and only then are the
	 * child queries issued per folio. An empty result yields an empty list, not null.
	 */
	private ArrayList<Folio> getFolios(String selection, String[] selectionArgs, String orderBy)
	{
		ArrayList<Folio> listResult = new ArrayList<Folio>();

		Cursor cursor = _database.query("Folios", _columnsFolios, selection, selectionArgs, null, null, orderBy);

		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			listResult.add(getFolioFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		for (Folio folio : listResult)
		{
			// Two more queries run per folio, and getFormsByFolio adds one per form, so loading N
			// folios costs several queries per folio.
			folio.setCommons(getCommonsByFolio(folio.getId()));
			folio.setForms(getFormsByFolio(folio.getId()));
		}

		return listResult;
	}

	/**
	 * Commons come back in the database's default order, since no orderBy is given.
	 */
	public ArrayList<Common> getCommonsByFolio(long folId)
	{
		ArrayList<Common> listResult = new ArrayList<Common>();

		Cursor cursor = _database.query("Commons", _columnsCommons, "comFolId=" + folId, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			listResult.add(getCommonFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return listResult;
	}

	/**
	 * Forms are sorted by code, then by their four column values, and each form's fields are
	 * loaded after this cursor has been closed.
	 */
	public ArrayList<Form> getFormsByFolio(long folId)
	{
		ArrayList<Form> listResult = new ArrayList<Form>();

		Cursor cursor = _database.query("Forms", _columnsForms, "frmFolId=" + folId, null, null, null, "frmCode, frmCol1Value, frmCol2Value, frmCol3Value, frmCol4Value");

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			listResult.add(getFormFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		for (Form form : listResult)
			form.setFields(getFieldsByform(form.getId()));

		return listResult;
	}

	/**
	 * Returns null when no form row has this id; otherwise the form is returned with its fields
	 * attached.
	 */
	public Form getFormById(long id)
	{
		Form result = null;
		Cursor cursor = _database.query("Forms", _columnsForms, "frmId=" + id, null, null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast())
			result = getFormFromCursor(cursor);
		cursor.close();

		if (result != null)
			result.setFields(getFieldsByform(result.getId()));

		return result;
	}

	/**
	 * Returns an empty list when the form has no fields.
	 */
	public ArrayList<Field> getFieldsByform(long formId)
	{
		ArrayList<Field> listResult = new ArrayList<Field>();

		Cursor cursor = _database.query("Fields", _columnsFields, "fldFrmId=" + formId, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			listResult.add(getFieldFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return listResult;
	}

	/**
	 * Reads each value by its position in _columnsFolios. Index 17, folOriginalOrder, is not read,
	 * so the folio's order comes from folOrder at index 18.
	 */
	private Folio getFolioFromCursor(Cursor cursor)
	{
		Folio folio = new Folio();
		folio.setId(cursor.getLong(0));

		folio.setColumn1(new Column(cursor.getString(1), cursor.getInt(2)));
		folio.setColumn2(new Column(cursor.getString(3), cursor.getInt(4)));
		folio.setColumn3(new Column(cursor.getString(5), cursor.getInt(6)));
		folio.setColumn4(new Column(cursor.getString(7), cursor.getInt(8)));
		folio.setDate(new Date(cursor.getLong(9)));

		folio.setPdiName(cursor.getString(10));
		folio.setPdiCode(cursor.getString(11));
		folio.setPdiLatitude(cursor.getDouble(12));
		folio.setPdiLongitude(cursor.getDouble(13));

		folio.setActive(cursor.getInt(14) > 0);
		// A null folProcessed reads as false instead of relying on getInt of a null.
		folio.setProcessed(!cursor.isNull(15) && cursor.getInt(15) > 0);

		folio.setIdInterno(cursor.getLong(16));
		folio.setOrder(cursor.getInt(18));

		// Columns from 19 onward are checked for null and replaced with an empty string or 0, so
		// the Folio fields never receive null from these columns.
		folio.setPdiConfim(cursor.isNull(19) ? "" : cursor.getString(19));
		folio.setPdiVisMaxDist(cursor.isNull(20) ? 0 : cursor.getInt(20));
		folio.setPdiAddress(cursor.isNull(21) ? "" : cursor.getString(21));
		folio.setPdiComments(cursor.isNull(22) ? "" : cursor.getString(22));
		folio.setSMSTelsTransit(cursor.isNull(23) ? "" : cursor.getString(23));
		folio.setSMSMsgTransit(cursor.isNull(24) ? "" : cursor.getString(24));
		// The width is fixed at 100 here because insert stores only the value of column 5.
		folio.setColumn5(new Column(cursor.isNull(25) ? "" : cursor.getString(25), 100));
		folio.setProcessedForms(cursor.isNull(26) ? "" : cursor.getString(26));
		folio.setRutaId(cursor.isNull(27) ? 0 : cursor.getLong(27));

		return folio;
	}

	private Form getFormFromCursor(Cursor cursor)
	{
		Form item = new Form();
		item.setId(cursor.getLong(0));
		item.setFolioId(cursor.getLong(1));
		item.setCode(cursor.getString(2));

		item.setColumn1(new Column(cursor.getString(3), cursor.getInt(4)));
		item.setColumn2(new Column(cursor.getString(5), cursor.getInt(6)));
		item.setColumn3(new Column(cursor.getString(7), cursor.getInt(8)));
		item.setColumn4(new Column(cursor.getString(9), cursor.getInt(10)));

		// frmSent is stored as an integer and any value above 0 counts as sent.
		item.setSent(cursor.getInt(11) > 0);
		// frmDateSent is null until setFormSent runs.
		item.setSentDate(new Date(cursor.getLong(12)));
		return item;
	}

	private Field getFieldFromCursor(Cursor cursor)
	{
		Field item = new Field();
		item.setFormId(cursor.getLong(0));
		item.setName(cursor.getString(1));
		item.setValue(cursor.getString(2));
		return item;
	}

	private Common getCommonFromCursor(Cursor cursor)
	{
		Common item = new Common();
		item.setFolioId(cursor.getLong(0));
		item.setName(cursor.getString(1));
		item.setValue(cursor.getString(2));
		return item;
	}

	/**
	 * A serializable folio with every field pre-initialized: an empty string, 0, the epoch date,
	 * active true, and empty lists. A new folio can therefore be inserted without nulls in these
	 * fields.
	 */
	public static class Folio implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private long _id = 0;
		private Column _column1 = new Column();
		private Column _column2 = new Column();
		private Column _column3 = new Column();
		private Column _column4 = new Column();
		private Column _column5 = new Column();
		private Date _date = new Date(0);
		private String _pdiName = "";
		private String _pdiCode = "";
		private double _pdiLatitude = 0;
		private double _pdiLongitude = 0;
		private String _pdiConfim = "";
		private int _pdiVisMaxDist = 0;
		private String _pdiAddress = "";
		private String _pdiComments = "";
		private boolean _active = true;
		private boolean _processed = false;
		private long _rutaId = 0;

		// SMS
		private String _SMSTelsTransit = "";
		private String _SMSMsgTransit = "";

		private long _idInterno = 0;
		private int _order = 0;
		/**
		 * Replaced wholesale by setForms when a folio is loaded, so callers holding the old list
		 * do not see the loaded forms.
		 */
		ArrayList<Form> _forms = new ArrayList<PrecaptureDS.Form>();
		private ArrayList<Common> _commons = new ArrayList<Common>();
		private String _processedForms = "";

		public long getId()
		{
			return _id;
		}

		public void setId(long id)
		{
			_id = id;
		}

		public Column getColumn1()
		{
			return _column1;
		}

		public void setColumn1(Column column1)
		{
			_column1 = column1;
		}

		public Column getColumn2()
		{
			return _column2;
		}

		public void setColumn2(Column column2)
		{
			_column2 = column2;
		}

		public Column getColumn3()
		{
			return _column3;
		}

		public void setColumn3(Column column3)
		{
			_column3 = column3;
		}

		public Column getColumn4()
		{
			return _column4;
		}

		public void setColumn4(Column column4)
		{
			_column4 = column4;
		}

		public Column getColumn5()
		{
			return _column5;
		}

		public void setColumn5(Column column5)
		{
			_column5 = column5;
		}
		
		public Date getDate()
		{
			return _date;
		}

		public void setDate(Date date)
		{
			_date = date;
		}

		public String getPdiName()
		{
			return _pdiName;
		}

		public void setPdiName(String pdiName)
		{
			_pdiName = pdiName;
		}

		public String getPdiCode()
		{
			return _pdiCode;
		}

		public void setPdiCode(String pdiCode)
		{
			_pdiCode = pdiCode;
		}

		public double getPdiLatitude()
		{
			return _pdiLatitude;
		}

		public void setPdiLatitude(double pdiLatitude)
		{
			_pdiLatitude = pdiLatitude;
		}

		public double getPdiLongitude()
		{
			return _pdiLongitude;
		}

		public void setPdiLongitude(double pdiLongitude)
		{
			_pdiLongitude = pdiLongitude;
		}

		public boolean isActive()
		{
			return _active;
		}

		public void setActive(boolean active)
		{
			_active = active;
		}

		public boolean isProcessed()
		{
			return _processed;
		}

		public void setProcessed(boolean processed)
		{
			_processed = processed;
		}

		public ArrayList<Form> getForms()
		{
			return _forms;
		}

		public void setForms(ArrayList<Form> forms)
		{
			_forms = forms;
		}

		public long getIdInterno()
		{
			return _idInterno;
		}

		public void setIdInterno(long idInterno)
		{
			_idInterno = idInterno;
		}

		public ArrayList<Common> getCommons()
		{
			return _commons;
		}

		public void setCommons(ArrayList<Common> commons)
		{
			_commons = commons;
		}

		public int getOrder()
		{
			return _order;
		}

		public void setOrder(int order)
		{
			_order = order;
		}

		public String getPdiConfim()
		{
			return _pdiConfim;
		}

		public void setPdiConfim(String pdiConfim)
		{
			_pdiConfim = pdiConfim;
		}

		public int getPdiVisMaxDist()
		{
			return _pdiVisMaxDist;
		}

		public void setPdiVisMaxDist(int pdiVisMaxDist)
		{
			_pdiVisMaxDist = pdiVisMaxDist;
		}

		public String getPdiAddress()
		{
			return _pdiAddress;
		}

		public void setPdiAddress(String pdiAddress)
		{
			_pdiAddress = pdiAddress;
		}

		public String getPdiComments()
		{
			return _pdiComments;
		}

		public void setPdiComments(String pdiComments)
		{
			_pdiComments = pdiComments;
		}

		public String getSMSTelsTransit()
		{
			return _SMSTelsTransit;
		}

		public void setSMSTelsTransit(String smsTelsTransit)
		{
			_SMSTelsTransit = smsTelsTransit;
		}

		public String getSMSMsgTransit()
		{
			return _SMSMsgTransit;
		}

		public void setSMSMsgTransit(String smsMsgTransit)
		{
			_SMSMsgTransit = smsMsgTransit;
		}

		public String getProcessedForms()
		{
			return _processedForms;
		}

		public void setProcessedForms(String processedForms)
		{
			_processedForms = processedForms;
		}

		public long getRutaId()
		{
			return _rutaId;
		}

		public void setRutaId(long rutaId)
		{
			_rutaId = rutaId;
		}
	}

	/**
	 * Pairs a display value with a width; the no-argument form starts at "" and 0.
	 */
	public static class Column implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int _width;
		private String _value;

		public Column(String value, int width)
		{
			_value = value;
			_width = width;
		}

		public Column()
		{
			_width = 0;
			_value = "";
		}

		public int getWidth()
		{
			return _width;
		}

		public void setWidth(int width)
		{
			_width = width;
		}

		public String getValue()
		{
			return _value;
		}

		public void setValue(String value)
		{
			_value = value;
		}
	}

	/**
	 * A named value attached to a folio through the folio id, stored as a Commons row.
	 */
	public static class Common implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private long _folioId;
		private String _name;
		private String _value;

		public Common(long folioId, String name, String value)
		{
			_folioId = folioId;
			_name = name;
			_value = value;
		}

		public Common()
		{
			_name = "";
			_value = "";
			_folioId = 0;
		}

		public String getName()
		{
			return _name;
		}

		public void setName(String name)
		{
			_name = name;
		}

		public String getValue()
		{
			return _value;
		}

		public void setValue(String value)
		{
			_value = value;
		}

		public long getFolioId()
		{
			return _folioId;
		}

		public void setFolioId(long folioId)
		{
			_folioId = folioId;
		}

	}	

	/**
	 * A form belongs to one folio and owns its fields. Id, folio id, code, four columns and the
	 * sent state round-trip through the Forms table.
	 */
	public static class Form implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private long _id = 0;
		private long _folioId = 0;
		private String _code = "";
		private Column _column1 = new Column();
		private Column _column2 = new Column();
		private Column _column3 = new Column();
		private Column _column4 = new Column();
		private boolean _sent = false;
		private Date _sentDate = new Date(0);
		private ArrayList<Field> _fields = new ArrayList<PrecaptureDS.Field>();

		// Datos para los forms Mapcel
		private String _name = "";
		private String _path = "";
		private int _mapcelFormId = 0;
		private boolean _checkinOnly = false;

		public long getId()
		{
			return _id;
		}

		public void setId(long id)
		{
			_id = id;
		}

		public long getFolioId()
		{
			return _folioId;
		}

		public void setFolioId(long folioId)
		{
			_folioId = folioId;
		}

		public String getCode()
		{
			return _code;
		}

		public void setCode(String code)
		{
			_code = code;
		}

		public Column getColumn1()
		{
			return _column1;
		}

		public void setColumn1(Column column1)
		{
			_column1 = column1;
		}

		public Column getColumn2()
		{
			return _column2;
		}

		public void setColumn2(Column column2)
		{
			_column2 = column2;
		}

		public Column getColumn3()
		{
			return _column3;
		}

		public void setColumn3(Column column3)
		{
			_column3 = column3;
		}

		public Column getColumn4()
		{
			return _column4;
		}

		public void setColumn4(Column column4)
		{
			_column4 = column4;
		}

		public boolean isSent()
		{
			return _sent;
		}

		public void setSent(boolean sent)
		{
			_sent = sent;
		}

		public Date getSentDate()
		{
			return _sentDate;
		}

		public void setSentDate(Date sentDate)
		{
			_sentDate = sentDate;
		}

		public ArrayList<Field> getFields()
		{
			return _fields;
		}

		public void setFields(ArrayList<Field> fields)
		{
			_fields = fields;
		}

		public String getName()
		{
			return _name;
		}

		public void setName(String name)
		{
			_name = name;
		}

		public String getPath()
		{
			return _path;
		}

		public void setPath(String path)
		{
			this._path = path;
		}

		public int getMapcelFormId()
		{
			return _mapcelFormId;
		}

		public void setMapcelFormId(int mapcelFormId)
		{
			this._mapcelFormId = mapcelFormId;
		}

		public boolean isCheckinOnly()
		{
			return _checkinOnly;
		}

		public void setCheckinOnly(boolean checkinOnly)
		{
			this._checkinOnly = checkinOnly;
		}


		/**
		 * Sorts by name first; only when two names are equal does column 1's value decide. For
		 * example, ("A","2") comes after ("A","1") and before ("B","0").
		 */
		public static class NameComparator implements Comparator<Form>
		{
			@Override
			public int compare(Form f1, Form f2)
			{
				// compara primero por nombre, si son iguales compara por variable
				if (f1.getName().compareTo(f2.getName()) == 0)
					return f1.getColumn1().getValue().compareTo(f2.getColumn1().getValue());
				else
					return f1.getName().compareTo(f2.getName());
			}
		}

		/**
		 * Builds a copy that shares no mutable state with this form. Its columns are the new
		 * form's own Column objects, written through their setters. The date is rebuilt from its
		 * milliseconds and each field is a new Field, so changing the copy leaves the original
		 * untouched.
		 */
		@Override
		public Form clone()
		{
			Form form = new Form();
			form.setId(getId());
			form.setFolioId(getFolioId());
			form.setCode(getCode());
			form.getColumn1().setValue(getColumn1().getValue());
			form.getColumn1().setWidth(getColumn1().getWidth());
			form.getColumn2().setValue(getColumn2().getValue());
			form.getColumn2().setWidth(getColumn2().getWidth());
			form.getColumn3().setValue(getColumn3().getValue());
			form.getColumn3().setWidth(getColumn3().getWidth());
			form.getColumn4().setValue(getColumn4().getValue());
			form.getColumn4().setWidth(getColumn4().getWidth());
			form.setSent(isSent());
			form.setSentDate(new Date(getSentDate().getTime()));
			// The copy's field list starts empty, so appending gives exactly one new Field per
			// original field.
			for (Field field : getFields())
				form.getFields().add(new Field(field.getFormId(), field.getName(), field.getValue()));
			form.setName(getName());
			form.setPath(getPath());
			form.setMapcelFormId(getMapcelFormId());
			form.setCheckinOnly(isCheckinOnly());
			
			return form;
		}
	}

	/**
	 * A name and value belonging to one form, linked through the form's row id in fldFrmId.
	 */
	public static class Field implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private long _formId;
		private String _name;
		private String _value;

		public Field(long formId, String name, String value)
		{
			_formId = formId;
			_name = name;
			_value = value;
		}

		public Field()
		{
			_name = "";
			_value = "";
			_formId = 0;
		}

		public String getName()
		{
			return _name;
		}

		public void setName(String name)
		{
			_name = name;
		}

		public String getValue()
		{
			return _value;
		}

		public void setValue(String value)
		{
			_value = value;
		}

		public long getFormId()
		{
			return _formId;
		}

		public void setFormId(long formId)
		{
			_formId = formId;
		}
	}	
}
