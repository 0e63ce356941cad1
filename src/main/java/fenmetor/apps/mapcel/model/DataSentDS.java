/*
 * Keeps a local SQLite table named DataSent that holds captures and events, and gives the rest of
 * the app insert, update, query, paging and purge operations on it. Open must be called before any
 * other method, because every query and update goes through the database handle that Open obtains
 * from DataSentDBHelper. Insert writes a DataSent object into a row column by column, and
 * GetDataSentFromCursor reads a row back by position, so both depend on the column order of
 * _allColumns. Boolean flags are stored as 1 or 0, which is why the filters compare dsSent,
 * dsClosed, dsPosibleError and dsIncompletePictures with 0 or 1.
 */
package fenmetor.apps.mapcel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class DataSentDS {

     // Database fields
    private SQLiteDatabase _database;
    private final DataSentDBHelper _dbHelper;
    /**
     * Projection used by every full-row query. GetDataSentFromCursor reads values by index, so
     * index 0 must stay dsId and index 20 must stay dsIncompletePictures. Reordering or inserting
     * a name here shifts every field it fills.
     */
    private final String[] _allColumns = {
            "dsId",
            "dsDate",
            "dsType",
            "dsNumber",
            "dsEvent",
            "dsFormId",
            "dsFormName",
            "dsPDI",
            "dsFldRelation",
            "dsRawData",
            "dsRawImages",
            "dsSent",
            "dsClosed",
            "dsExternalData",
            "dsGPSDate",
            "dsLatitude",
            "dsLongitude",
            "dsHDOP",
            "dsTotalSendTries",
            "dsPosibleError",
            "dsIncompletePictures"
    };

    public DataSentDS(Context context) {
        _dbHelper = new DataSentDBHelper(context);
    }

    /**
     * Must come before any query or update, because _database is only assigned here and stays null
     * until then.
     */
    public void Open() {
        _database = _dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper, so the _database handle kept in this object should not be used
     * again until Open has been called.
     */
    public void Close() {
        _dbHelper.close();
    }

    /**
     * Copies every DataSent field except the id into a new row and returns the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails. Fields left null on the object are
     * written as null, and GetDataSentFromCursor leaves such columns null when reading.
     */
    public long Insert(DataSent dataSent) {
        ContentValues values = new ContentValues();

        values.put("dsDate", dataSent.getDate());
        values.put("dsType", dataSent.getType());
        values.put("dsNumber", dataSent.getNumber());
        values.put("dsEvent", dataSent.getEvent());
        values.put("dsFormId", dataSent.getFormId());
        values.put("dsFormName", dataSent.getFormName());
        values.put("dsPDI", dataSent.getPdi());
        values.put("dsFldRelation", dataSent.getFldRelation());
        values.put("dsGPSDate", dataSent.getPosDate());
        values.put("dsLatitude", dataSent.getPosLatitude());
        values.put("dsLongitude", dataSent.getPosLongitude());
        values.put("dsHDOP", dataSent.getPosHDOP());
        values.put("dsSent", dataSent.getSent());
        values.put("dsClosed", dataSent.getClosed());
        values.put("dsRawData", dataSent.getRawData());
        values.put("dsRawImages", dataSent.getRawImages());
        values.put("dsExternalData", dataSent.getExternalData());
        values.put("dsTotalSendTries", dataSent.getTotalSendTries());
        values.put("dsPosibleError", dataSent.getPosibleError());
        values.put("dsIncompletePictures", dataSent.getIncompletePictures());

        return _database.insert("DataSent", null, values);
    }

    /**
     * Marks one row, found by its dsId, as sent and clears its possible-error flag in the same
     * update. A successful send therefore also ends any error state set by updateSendTries.
     */
    public void UpdateSent(long id) {
        ContentValues values = new ContentValues();
        values.put("dsSent", true);
        values.put("dsPosibleError", false);

        String[] args = { "" + id };
        _database.update("DataSent", values, "dsId=?", args);
    }

    /**
     * Flags one row by dsId as having incomplete pictures. The String overload further down does
     * the same by capture number and can touch several rows.
     */
    public void MarkFormAsCorrupt(long id) {
        ContentValues values = new ContentValues();
        values.put("dsIncompletePictures", true);

        String[] args = { "" + id };
        _database.update("DataSent", values, "dsId=?", args);
    }

    /**
     * Overwrites the try counter with the given total rather than incrementing it, so the caller
     * must pass the value it has already counted.
     */
    public void updateSendTries(long id, int total, boolean posibleError) {
        ContentValues values = new ContentValues();

        values.put("dsTotalSendTries", total);
        values.put("dsPosibleError", posibleError);

        String[] args = { "" + id };
        _database.update("DataSent", values, "dsId=?", args);
    }

    public int GetTotalRecords(){
        return (int)DatabaseUtils.queryNumEntries(_database, "DataSent");
    }

    /**
     * Removes every row whose dsDate is older than the cutoff, first deleting the image files
     * those rows list in dsRawImages and then deleting the rows. The paths must be read before the
     * delete because they are stored only in those rows. For example, "a.jpg|b.jpg" gives two
     * paths, each passed to File.delete. Its result is not checked, so a missing file does not
     * stop the purge. Rows with a null dsDate never match, since comparing null in SQL is not
     * true.
     */
    public void PurgeOldRecords() {
        // 31 days in milliseconds
        long timeLimit = System.currentTimeMillis() - 2678400000L;
        String[] projection = { "dsRawImages" };
        // The cutoff is the current epoch milliseconds minus 2,678,400,000 (31 × 86,400,000), so
        // dsDate has to hold epoch milliseconds for this to select rows older than 31 days.
        String[] args = { timeLimit + "" };
        Cursor cursor = _database.query("DataSent", projection, "dsDate < ?", args, null, null, null);

        // On an empty result, isAfterLast is already true after moveToFirst, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Delete the image files of the capture, separated by '|'
            if(!cursor.isNull(0)) {
                String imagesList = cursor.getString(0);

                if (imagesList != null) {
                    // split takes a regular expression, so the pipe is escaped. An unescaped "|"
                    // would split between every character.
                    String[] images = imagesList.split("\\|");
                    for (String pathImage : images) {
                        File fileImage = new File(pathImage);
                        fileImage.delete();
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Delete record
        _database.delete("DataSent", "dsDate < " + timeLimit, null);
    }

    /**
     * True when at least one row for formId still has dsClosed equal to 0. Rows whose flag is null
     * are not counted.
     */
    public boolean IsFormOpen(int formId) {
        boolean result = false;

        String[] args = { "" + formId };

        Cursor cursor = _database.rawQuery("SELECT COUNT(*) FROM DataSent" +
                " WHERE dsClosed=0" +
                " AND dsFormId=?", args);
        cursor.moveToFirst();

        result = cursor.getInt(0) > 0;

        cursor.close();

        return result;
    }

    /** This function return the list of forms No Closed by FormId
     * @param formId: dependent form
     * @return list of dependent forms opened
     */
    public ArrayList<DataSent> GetFormsOpened(int formId) {
        ArrayList<DataSent> listOfClosingForms = new ArrayList<DataSent>();

        String[] args = { "" + formId };

        // Newest first: ValidateOpening in DependencyRules takes element 0 as the capture to
        // reuse, so changing this order changes which capture it offers.
        Cursor cursor = _database.query("DataSent", _allColumns,
                "dsClosed=0 AND " +
                "dsFormId=?", args,
            null, null, "dsDate DESC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            DataSent dependentForm = GetDataSentFromCursor(cursor);
            listOfClosingForms.add(dependentForm);

            cursor.moveToNext();
        }

        cursor.close();

        return listOfClosingForms;
    }

    /** This functions returns the list of not closed forms whose fldRelation starts with the given form number
     * @param formNumber: Form number
     * @return List of forms with relations with that Form Number
     */
    public ArrayList<DataSent> GetFormsRelationsAlike(String formNumber){
        ArrayList<DataSent> listOfClosingForms = new ArrayList<DataSent>();

        // The trailing % makes this a prefix match under LIKE. For "12", rows with relations "12",
        // "120" and "12-A" all match. A % or _ inside formNumber also acts as a wildcard, and
        // SQLite LIKE ignores ASCII case by default.
        String[] args = { formNumber + "%" };

        // No ORDER BY is given, so the list comes back in whatever order SQLite returns.
        Cursor cursor = _database.query("DataSent", _allColumns,
                "dsClosed=0 AND dsFldRelation LIKE ?",
                args, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            DataSent dependentForm = GetDataSentFromCursor(cursor);
            listOfClosingForms.add(dependentForm);

            cursor.moveToNext();
        }

        cursor.close();

        return listOfClosingForms;
    }

    /**
     * Closes every still-open row whose dsFldRelation equals the argument exactly, unlike the
     * prefix match in GetFormsRelationsAlike. Concatenating with "" turns a null argument into the
     * text "null".
     */
    public void CloseRelatedForms(String fldRelation) {
        ContentValues values = new ContentValues();
        values.put("dsClosed", true);

        String[] args = { "" + fldRelation };
        _database.update("DataSent", values, "dsClosed=0 AND dsFldRelation=?", args);
    }

    /**
     * Writes the external data onto every row that matches both the form id and the capture
     * number. If no row matches, nothing is stored and no error is reported.
     */
    public void UpdateFormExternalData(FormDataUpdate formDataUpdate) {
        ContentValues values = new ContentValues();
        values.put("dsExternalData", formDataUpdate.getData());

        String[] args = { "" + formDataUpdate.getFormId(), formDataUpdate.getCaptureId() };
        _database.update("DataSent", values, "dsFormId=? AND dsNumber=?", args);
    }

    /**
     * Uses the same dsFormId filter as GetPaginatedRecordsByForm, so its count, covering open and
     * closed rows alike, is the total that method pages over.
     */
    public int GetTotalRelationsByForm(int formId) {
        Cursor cursor = _database.rawQuery("SELECT COUNT(*) FROM DataSent" +
                                           " WHERE dsFormId=" + formId, null);
        cursor.moveToFirst();

        final int result = cursor.getInt(0);

        cursor.close();

        return result;
    }

    /**
     * Loads every row of the form, newest first, and copies only one page of them. pageIndex is
     * clamped into 0..totalPages-1, so an out-of-range index returns the last or first page
     * instead of nothing. For example, 25 rows with pageSize 10 give totalPages 3. A pageIndex of
     * 5 becomes 2, the cursor starts at offset 20, and 5 records are returned. With no rows, the
     * list is empty. With pageSize 0, the cast of the infinite ceiling gives Integer.MAX_VALUE
     * pages and the loop adds nothing.
     */
    public ArrayList<DataSent> GetPaginatedRecordsByForm(int formId, int pageIndex, int pageSize) {
        ArrayList<DataSent> listOfCaptures = new ArrayList<DataSent>();

        Cursor cursor = _database.query("DataSent", _allColumns,
                "dsFormId=" + formId, null, null,
                null, "dsDate DESC");
        Log.d("TEST", cursor.getCount() + " records readed");

        final int totalRows = cursor.getCount();

        if (totalRows > 0) {
            int totalPages = (int) Math.ceil((double) totalRows / (double) pageSize);

            if (pageIndex >= totalPages) {
                pageIndex = totalPages - 1;
            }
            if (pageIndex < 0) {
                pageIndex = 0;
            }

            int startOffset = pageIndex * pageSize;
            // The clamp keeps startOffset below totalRows for a positive pageSize, so
            // moveToPosition always lands on a real row.
            cursor.moveToPosition(startOffset);

            int currentRecord = 0;

            while (!cursor.isAfterLast() && currentRecord < pageSize) {
                DataSent dataSent = GetDataSentFromCursor(cursor);
                listOfCaptures.add(dataSent);

                currentRecord++;

                cursor.moveToNext();
            }
        }

        cursor.close();

        return listOfCaptures;
    }

    /**
     * Returns null when no row has this id.
     */
    public DataSent getById(long id) {
        DataSent record = null;

        String [] args = { "" + id };
        Cursor cursor = _database.query("DataSent", _allColumns,
                                        "dsId=?", args, null, null, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            record = GetDataSentFromCursor(cursor);
        }

        cursor.close();

        return record;
    }

    public ArrayList<DataSent> getAll() {
        return getRecords(null);
    }

    /**
     * dsSent=0 skips rows whose flag is null as well as rows already sent.
     */
    public ArrayList<DataSent> getNoSent() {
        return getRecords("dsSent=0");
    }

    public ArrayList<DataSent> getNoClosed() {
        return getRecords("dsClosed=0");
    }

    /**
     * Rows flagged by either MarkFormAsCorrupt overload.
     */
    public ArrayList<DataSent> getCorrupt() {
        return getRecords("dsIncompletePictures=1");
    }

    public ArrayList<DataSent> getPosibleError() {
        return getRecords("dsPosibleError=1");
    }

    /**
     * Shared loader for the filters above. A null selection returns every row, and results are
     * always sorted newest first by dsDate. The selection is passed as raw SQL without bound
     * arguments.
     */
    private ArrayList<DataSent> getRecords(String query) {
        ArrayList<DataSent> listOfCaptures = new ArrayList<DataSent>();
        Cursor cursor = _database.query("DataSent", _allColumns,
                                        query, null, null, null, "dsDate DESC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            DataSent dataSent = GetDataSentFromCursor(cursor);
            listOfCaptures.add(dataSent);

            cursor.moveToNext();
        }

        cursor.close();

        return listOfCaptures;
    }

    /**
     * Returns rows of type 0 whose dsDate lies in the inclusive range dateFrom..dateTo, oldest
     * first, unlike the other list queries, which sort newest first. If dateFrom is greater than
     * dateTo, the list is empty.
     */
    public ArrayList<DataSent> getClosingEvents(long dateFrom, long dateTo) {
        ArrayList<DataSent> listOfEventsToClose = new ArrayList<DataSent>();

        Cursor cursor = _database.query("DataSent", _allColumns,
                "dsDate >= " + dateFrom + " AND " +
                "dsDate <= " + dateTo + " AND " +
                "dsType = 0", null,
                null, null, "dsDate");

        Log.d("TEST", cursor.getCount() + " records readed");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                listOfEventsToClose.add(GetDataSentFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return listOfEventsToClose;
    }

    /**
     * Builds a DataSent from the current row by column position, so the cursor must come from a
     * query that uses _allColumns. The first four columns are read without a null check. Any later
     * null column leaves its field null, and flag columns become true for any value above 0, so 1
     * maps to true and 0 to false.
     */
    private DataSent GetDataSentFromCursor(Cursor cursor) {
        DataSent dataSent=new DataSent();

        dataSent.setId(cursor.getLong(0));
        dataSent.setDate(cursor.getLong(1));
        dataSent.setType(cursor.getInt(2));
        dataSent.setNumber(cursor.getString(3));

        if (!cursor.isNull(4)) {
            dataSent.setEvent(cursor.getInt(4));
        }
        if (!cursor.isNull(5)) {
            dataSent.setFormId(cursor.getInt(5));
        }
        if (!cursor.isNull(6)) {
            dataSent.setFormName(cursor.getString(6));
        }
        if (!cursor.isNull(7)) {
            dataSent.setPdi(cursor.getString(7));
        }
        if (!cursor.isNull(8)) {
            dataSent.setFldRelation(cursor.getString(8));
        }
        if (!cursor.isNull(9)) {
            dataSent.setRawData(cursor.getString(9));
        }
        if (!cursor.isNull(10)) {
            dataSent.setRawImages(cursor.getString(10));
        }
        if (!cursor.isNull(11)) {
            dataSent.setSent((cursor.getInt(11) > 0) ? true : false);
        }
        if (!cursor.isNull(12)) {
            dataSent.setClosed((cursor.getInt(12) > 0) ? true : false);
        }
        if (!cursor.isNull(13)) {
            dataSent.setExternalData(cursor.getString(13));
        }
        if (!cursor.isNull(14)) {
            dataSent.setPosDate(cursor.getLong(14));
        }
        if (!cursor.isNull(15)) {
            dataSent.setPosLatitude(cursor.getDouble(15));
        }
        if (!cursor.isNull(16)) {
            dataSent.setPosLongitude(cursor.getDouble(16));
        }
        if (!cursor.isNull(17)) {
            dataSent.setPosHDOP(cursor.getDouble(17));
        }
        if (!cursor.isNull(18)) {
            dataSent.setTotalSendTries(cursor.getInt(18));
        }
        if (!cursor.isNull(19)) {
            dataSent.setPosibleError((cursor.getInt(19) > 0) ? true : false);
        }
        if (!cursor.isNull(20)) {
            dataSent.setIncompletePictures((cursor.getInt(20) > 0) ? true : false);
        }

        return dataSent;
    }

    /**
     * Marks as sent every row with this form id and capture number. Unlike UpdateSent, it leaves
     * dsPosibleError unchanged.
     */
    public void UpdateSentForm(String number, int formId) {
        ContentValues values = new ContentValues();
        values.put("dsSent", true);

        String[] args = { "" + formId, number };
        _database.update("DataSent", values, "dsFormId=? AND dsNumber=?", args);
    }

    /**
     * Matches on the number alone, across every form id and type.
     */
    public void UpdateSentEvent(String number) {
        ContentValues values = new ContentValues();
        values.put("dsSent", true);

        String[] args = { number };
        _database.update("DataSent", values, "dsNumber=?", args);
    }

    /**
     * Flags every row that shares this capture number, whereas the overload taking a long targets
     * one row by dsId.
     */
    public void MarkFormAsCorrupt(String number) {
        ContentValues values = new ContentValues();
        values.put("dsIncompletePictures", true);

        String[] args = { number };
        _database.update("DataSent", values, "dsNumber=?", args);
    }

    /**
     * Serializable in-memory copy of one DataSent row. Every field is a boxed type, so null can
     * mean the column was null or the field was never set, and Insert writes such a field back as
     * null.
     */
    public static class DataSent implements Serializable{

        /**
        * Custom serializable-id, using by Serializable interface
        */
        private static final long serialVersionUID = 1L;

        private Long _id;
        private Long _date;
        private Integer _type;
        private String _number;
        private Integer _event;
        private Integer _formId;
        private String _formName;
        private String _pdi;
        private String _fldRelation;
        private Boolean _sent;
        private Boolean _closed;
        private Long _posDate;
        private Double _posLatitude;
        private Double _posLongitude;
        private Double _posHDOP;
        private String _rawData;
        private String _rawImages;
        private String _externalData;
        private Integer _totalSendTries;
        private Boolean _posibleError;
        private Boolean _incompletePictures;

        public DataSent() {
            this._id = null;
            this._date = null;
            this._type = null;
            this._number = null;
            this._event = null;
            this._formId = null;
            this._formName = null;
            this._pdi = null;
            this._fldRelation = null;
            this._sent = null;
            this._closed = null;
            this._posDate = null;
            this._posLatitude = null;
            this._posLongitude = null;
            this._posHDOP = null;
            this._rawData = null;
            this._rawImages = null;
            this._externalData = null;
            this._totalSendTries = null;
            this._posibleError = null;
            this._incompletePictures = null;
        }

        /**
         * Sets the main capture fields. External data, send tries and both error flags stay null,
         * so a row inserted from an object built here stores null in those columns.
         */
        public DataSent(Long id, Long date, Integer type, String number, Integer event, Integer formId,
                        String formName, String pdi, String fldRelation, String rawData, String rawImages,
                        Long posDate, Double posLatitude, Double posLongitude, Double posHDOP,
                        Boolean sent, Boolean closed) {
            this._id = id;
            this._date = date;
            this._type = type;
            this._number = number;
            this._event = event;
            this._formId = formId;
            this._formName = formName;
            this._pdi = pdi;
            this._fldRelation = fldRelation;
            this._rawData = rawData;
            this._rawImages = rawImages;
            this._sent = sent;
            this._closed = closed;
            this._posDate = posDate;
            this._posLatitude = posLatitude;
            this._posLongitude = posLongitude;
            this._posHDOP = posHDOP;
        }

        public Long getId() {
            return _id;
        }

        public void setId(Long _id) {
            this._id = _id;
        }

        public Long getDate() {
            return _date;
        }

        public void setDate(Long _date) {
            this._date = _date;
        }

        public Integer getType() {
            return _type;
        }

        public void setType(Integer _type) {
            this._type = _type;
        }

        public String getNumber() {
            return _number;
        }

        public void setNumber(String _number) {
            this._number = _number;
        }

        public Integer getEvent() {
            return _event;
        }

        public void setEvent(Integer _event) {
            this._event = _event;
        }

        public Integer getFormId() {
            return _formId;
        }

        public void setFormId(Integer _formId) {
            this._formId = _formId;
        }

        public String getFormName() {
            return _formName;
        }

        public void setFormName(String _formName) {
            this._formName = _formName;
        }

        public String getPdi() {
            return _pdi;
        }

        public void setPdi(String _pdi) {
            this._pdi = _pdi;
        }

        public String getFldRelation() {
            return _fldRelation;
        }

        public void setFldRelation(String _fldRelation) {
            this._fldRelation = _fldRelation;
        }

        public Boolean getSent() {
            return _sent;
        }

        public void setSent(Boolean _sent) {
            this._sent = _sent;
        }

        public Boolean getClosed() {
            return _closed;
        }

        public void setClosed(Boolean _closed) {
            this._closed = _closed;
        }

        public Long getPosDate() {
            return _posDate;
        }

        public void setPosDate(Long _posDate) {
            this._posDate = _posDate;
        }

        public Double getPosLatitude() {
            return _posLatitude;
        }

        public void setPosLatitude(Double _posLatitude) {
            this._posLatitude = _posLatitude;
        }

        public Double getPosLongitude() {
            return _posLongitude;
        }

        public void setPosLongitude(Double _posLongitude) {
            this._posLongitude = _posLongitude;
        }

        public Double getPosHDOP() {
            return _posHDOP;
        }

        public void setPosHDOP(Double _posHDOP) {
            this._posHDOP = _posHDOP;
        }

        public String getRawData() {
            return _rawData;
        }

        public void setRawData(String _rawData) {
            this._rawData = _rawData;
        }

        public String getRawImages() {
            return _rawImages;
        }

        public void setRawImages(String _rawImages) {
            this._rawImages = _rawImages;
        }

        public String getExternalData() {
            return _externalData;
        }

        public void setExternalData(String _externalData) {
            this._externalData = _externalData;
        }

        public Integer getTotalSendTries() { return _totalSendTries; }

        public void setTotalSendTries(Integer _totalSendTries) {
            this._totalSendTries = _totalSendTries;
        }

        public Boolean getPosibleError() { return _posibleError; }

        public void setPosibleError(Boolean _posibleError) {
            this._posibleError = _posibleError;
        }

        public Boolean getIncompletePictures() { return _incompletePictures; }

        public void setIncompletePictures(Boolean _incompletePictures) {
            this._incompletePictures = _incompletePictures;
        }
    }
}
