/*
 * Lists form definitions stored as XML files in the app's private "FORMS" folder, sorted by name,
 * and opens the form the user taps. When launched for a precapture, it opens the form whose id was
 * passed in. Opening passes three gates in OpenForm: a check-in requirement read from the current
 * State and a preference, a structural check of PDI fields in ValidateForm, and the dependency
 * rules from DependencyRules.ValidateOpening. Depending on those rules the user goes straight to
 * DynamicFormActivity, or first through ListDependencyOptionActivity and ListPrevRelationsByForm,
 * chained in onActivityResult through _lastPosition. The serializable State travels to each form
 * launch and comes back in its result, and every result this screen sets carries it back to the
 * caller.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DependencyRules;
import fenmetor.apps.mapcel.model.Form;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.State;

public class ListFormsActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult: 100 for the form editor, 101 for the option picker
     * and 102 for the previous-relations list; onActivityResult dispatches on them.
     */
    private final int ACTIVITY_DYNAMIC_FORM = 100;
    private final int ACTIVITY_LIST_OPTIONS = ACTIVITY_DYNAMIC_FORM + 1;
    private final int ACTIVITY_LIST_PREV_OPTIONS = ACTIVITY_LIST_OPTIONS + 1;

    /**
     * Session state received in the STATE extra; forwarded to every DynamicFormActivity launch and
     * replaced by the copy that activity returns.
     */
    private State _state;
    /**
     * Forms shown in the list, in name order; ListView positions index straight into this list,
     * and the adapter holds this same instance.
     */
    private ArrayList<ListAdapter.Item> _items;

    private DependencyRules _rules;
    /**
     * Position of the form whose opening led to a dialog or option picker; onActivityResult reads
     * it to know which form to continue with, so each OpenForm branch that starts a picker sets it
     * first.
     */
    private int _lastPosition = 0;
    /**
     * Precapture record id from PRECAP_FORM_ID; -1 when absent, which selects normal mode.
     */
    private long _precapId;
    /**
     * Id of the form to open automatically in precapture mode, matched against Item ids by
     * getPosForId.
     */
    private int _precapFormId;
    private String _precapPath;
    /**
     * Value of the precapture record's "FldRelation" field; empty in normal mode or when the
     * record is not found, and left null if the record exists without that field.
     */
    private String _precapFieldRelation;

    /**
     * True while this screen serves a precapture; it makes a cancelled picker close the whole
     * screen and adds the PRECAPTURE extra to form launches.
     */
    private boolean _isPrecap;

    /**
     * Options shown again when the user presses "Reenviar" in the dependency dialog: the Recapture
     * list for a pending closure, the Options list for a missing prerequisite.
     */
    private ArrayList<DependencyRules.OpeningResult.Option> _lastOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listforms);

        Intent intent = getIntent();
        _state = (State) intent.getSerializableExtra("STATE");
        _precapId = intent.getLongExtra("PRECAP_FORM_ID", -1);
        _precapFormId = intent.getIntExtra("PRECAP_MAPCEL_ID", -1);
        _precapPath = intent.getStringExtra("PRECAP_PATH");

        // Precapture mode: the datasource is opened only long enough to load the record and scan
        // its fields for the relation value.
        if (_precapId != -1) {
            Log.d("TEST", "PRECAPTURA: " + _precapId + " FORMA: " + _precapFormId);
            _isPrecap = true;

            PrecaptureDS datasource = new PrecaptureDS(this);
            datasource.open();
            PrecaptureDS.Form precap = datasource.getFormById(_precapId);
            datasource.close();

            if (precap != null) {
                for (PrecaptureDS.Field f : precap.getFields()) {
                    // Matching is case-insensitive and stops at the first field with that name.
                    if (f.getName().equalsIgnoreCase("FldRelation")) {
                        _precapFieldRelation = f.getValue();
                        break;
                    }
                }
            } else
                _precapFieldRelation = "";
        } else {
            Log.d("TEST", "NORMAL");
            _isPrecap = false;
            _precapFieldRelation = "";
        }

        _rules = new DependencyRules(getApplicationContext());

        ContextWrapper c = new ContextWrapper(getApplicationContext());
        // getDir returns the app-private directory for this name and creates it if needed; only
        // files ending in ".xml" are taken as form definitions.
        File formsFolder = c.getDir("FORMS", MODE_PRIVATE);
        if (formsFolder.exists()) {
            File[] files = formsFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fname) {
                    return fname.endsWith(".xml");
                }
            });

            _items = new ArrayList<>();
            Form temp;
            // Each file is parsed in full just to read its id, name and check-in flag; the path is
            // kept so the form can be parsed again when it is opened.
            for(File f : files){
                temp = Form.Parse(f.getPath());
                _items.add(new ListAdapter.Item(temp.getId(), temp.getName(), temp.isCheckinOnly(), f.getPath()));
            }

            // Sorting happens before the adapter and click handler are attached, so list positions
            // and _items indices agree.
            Collections.sort(_items, new ListAdapter.Item.NameComparator());
            ListAdapter adapter = new ListAdapter(this, _items);
            ListView lstContainer = (ListView) findViewById(R.id.listforms_optionlist);
            lstContainer.setAdapter(adapter);

            lstContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    OpenForm(position);
                }
            });

            // In precapture mode the requested form opens at once; if no listed form has that id,
            // the screen falls back to normal mode and just shows the list.
            if (_isPrecap) {
                int position = getPosForId(_precapFormId);
                if (position != -1)
                    OpenForm(position);
                else
                    _isPrecap = false;
            }
        }

        setTitle(" Formas disponibles");
        getSupportActionBar().setLogo(R.mipmap.form_big);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result carrier, so the caller gets the possibly
        // updated State back even on cancel.
        Intent i = getIntent();
        i.putExtra("STATE", _state);
        setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * Linear search over the sorted list; returns the index of the first item with the id, or -1
     * when none matches.
     */
    private int getPosForId(int id) {
        for (int i = 0; i < _items.size(); i++) {
            if (_items.get(i).getId() == id)
                return i;
        }

        return -1;
    }

    /**
     * Depth-first walk that flattens nested sections recursively, so fields are appended in
     * document order whatever their depth; entities that are neither sections nor fields are
     * skipped.
     */
    private void addFieldsFromSection(Form.Section s, ArrayList<Form.Field> l) {
        for (Form.Entity e : s.getChildrens()) {
            if (e instanceof Form.Section) {
                addFieldsFromSection((Form.Section) e, l);
            } else if (e instanceof Form.Field) {
                l.add((Form.Field) e);
            }
        }
    }

    /**
     * Re-parses the form file and collects every field flagged as PDI. A form passes only if it
     * has at most one such field, with type code 1 or 2 and a maximum length from 1 to 20. All
     * errors are logged and shown together in one numbered dialog, and false stops OpenForm.
     * Example: two text PDI fields with lengths 10 and 30 give two errors, one for the length over
     * 20 and one for more than one PDI field.
     */
    private boolean ValidateForm(int position) {
        boolean isValid = true;

        Form target = Form.Parse(_items.get(position).getPath());
        ArrayList<Form.Field> fields = new ArrayList<>();
        for(Form.Section s : target.getSections()){
            addFieldsFromSection(s, fields);
        }

        ArrayList<String> lField = new ArrayList<>();
        ArrayList<String> lErrors = new ArrayList<>();
        for (Form.Field f : fields) {
            if (f.isPDI()) {
                lField.add(f.getName());
                // only the integer and text field types may be PDI
                if (f.getType() == 2 || f.getType() == 1) {
                    if (f.getMaxLength() == 0) {
                        lErrors.add("El campo '" + f.getName() + "' está marcado como PDI y no tiene asignado un tamaño máximo.");
                    } else if (f.getMaxLength() > 20) {
                        lErrors.add("El campo '" + f.getName() + "' está marcado como PDI y tiene asignado un tamaño mayor a 20 caracteres.");
                    }
                } else {
                    lErrors.add("El campo '" + f.getName() + "' está marcado como PDI y no es de tipo entero o texto.");
                }
            }
        }

        // Counted apart from the per-field errors, so a second PDI field adds this message even
        // when each field is valid on its own.
        if (lField.size() > 1) {
            lErrors.add("Hay más de un campo marcado como PDI: " + GetStringFromList(lField));
        }

        if (lErrors.size() > 0) {
            isValid = false;
            Logger.AppendLog("FORM VALIDATION FAILED: (" + target.getId() + ") " + target.getName());

            String build = "Se han encontrado algunos errores en la forma '" + target.getName() + "' y no puede ser abierta. Por favor contacte a su administrador. Errores:\n";
            // Entries are numbered from 1 in both the dialog text and the log.
            for (int i = 0; i < lErrors.size(); i++) {
                build += (i + 1) + " " + lErrors.get(i) + "\n";
                Logger.AppendLog((i + 1) + " " + lErrors.get(i));
            }
            MessageBox(build);
        }

        return isValid;
    }

    /**
     * Joins names as Spanish prose, with commas between items and a conjunction before the last.
     * It uses "e" instead of "y" when the last name starts with I, or with Y not followed by a
     * vowel. Examples: ["A","B","C"] gives "A, B y C", ["A","Ignacio"] gives "A e Ignacio",
     * ["A","Yate"] gives "A y Yate". A single name is returned as is, and an empty list yields "".
     */
    private String GetStringFromList(ArrayList<String> l) {
        String build = "";

        if (l.size() == 1)
            build = l.get(0);
        else {
            String letter;
            boolean vowel;
            for (int i = 0; i < l.size(); i++) {
                // Only the last element gets a conjunction; earlier ones are separated by ", "
                // except the first.
                if (i == l.size() - 1) {
                    if (l.get(i).toUpperCase().startsWith("Y")) {
                        // Looks at the character after the initial Y; a bare "Y" has no next
                        // letter, so it counts as a non-vowel and takes "e".
                        letter = l.get(i).length() > 1 ? l.get(i).substring(1, 2) : "";
                        vowel = letter.equalsIgnoreCase("a") || letter.equalsIgnoreCase("e") || letter.equalsIgnoreCase("i")
                                || letter.equalsIgnoreCase("o") || letter.equalsIgnoreCase("u") || letter.equalsIgnoreCase("á")
                                || letter.equalsIgnoreCase("é") || letter.equalsIgnoreCase("í") || letter.equalsIgnoreCase("ó")
                                || letter.equalsIgnoreCase("ú");

                        if (vowel)
                            build += " y " + l.get(i);
                        else {
                            build += " e " + l.get(i);
                        }
                    } else if (l.get(i).toUpperCase().startsWith("I")) {
                        build += " e " + l.get(i);
                    } else {
                        build += " y " + l.get(i);
                    }
                } else {
                    build += (i == 0 ? "" : ", ") + l.get(i);
                }
            }
        }

        return build;
    }

    /**
     * Runs the opening gates in order and stops at the first that fails. When all pass, it picks
     * the next screen from the DependencyRules result, checking ClosedBy, Requires, Options and
     * CapturePrev in that priority.
     */
    private void OpenForm(int position) {

        ListAdapter.Item item = _items.get(position);

        if (item.isCheckinOnly()) {
            SharedPreferences prefs_main = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean hasSucursales = prefs_main.getBoolean("USE_SUC_AS_CHECKIN", false);

            // A check-in-only form is allowed only during a TRANSACTION activity. When the
            // USE_SUC_AS_CHECKIN preference is on, it is also allowed during a WORKING activity
            // whose code is not "*EN-LA-CALLE*". Every other case, including having no current
            // event, shows the matching message and aborts.
            if (_state.getCurrentEventData() == null
                    || (_state.getCurrentEventData().getActivity() != Activities.TRANSACTION
                    && (!hasSucursales || (_state.getCurrentEventData().getActivity() != Activities.WORKING
                    || _state.getCurrentEventData().getCode().equals("*EN-LA-CALLE*"))))) {

                if (hasSucursales) {
                    MessageBox("Para capturar la forma '" + item.getName() + "' es necesario que inicie una transacción (Check-in) o use la actividad para ingresar a Sucursales.");
                } else {
                    MessageBox("Para capturar la forma '" + item.getName() + "' es necesario que inicie una transacción (Check-in).");
                }
                return;
            }
        }

        if (!ValidateForm(position))
            return;

        DependencyRules.OpeningResult result = _rules.ValidateOpening(_items.get(position).getId());

        String aux = "";
        // A previous capture is still open. The message gives its timestamp, its relation number
        // when present and the forms that can close it, and the dialog's "Reenviar" button reopens
        // the options in Recapture.
        if (result.ClosedBy.size() > 0) {
            aux = "Para capturar esta forma es necesario que cierre la anterior que capturó el día: " +
                    new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss")
                            .format(result.Opened.getDate());
            if (result.Opened.getFldRelation() != null)
                aux += " con el número de relación: " + result.Opened.getFldRelation();

            if (result.ClosedBy.size() == 1) {
                // A closing form id that is not among the listed forms yields an empty name; that
                // case is logged and reported instead of naming a form.
                String name = GetFormName(result.ClosedBy.get(0));
                if (name.length() != 0)
                    aux += ".\nPuede cerrarla con la forma: " + name;
                else {
                    aux += ".\nSin embargo no se encuentra la forma para cerrarla en el sistema. Por favor contacte a su administrador.";
                    Logger.AppendLog("Cant find required for close form: " + result.ClosedBy.get(0));
                }
            } else {
                String names = "";
                int cont = 0;
                for (int i = 0; i < result.ClosedBy.size(); i++) {
                    String name = GetFormName(result.ClosedBy.get(i));
                    if (name.length() != 0) {
                        // Each name is prefixed with ", " and substring(2) later drops the leading
                        // separator, so ", A, B" becomes "A, B"; cont tells whether any name was
                        // found at all.
                        names += ", " + name;
                        cont++;
                    } else {
                        Logger.AppendLog("Cant find required for close form: " + result.ClosedBy.get(i));
                    }
                }

                if (cont > 0)
                    aux += ".\nPuede cerrarla con las siguientes formas: " + names.substring(2);
                else
                    aux += ".\nSin embargo no se encuentra las formas para cerrarla en el sistema. Por favor contacte a su administrador.";
            }

            _lastPosition = position;
            _lastOptions = result.Recapture;
            MessageBoxAnterior(aux);
        } else if (result.Requires.size() > 0) {
            // The default text assumes no prerequisite form is found locally; it is replaced only
            // when at least one required id maps to a listed form.
            aux = "Para capturar esta forma es necesario haber capturado previamente una forma que no se encuentra en el sistema. Por favor contacte a su administrador.";

            if (result.Requires.size() == 1) {
                String name = GetFormName(result.Requires.get(0));
                if (name.length() != 0)
                    aux = "Para capturar esta forma es necesario haber capturado previamente la forma: " + name;
                else {
                    Logger.AppendLog("Cant find required for open form: " + result.Requires.get(0));
                }
            } else {
                String names = "";
                int cont = 0;
                for (int i = 0; i < result.Requires.size(); i++) {
                    String name = GetFormName(result.Requires.get(i));
                    if (name.length() != 0) {
                        names += ", " + name;
                        cont++;
                    } else {
                        Logger.AppendLog("Cant find required for open form: " + result.Requires.get(i));
                    }
                }

                if (cont > 0)
                    aux = "Para capturar esta forma es necesario haber capturado previamente alguna de las formas: " + names.substring(2);
            }

            // Here "Reenviar" offers Options rather than Recapture.
            _lastPosition = position;
            _lastOptions = result.Options;
            MessageBoxAnterior(aux);
        } else if (result.Options.size() > 0) {
            Log.d("TEST", "SELECT OPTIONS");
            // Set before the picker starts because onActivityResult uses it to find the form once
            // an option comes back.
            _lastPosition = position;
            if (_isPrecap) {
                // the relation match is evaluated but its result is not used
                for (int i = 0; i < result.Options.size(); i++) {
                    result.Options.get(i).FldRelation.equals(_precapFieldRelation);
                }
            }

            // Only the option list is passed; the picker returns SELECTED_TYPE and possibly
            // SELECTED_CODE, handled under ACTIVITY_LIST_OPTIONS.
            Intent i = new Intent(this, ListDependencyOptionActivity.class);
            i.putExtra("OPTIONS", result.Options);
            startActivityForResult(i, ACTIVITY_LIST_OPTIONS);
        } else if (result.CapturePrev) {
            Log.d("TEST", "SELECT PREV");
            _lastPosition = position;
            // Same picker and request code as above, but without an OPTIONS extra.
            Intent i = new Intent(this, ListDependencyOptionActivity.class);
            startActivityForResult(i, ACTIVITY_LIST_OPTIONS);
        } else {
            Log.d("TEST", "OPEN FORM");
            // No dependency applies, so the form opens as a new capture with relation id 0, tagged
            // with the precapture id in precapture mode.
            Intent i = new Intent(this, DynamicFormActivity.class);
            i.putExtra("STATE", _state);
            i.putExtra("PATH", _items.get(position).getPath());
            i.putExtra("RELATION_ID", 0);
            if (_isPrecap) {
                i.putExtra("PRECAPTURE", _precapId);
            }
            startActivityForResult(i, ACTIVITY_DYNAMIC_FORM);
        }
    }

    private void OpenCapturePreviousOptions() {
        Intent i = new Intent(this, ListDependencyOptionActivity.class);
        i.putExtra("OPTIONS", _lastOptions);
        startActivityForResult(i, ACTIVITY_LIST_OPTIONS);
    }

    /**
     * Looks up a display name by form id among the listed forms; returns "" when the id is not
     * listed, which callers treat as not found.
     */
    private String GetFormName(int id) {
        String r = "";
        for (ListAdapter.Item item : _items) {
            if (id == item.getId()) {
                r = item.getName();
                break;
            }
        }

        return r;
    }

    /**
     * Non-cancelable dialog for dependency problems. Besides OK it offers "Reenviar", which
     * reopens the option picker with _lastOptions, so that field and _lastPosition must be set
     * before this is called.
     */
    private void MessageBoxAnterior(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Reenviar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OpenCapturePreviousOptions();

                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Non-cancelable single-button dialog used for validation and check-in messages; the user must
     * press OK to leave it.
     */
    private void MessageBox(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Routes results by request code. A form editor result always ends this screen, returning the
     * State it sent back as OK or CANCELED to match. A cancelled picker or previous-relations list
     * ends the screen only in precapture mode; otherwise the user stays on the list. Successful
     * picks lead to another launch for the form at _lastPosition.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        Intent i = getIntent();
        if (requestCode == ACTIVITY_DYNAMIC_FORM && resultCode == RESULT_OK) {
            _state = (State) data.getSerializableExtra("STATE");
            i.putExtra("STATE", _state);
            setResult(RESULT_OK, i);
            finish();
        } else if (requestCode == ACTIVITY_DYNAMIC_FORM) {
            _state = (State) data.getSerializableExtra("STATE");
            i.putExtra("STATE", _state);
            setResult(RESULT_CANCELED, i);
            finish();
        } else if (requestCode == ACTIVITY_LIST_OPTIONS && resultCode == RESULT_CANCELED && _isPrecap) {
            i.putExtra("STATE", _state);
            setResult(RESULT_CANCELED, i);
            finish();
        } else if (requestCode == ACTIVITY_LIST_OPTIONS && resultCode == RESULT_OK) {
            // SELECTED_TYPE defaults to 1 when missing. 1 lists earlier captures of this form, 2
            // starts a new capture with relation id 0, and any other value opens the form linked
            // to the returned SELECTED_CODE.
            int selectedType = data.getIntExtra("SELECTED_TYPE", 1);
            if (selectedType == 1) {
                //CAPTURA PREVIA
                Intent in = new Intent(this, ListPrevRelationsByForm.class);
                in.putExtra("FORM_ID", _items.get(_lastPosition).getId());
                in.putExtra("FORM_NAME", _items.get(_lastPosition).getName());
                startActivityForResult(in, ACTIVITY_LIST_PREV_OPTIONS);
            } else if (selectedType == 2) {
                //NUEVA CAPTURA
                Intent fresh = new Intent(this, DynamicFormActivity.class);
                fresh.putExtra("STATE", _state);
                fresh.putExtra("PATH", _items.get(_lastPosition).getPath());
                fresh.putExtra("RELATION_ID", 0);
                if (_isPrecap) {
                    fresh.putExtra("PRECAPTURE", _precapId);
                }
                startActivityForResult(fresh, ACTIVITY_DYNAMIC_FORM);
            } else {
                String code = data.getStringExtra("SELECTED_CODE");
                Intent in = new Intent(this, DynamicFormActivity.class);
                in.putExtra("STATE", _state);
                in.putExtra("RELATION_CODE", code);
                in.putExtra("PATH", _items.get(_lastPosition).getPath());
                if (_isPrecap) {
                    in.putExtra("PRECAPTURE", _precapId);
                }
                startActivityForResult(in, ACTIVITY_DYNAMIC_FORM);
            }
        } else if (requestCode == ACTIVITY_LIST_PREV_OPTIONS && resultCode == RESULT_CANCELED && _isPrecap) {
            i.putExtra("STATE", _state);
            setResult(RESULT_CANCELED, i);
            finish();
        } else if (requestCode == ACTIVITY_LIST_PREV_OPTIONS && resultCode == RESULT_OK) {
            String code = data.getStringExtra("SELECTED_CODE");
            // OVERRIDE_CLOSURE defaults to 0 when absent and is forwarded unchanged to the form
            // editor, along with the chosen relation code.
            int override = data.getIntExtra("OVERRIDE_CLOSURE", 0);
            Intent in = new Intent(this, DynamicFormActivity.class);
            in.putExtra("STATE", _state);
            in.putExtra("RELATION_CODE", code);
            in.putExtra("PATH", _items.get(_lastPosition).getPath());
            in.putExtra("OVERRIDE_CLOSURE", override);
            if (_isPrecap) {
                in.putExtra("PRECAPTURE", _precapId);
            }
            startActivityForResult(in, ACTIVITY_DYNAMIC_FORM);
        }
    }

    /**
     * Adapts the item list to rows with a name and an icon; it stores the list passed in rather
     * than a copy, so sorting must be done before it is created.
     */
    private static class ListAdapter extends BaseAdapter {

        private ArrayList<Item> _items;
        private final Activity _context;

        public ListAdapter(Activity context, ArrayList<Item> items) {

            _context = context;
            _items = items;
        }

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Item getItem(int i) {
            return _items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are form ids, not positions.
            return _items.get(i).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Rows are inflated only when the ListView has none to recycle; a recycled view is
            // fully rebound below.
            if (view == null) {
                LayoutInflater inflater = _context.getLayoutInflater();
                view = inflater.inflate(R.layout.item_simple_icon, null);
            }

            Item item = _items.get(position);


            TextView text_element = (TextView) view.findViewById(R.id.text1);
            ImageView image_element = (ImageView) view.findViewById(R.id.imgIcon);

            text_element.setText(item.getName());
            // Check-in-only forms get a different icon, so the restriction is visible before
            // tapping.
            if (item.isCheckinOnly())
                image_element.setImageResource(R.drawable.ic_description_24dp);
            else
                image_element.setImageResource(R.mipmap.form_big);

            return view;
        }

        /**
         * Holds the values read from a form file, enough to list, sort, look up and reparse it
         * without keeping the parsed Form.
         */
        public static class Item {
            private int _id;
            private String _name, _path;
            private boolean _checkinOnly;

            public Item(int id, String name, boolean checkinOnly, String path) {
                _id = id;
                _name = name;
                _checkinOnly = checkinOnly;
                _path = path;
            }

            public int getId() {
                return _id;
            }

            public void setId(int _id) {
                this._id = _id;
            }

            public String getName() {
                return _name;
            }

            public void setName(String _name) {
                this._name = _name;
            }

            public boolean isCheckinOnly() {
                return _checkinOnly;
            }

            public void setCheckinOnly(boolean _checkinOnly) {
                this._checkinOnly = _checkinOnly;
            }

            public String getPath() {
                return _path;
            }

            public void setPath(String _path) {
                this._path = _path;
            }

            /**
             * Orders by String.compareTo, which is case-sensitive and compares UTF-16 code units,
             * so "Zeta" sorts before "alfa" and accented initials come after all unaccented Latin
             * letters.
             */
            public static class NameComparator implements Comparator<Item> {
                @Override
                public int compare(Item i, Item j) {
                    return i.getName().compareTo(j.getName());
                }
            }
        }
    }
}
