/*
 * Shows one precapture folio received in the "FOLIO" intent extra: header labels, a button that
 * toggles its processed flag, an optional map route, and a list of its forms. The list is built by
 * matching each folio form's code against XML form definitions read from the app-private "FORMS"
 * directory; fillForms must run before getEfectiveForms, because findFormByCode reads the parallel
 * lists _mapcel and _paths that it fills. Picking a row hands the form's ids and path back to the
 * caller through setResult and closes the screen. Forms flagged check-in-only first need a current
 * TRANSACTION event whose code matches the folio's PDI code.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.Form;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.State;

public class ListPrecaptureActivity extends AppCompatActivity {
    /**
     * Folio being displayed; handleProcessed flips its processed flag in memory to match the
     * database.
     */
    PrecaptureDS.Folio _folio;
    ListAdapter _adapter;
    /**
     * Expanded, name-sorted rows shown by _adapter; list click positions index into this list.
     */
    ArrayList<PrecaptureDS.Form> _forms;
    /**
     * Parsed form definitions, kept index-aligned with _paths, so _paths.get(i) is the file that
     * _mapcel.get(i) came from.
     */
    ArrayList<Form> _mapcel;
    ArrayList<String> _paths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listprecapture);

        // There is no null check, so a launch without the "FOLIO" extra fails at the first _folio
        // use below.
        _folio= (PrecaptureDS.Folio) getIntent().getSerializableExtra("FOLIO");

        // Must come before the getEfectiveForms call further down, which matches against the
        // definitions loaded here.
        fillForms();

        SimpleDateFormat dfo = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The date is rendered in GMT at minute precision, so it can differ from the device's
        // local clock time.
        dfo.setTimeZone(TimeZone.getTimeZone("GMT"));
        TextView lblNumber = findViewById(R.id.lblNumber);
        TextView lblDate = findViewById(R.id.lblDate);
        TextView lblTotal = findViewById(R.id.lblTotal);
        TextView lblCol1 = findViewById(R.id.lblCol1);
        TextView lblCol2 = findViewById(R.id.lblCol2);
        TextView lblCol3 = findViewById(R.id.lblCol3);
        TextView lblCol4 = findViewById(R.id.lblCol4);
        TextView lblCol5 = findViewById(R.id.lblCol5);
        TextView lblPdi = findViewById(R.id.lblPdi);
        TextView lblAddress =  findViewById(R.id.lblAddress);

        lblNumber.setText(""+_folio.getOrder());
        lblDate.setText(dfo.format(_folio.getDate()));
        // Shows sent/total over the folio's own forms, for example "2/5", not over the expanded
        // rows in _forms.
        lblTotal.setText(String.format("%d/%d",getTotalSent(_folio),_folio.getForms().size()));
        lblCol1.setText(_folio.getColumn1().getValue());
        lblCol2.setText(_folio.getColumn2().getValue());
        lblCol3.setText(_folio.getColumn3().getValue());
        lblCol4.setText(_folio.getColumn4().getValue());
        // Columns hide in pairs: 1 and 2 both disappear only when both values are empty, and 3 and
        // 4 likewise. For example, col1 "A" with col2 "" keeps both labels, unless a column's
        // width is 0.
        handleWeight(_folio.getColumn1(),lblCol1,(_folio.getColumn1().getValue().length()==0 && _folio.getColumn2().getValue().length()==0));
        handleWeight(_folio.getColumn2(),lblCol2,(_folio.getColumn1().getValue().length()==0 && _folio.getColumn2().getValue().length()==0));
        handleWeight(_folio.getColumn3(),lblCol3,(_folio.getColumn3().getValue().length()==0 && _folio.getColumn4().getValue().length()==0));
        handleWeight(_folio.getColumn4(),lblCol4,(_folio.getColumn3().getValue().length()==0 && _folio.getColumn4().getValue().length()==0));
        lblPdi.setText("PDI: ["+_folio.getPdiConfim()+"] "+_folio.getPdiCode()+" | "+_folio.getPdiName());
        lblAddress.setText(_folio.getPdiAddress());

        // Column 5 gets no width weighting; it is only shown or hidden by whether its value is
        // empty.
        if(_folio.getColumn5().getValue().isEmpty()){
            lblCol5.setText("");
            lblCol5.setVisibility(View.GONE);
        }else{
            lblCol5.setText(_folio.getColumn5().getValue());
            lblCol5.setVisibility(View.VISIBLE);
        }

        ImageView imgProcessed = findViewById(R.id.imgProcessed);
        Button btnProcessed = findViewById(R.id.btnProcessed);
        if (!_folio.isProcessed()){
            btnProcessed.setText("MARCAR FOLIO COMO PROCESADO");
            imgProcessed.setImageResource(android.R.color.transparent);
        }else{
            btnProcessed.setText("DESMARCAR FOLIO COMO PROCESADO");
            imgProcessed.setImageResource(R.mipmap.processed);
        }
        btnProcessed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleProcessed();
            }
        });

        Button btnRoute = findViewById(R.id.btnRoute);
        // A coordinate of exactly 0 on either axis counts as "no location" and hides the route
        // button.
        if(_folio.getPdiLatitude()==0 || _folio.getPdiLongitude()==0){
            btnRoute.setVisibility(View.GONE);
        }else {
            btnRoute.setVisibility(View.VISIBLE);
            btnRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Locale.US keeps the decimal point a '.' in the geo URI; %f gives six
                    // decimals, so 19.5, -99.25 becomes "geo:0,0?q=19.500000,-99.250000".
                    String uri = String.format(Locale.US, "geo:0,0?q=%f,%f", _folio.getPdiLatitude(), _folio.getPdiLongitude());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            });
        }

        // Folio forms are matched against the loaded definitions; see getEfectiveForms for how
        // rows are dropped or duplicated.
        _forms=getEfectiveForms(_folio.getForms());

        _adapter = new ListAdapter(this,_forms);
        ListView lvItems=findViewById(R.id.lvItems);
        lvItems.setAdapter(_adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleFormSelected(position);
            }
        });
        setTitle(" Formas");
        getSupportActionBar().setLogo(R.mipmap.form_big);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Writes the negated flag to the database before flipping the in-memory copy, since both steps
     * read the current value; reversing them would store the unchanged state. The button text and
     * image are then refreshed the same way onCreate sets them.
     */
    private void handleProcessed(){
        PrecaptureDS ds = new PrecaptureDS(this);
        ds.open();
        ds.setFolioProcessed(_folio.getId(),!_folio.isProcessed());
        _folio.setProcessed(!_folio.isProcessed());
        ds.close();

        ImageView imgProcessed = findViewById(R.id.imgProcessed);
        Button btnProcessed = findViewById(R.id.btnProcessed);
        if (!_folio.isProcessed()){
            imgProcessed.setImageResource(android.R.color.transparent);
            btnProcessed.setText("MARCAR FOLIO COMO PROCESADO");
        }else{
            imgProcessed.setImageResource(R.mipmap.processed);
            btnProcessed.setText("DESMARCAR FOLIO COMO PROCESADO");
        }
    }

    /**
     * Turns a column width, read as a percentage, into a LinearLayout weight with zero base width,
     * so a width of 25 gives weight 0.25 and labels share the row in proportion. A hidden pair or
     * a width of 0 sets GONE; nothing here sets VISIBLE again, so callers reusing a label must do
     * that.
     */
    private static void handleWeight(PrecaptureDS.Column column,TextView lbl,boolean hide){
        if(hide || column.getWidth()==0) {
            lbl.setVisibility(View.GONE);
        }else{
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,column.getWidth()/100f);
            lbl.setLayoutParams(lp);
        }
    }

    /**
     * Rows whose id is 0 (shown as "Recapturar forma" by the adapter) ignore clicks.
     */
    private void handleFormSelected(int position){
        if (_forms.get(position).getId()==0) return;
        if(_forms.get(position).isCheckinOnly()){
            State state = State.Load(getApplicationContext());

            boolean checkinDone = false;
            boolean pdiMatch=false;

            // Check-in counts as done only when a current event exists and its activity is
            // TRANSACTION; its code must then equal the folio's PDI code, ignoring case. Both
            // failures show the same message and keep the screen open.
            if(state.getCurrentEventData()!=null) {
                // activity 4 is a check-in transaction
                if(state.getCurrentEventData().getActivity()== Activities.TRANSACTION) {
                    checkinDone=true;
                    pdiMatch=state.getCurrentEventData().getCode().equalsIgnoreCase(_folio.getPdiCode());
                }
            }

            if(!checkinDone){
                messageBox("Para capturar la forma '"+_forms.get(position).getName()+"' es necesario que inicie una transacción (Check-in) con el código de PDI: '"+_folio.getPdiCode()+"'.");
                return;
            }else if(!pdiMatch){
                messageBox("Para capturar la forma '"+_forms.get(position).getName()+"' es necesario que inicie una transacción (Check-in) con el código de PDI: '"+_folio.getPdiCode()+"'.");
                return;
            }
        }

        // The launching intent is reused as the result, so its original extras, including "FOLIO",
        // go back along with the three PRECAP_ values.
        Intent intent = getIntent();
        intent.putExtra("PRECAP_FORM_ID",_forms.get(position).getId());
        intent.putExtra("PRECAP_MAPCEL_ID",_forms.get(position).getMapcelFormId());
        intent.putExtra("PRECAP_PATH",_forms.get(position).getPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Non-cancelable alert, so only its OK button closes it.
     */
    private void messageBox(String message){
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Loads every ".xml" file in the app-private "FORMS" directory through Form.Parse, storing
     * each path at the same index as its parsed form. The order of listFiles is not defined, so
     * list indices carry no meaning beyond the pairing.
     */
    private void fillForms() {
        _mapcel=new ArrayList<Form>();
        _paths=new ArrayList<>();

        ContextWrapper cw=new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("FORMS", Context.MODE_PRIVATE);
        if(directory.exists()){
            File[] arr = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".xml");
                }
            });

            for (File f : arr) {
                _mapcel.add(Form.Parse(f.getPath()));
                _paths.add(f.getPath());
            }
        }
    }

    /**
     * Carries the fields of one matching definition, plus its file path, from findFormByCode to
     * getEfectiveForms.
     */
    private static class FormFound {
        private int _id;
        private String _code;
        private String _name;
        private boolean _checkinOnly;
        private String _path;

        public FormFound(int id, String code, String name,boolean checkinOnly,String path) {
            _id=id;
            _code=code;
            _name=name;
            _checkinOnly=checkinOnly;
            _path=path;
        }

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            this._id = id;
        }

        public String getCode() {
            return _code;
        }

        public void setCode(String code) {
            this._code = code;
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            this._name = name;
        }

        public String getPath() {
            return _path;
        }

        public void setPath(String path) {
            this._path = path;
        }

        public boolean isCheckinOnly() {
            return _checkinOnly;
        }

        public void setCheckinOnly(boolean checkinOnly) {
            this._checkinOnly = checkinOnly;
        }
    }

    /**
     * Emits one clone of a folio form for each definition whose code matches, taking the name,
     * path, definition id and check-in flag from that definition. A form with no match is dropped
     * and one with two matches appears twice. For example, code "abc" matching A.xml and B.xml
     * yields two rows. The result is then sorted with NameComparator.
     */
    private ArrayList<PrecaptureDS.Form> getEfectiveForms(ArrayList<PrecaptureDS.Form> forms){
        ArrayList<PrecaptureDS.Form> efectiveForms = new ArrayList<PrecaptureDS.Form>();
        for(PrecaptureDS.Form form : forms){
            ArrayList<FormFound> arr = findFormByCode(form.getCode());
            for(FormFound f : arr){
                PrecaptureDS.Form formTemp = form.clone();
                formTemp.setName(f.getName());
                formTemp.setPath(f.getPath());
                formTemp.setMapcelFormId(f.getId());
                formTemp.setCheckinOnly(f.isCheckinOnly());
                efectiveForms.add(formTemp);
            }
        }
        Collections.sort(efectiveForms,new PrecaptureDS.Form.NameComparator());
        return efectiveForms;
    }

    /**
     * Linear scan with a case-insensitive code comparison, using index i in both parallel lists.
     */
    private ArrayList<FormFound> findFormByCode(String code){
        ArrayList<FormFound> arr = new ArrayList<FormFound>();
        for(int i = 0;i<_mapcel.size();i++){
            if(_mapcel.get(i).getCode().equalsIgnoreCase(code)){
                arr.add(new FormFound(_mapcel.get(i).getId(),_mapcel.get(i).getCode(),_mapcel.get(i).getName(),_mapcel.get(i).isCheckinOnly(),_paths.get(i)));
            }
        }
        return arr;
    }

    /**
     * Counts forms with the sent flag set, zero for a folio without forms.
     */
    private int getTotalSent(PrecaptureDS.Folio item){
        int total = 0;
        for(PrecaptureDS.Form form : item.getForms()){
            total += form.isSent() ? 1 : 0;
        }
        return total;
    }

    /**
     * Renders PrecaptureDS.Form rows, reusing recycled row views, which is why every branch resets
     * text, icon and visibility.
     */
    public static class ListAdapter extends ArrayAdapter<PrecaptureDS.Form> {
        private final Activity _context;
        public final ArrayList<PrecaptureDS.Form> _items;

        public ListAdapter(Activity context, ArrayList<PrecaptureDS.Form> items) {
            super(context, R.layout.listprecapture_item, items);
            this._context=context;
            this._items=items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null) {
                convertView = _context.getLayoutInflater().inflate(R.layout.listprecapture_item, null);
            }

            TextView lblCol1 = convertView.findViewById(R.id.lblCol1);
            TextView lblCol2 = convertView.findViewById(R.id.lblCol2);
            TextView lblCol3 = convertView.findViewById(R.id.lblCol3);
            TextView lblCol4 = convertView.findViewById(R.id.lblCol4);
            TextView lblOther = convertView.findViewById(R.id.lblOther);

            PrecaptureDS.Form form = _items.get(position);

            // Visibility is set back to VISIBLE first, because a recycled row may have been hidden
            // by handleWeight or by the id-0 branch.
            if(form.getId()!=0) {
                lblCol1.setVisibility(View.VISIBLE);
                lblCol2.setVisibility(View.VISIBLE);
                lblCol3.setVisibility(View.VISIBLE);
                lblCol4.setVisibility(View.VISIBLE);
                lblOther.setVisibility(View.VISIBLE);

                lblCol1.setText(form.getColumn1().getValue());
                lblCol2.setText(form.getColumn2().getValue());
                lblCol3.setText(form.getColumn3().getValue());
                lblCol4.setText(form.getColumn4().getValue());
                lblOther.setText("");
                lblOther.setText(form.getName());

                // The processed icon is set or explicitly cleared, since a recycled row may still
                // show the icon of a sent form.
                if(form.isSent())
                    lblOther.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.processed,0);
                else
                    lblOther.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                handleWeight(form.getColumn1(), lblCol1, (form.getColumn1().getValue().length() == 0 && form.getColumn2().getValue().length() == 0));
                handleWeight(form.getColumn2(), lblCol2, (form.getColumn1().getValue().length() == 0 && form.getColumn2().getValue().length() == 0));
                handleWeight(form.getColumn3(), lblCol3, (form.getColumn3().getValue().length() == 0 && form.getColumn4().getValue().length() == 0));
                handleWeight(form.getColumn4(), lblCol4, (form.getColumn3().getValue().length() == 0 && form.getColumn4().getValue().length() == 0));
            }else {
                lblCol1.setText("");
                lblCol2.setText("");
                lblCol3.setText("");
                lblCol4.setText("");
                lblOther.setText("Recapturar forma");
                lblOther.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                lblCol1.setVisibility(View.GONE);
                lblCol2.setVisibility(View.GONE);
                lblCol3.setVisibility(View.GONE);
                lblCol4.setVisibility(View.GONE);
                lblOther.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
