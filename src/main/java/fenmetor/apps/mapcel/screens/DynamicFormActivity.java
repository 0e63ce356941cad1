/*
 * Builds a data-capture screen at run time from a parsed form definition, fills it from a saved
 * bundle, a precapture record or the current point of interest, and sends the answers on. A
 * recursive walk over sections and fields adds one value control per field to lists that share the
 * field's index, and keeps section lists that share the section's index; every later step
 * (assignment, validation, saving, serializing) finds a field's control through that index. Each
 * capture button starts a child activity and records the waiting field in a _last* index, which
 * onActivityResult reads to write the result back. Sending runs the send event, validation and an
 * optional distance check, builds a FormHolder with a pipe-joined value string, gets a location,
 * then passes a queued state to the send screen and returns that screen's state to the caller.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.UUID;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.FormEventExecutor;
import fenmetor.apps.mapcel.logic.GZipCompressor;
import fenmetor.apps.mapcel.logic.ImageHelper;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.PdiEntities;
import fenmetor.apps.mapcel.logic.RechazadosManager;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.FieldAttributes;
import fenmetor.apps.mapcel.model.Form;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.OptionsList;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.ScanList;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.model.TablaExterna;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose whole content below the action bar is generated; it reads the STATE, PATH,
 * RELATION_CODE, OVERRIDE_CLOSURE and PRECAPTURE extras and hands a STATE extra back to its
 * caller, with RESULT_OK after a send and RESULT_CANCELED after a confirmed cancel.
 */
public class DynamicFormActivity extends AppCompatActivity {
    /**
     * Parsed form definition; its sections and fields drive the generated layout, and its load and
     * send event ids are run through FormEventExecutor.
     */
    private Form _form;
    /**
     * Picture and signature names per picture field, addressed by picture index (the order of
     * picture and signature fields only), not by field index.
     */
    private CapturedPics _pictures;
    /**
     * _controls holds exactly one entry per field in _fields order, null for unknown types, so
     * _controls.get(i) is field i's value view; _focusables holds one to four entries per field,
     * some of them null, and its index is used only to save and restore focus.
     */
    private ArrayList<View> _controls, _focusables;
    /**
     * Fields in depth-first document order; the position in this list is the field index shared by
     * _controls, _parentSections and every capture button tag.
     */
    private ArrayList<Form.Field> _fields;
    /**
     * Session state received from the caller; clones of it go to the location and send screens,
     * and it is replaced by the state the send screen returns.
     */
    private State _state;
    /**
     * Field index of the point-of-interest field, meaningful only while _pdiTextView is non-null;
     * when several fields carry that flag, the last one drawn wins.
     */
    private int _pdiFieldIndex;
    /**
     * Edit text of the point-of-interest field, or null when the form has none; null turns off
     * initial PDI filling, the duplicate-code check and the distance pre-check.
     */
    private EditText _pdiTextView = null;
    /**
     * Random UUID identifying this capture; it becomes the FormHolder number and, with dashes
     * removed, the prefix of every picture file this screen writes, which DeleteTempPics and the
     * picture list screen rely on.
     */
    private String _id;
    /**
     * Upper size in bytes for a stored photo after re-encoding, and the JPEG quality for photos; a
     * quality of 0 or less is replaced by 100 when encoding.
     */
    private int _maxPictureSize, _compression;
    /**
     * Answers built by HandleBtnOk, kept while the location screen runs so its result can queue
     * them for sending; it is saved in the bundle because the screen may be recreated meanwhile.
     */
    private FormHolder _formHolder;
    /**
     * One entry per section in the order headers are created; the same index addresses
     * _sectionHeaders, _sectionCollapsables and _sectionButtons.
     */
    private ArrayList<SectionItem> _sectionItems;
    /**
     * For each field index, the indexes of the sections enclosing that field, outermost first;
     * used to skip validation and focusing for fields in hidden sections.
     */
    private ArrayList<ArrayList<Integer>> _parentSections;
    /**
     * Header views and the content panels beneath them, by section index; a section's children are
     * added to its content panel, so hiding that panel also hides every nested section and field.
     */
    private ArrayList<View>
            _sectionHeaders,
            _sectionCollapsables;
    /**
     * Collapse toggle of each section by section index; its icon follows the collapsed flag.
     */
    private ArrayList<ImageButton> _sectionButtons;
    /**
     * Scroll view wrapping the generated panel; scrollToView sums offsets up to it, so it must be
     * an ancestor of every field control.
     */
    private ScrollView _scroll;
    /**
     * Set by preValidateDistance when the PDI field asks for a distance check; once true it stays
     * true for this capture, and each location result is then compared with the point of interest
     * before sending.
     */
    private boolean _validateDistance;
    /**
     * Preference choosing between names shown as input hints and titles (true) and help text
     * placed above the control as its label (false).
     */
    private boolean _showFieldTitle;
    /**
     * Optional value forced into a field named FldRelation, which is then locked.
     */
    private String _relationCode;
    /**
     * Id of a precaptured form whose values prefill this one, or -1 when none was passed.
     */
    private long _precapId;

    public DynamicFormActivity() {
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout only supplies the container that receives the generated scroll view below.
        setContentView(R.layout.activity_dynamicform);

        Intent data = getIntent();
        _state = (State) data.getSerializableExtra("STATE");
        _relationCode = data.getStringExtra("RELATION_CODE");
        // A fresh id per creation; RestoreInstance replaces it with the saved one, so pictures
        // taken before a configuration change keep matching the file prefix.
        _id = UUID.randomUUID().toString();

        // These lists must exist before drawFormEntity runs, since every field appends to them.
        _controls = new ArrayList<>();
        _fields = new ArrayList<>();
        _focusables = new ArrayList<>();
        _pictures = new CapturedPics();

        // Forwarded unchanged to the send screen; 0 when the caller did not set it.
        _overrideClosed = data.getIntExtra("OVERRIDE_CLOSURE", 0);

        String path = data.getStringExtra("PATH");
        _precapId = data.getLongExtra("PRECAPTURE", -1);

        _validateDistance = false;

        // Everything below, including titles, fields and events, depends on the definition read
        // from this path.
        _form = Form.Parse(path);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Preference values are stored as strings and parsed here; defaults are 307200 bytes for
        // the size limit, quality 80, and resize value 0, which is the value passed to ImageHelper
        // when nothing was chosen.
        _maxPictureSize = Integer.parseInt(prefs.getString("FORMS_PICTURE_MAXSIZE", "307200"));
        _compression = Integer.parseInt(prefs.getString("FORMS_PICTURE_COMPRESSION", "80"));
        _resizeMax = Integer.parseInt(prefs.getString("FORMS_PICTURE_RESOLUTION", "0"));
        _showFieldTitle = prefs.getBoolean("FORMS_FIELD_SHOWTITLE", true);
        Log.d("TEST", "FORM: " + _form.getId());
        Log.d("TEST", "PRECAPTURA: " + _precapId);
        setTitle(" " + _form.getName());

        ActionBar bar = getSupportActionBar();

        if(bar != null) {
            bar.setLogo(R.mipmap.form_big);
            bar.setDisplayUseLogoEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }

        LinearLayout dynamicForm = findViewById(R.id.dynamicform_parent);
         // Kept in a field so saving, restoring and scrollToView can read and set its position.
         _scroll = new ScrollView(this);

        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        _scroll.setLayoutParams(scrollParams);

        LinearLayout panel = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // 16dp padding on every side, converted to pixels for the current display.
        panel.setPadding(GetPixelsFromDP(16), GetPixelsFromDP(16), GetPixelsFromDP(16), GetPixelsFromDP(16));
        panel.setLayoutParams(params);
        panel.setOrientation(LinearLayout.VERTICAL);

        // The section lists start empty, so the first section created gets index 0.
        _sectionItems = new ArrayList<>();
        _sectionHeaders = new ArrayList<>();
        _sectionCollapsables = new ArrayList<>();
        _parentSections = new ArrayList<>();
        _sectionButtons = new ArrayList<>();

        // Holds the indexes of the sections open during the recursive walk; each field copies it
        // to record its ancestors.
        Stack<Integer> sections = new Stack<>();
        for (Form.Section sec : _form.getSections()) {
            drawFormEntity(sec, panel, sections);
        }

        // Finds the two rejected-SKU fields by internal name after all fields exist; if a name
        // occurs twice the later one wins, and -1 stays when absent, which turns off the order
        // features that need them.
        for (int i = 0; i < _fields.size(); i++) {
            if (_fields.get(i).getInternalName().equalsIgnoreCase("B2BHEG@-JSON-SKU")) {
                _rechazados_index = i;
            } else if (_fields.get(i).getInternalName().equalsIgnoreCase("B2BHEG@-JSON-SKU-ORDER")) {
                _rechazados_order_index = i;
            }
        }

        // Send and cancel buttons sit at the bottom of the generated panel, inside the scroll
        // view.
        LinearLayout buttons = new LinearLayout(this);

        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttons.setLayoutParams(buttonsParams);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL);

        Button btnOk = new Button(this);
        btnOk.setText("Enviar");
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(10, 10, 10, 10);
        btnOk.setLayoutParams(btnParams);
        buttons.addView(btnOk);
        // Sending continues through GetLocationActivity and SendActivity, both handled in
        // onActivityResult.
        btnOk.setOnClickListener(view -> HandleBtnOk());

        Button btnCancel = new Button(this);
        btnCancel.setText("Cancelar");
        btnCancel.setLayoutParams(btnParams);
        buttons.addView(btnCancel);
        btnCancel.setOnClickListener(view -> HandleBtnCancel());

        panel.addView(buttons);

        _scroll.addView(panel);
        dynamicForm.addView(_scroll);

        // Only one fill source applies: a saved bundle first, otherwise a precapture record,
        // otherwise the current point-of-interest event; all three need the controls built above.
        if (savedInstanceState != null) {
            RestoreInstance(savedInstanceState);
        } else {
            if (_precapId != -1) {
                setPrecapData();
            } else {
                SetInitialPDIData();
            }
        }

        // Applies the section show and collapse flags to the views, since restoring may have
        // changed them.
        restoreVisibility();

        // The load event runs last, after values are filled, so it sees the restored or prefilled
        // form; an id of 0 means no event.
        if (_form.getOnLoad() != 0) {
            fireEvent(_form.getOnLoad());
        }
    }

    /**
     * Recursively adds a section or field to panel. A section gets a header and a content panel
     * that receives all its children while its index is on the sections stack; a field records
     * itself, its ancestor sections and its control, then a separator. The field's index is
     * _fieldIndex at that moment, which equals its position in _fields because both grow together;
     * entities that are neither sections nor fields add nothing.
     */
    private void drawFormEntity(Form.Entity ent, LinearLayout panel, Stack<Integer> sections) {
        // Reads the theme's list divider drawable for use as the separator background; the
        // TypedArray is recycled right after.
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();

        if (ent instanceof Form.Section) {
            Form.Section section = (Form.Section) ent;

            createSectionHeader(section, panel);

            LinearLayout hidePanel = createHiddeablePanel();
            panel.addView(hidePanel);
            _sectionCollapsables.add(hidePanel);

            // createSectionHeader just appended this section, so size - 1 is its index.
            sections.push(_sectionItems.size() - 1);

            for (Form.Entity child : section.getChildrens()) {
                drawFormEntity(child, hidePanel, sections);
            }

            // Popping after the children restores the stack for the next sibling.
            sections.pop();
        } else if (ent instanceof Form.Field) {
            Form.Field field = (Form.Field) ent;

            _fields.add(field);

            // Copies the stack bottom to top, giving outermost first; e.g. a field in section 2
            // that lies inside section 0 gets [0, 2].
            ArrayList<Integer> parentSections = new ArrayList<>(sections);
            _parentSections.add(parentSections);

            // With titles hidden, the help line (or the name when help is empty) goes above the
            // control as its label; with titles shown it goes below the control instead.
            if (!_showFieldTitle) {
                AddHelp(panel, field);
            }

            // Each branch appends exactly one entry to _controls; picture and signature fields
            // also consume the next picture index, so picture indexes number only those fields.
            // Unknown types get null placeholders so later fields keep their index.
            switch (field.getType()) {
                case 1:
                case 2:
                case 3:
                case 10:
                    AddTextField(panel, field, _fieldIndex);
                    break;
                case 4:
                case 5:
                case 6:
                    AddDateTimeField(panel, field, _fieldIndex);
                    break;
                case 7:
                case 12:
                case 13:
                case 14:
                    AddOptionsField(panel, field, _fieldIndex);
                    break;
                case 8:
                case 9:
                    AddPictureField(panel, field, _fieldIndex, _pictureIndex);
                    _pictureIndex++;
                    break;
                case 11:
                    AddSignatureField(panel, field, _fieldIndex, _pictureIndex);
                    _pictureIndex++;
                    break;
                default:
                    _controls.add(null);
                    _focusables.add(null);
                    break;
            }

            if (_showFieldTitle) {
                AddHelp(panel, field);
            }

            View separator = new View(this);
            separator.setBackgroundResource(attributeResourceId);
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            separatorParams.setMargins(0, GetPixelsFromDP(18), 0, GetPixelsFromDP(18));
            separator.setLayoutParams(separatorParams);
            panel.addView(separator);

            // Advanced only for fields, keeping it equal to _fields.size() before the next field
            // is added.
            _fieldIndex++;
        }

    }

    /**
     * Adds the SectionItem, header view and toggle button at the same new index, keeping the
     * section lists parallel; the button's tag carries that index into onSectionButton.
     */
    private void createSectionHeader(Form.Section section, LinearLayout panel) {
        _sectionItems.add(new SectionItem(section.getId(), section.getCode(), section.getName(), section.isShow(), section.isCollapsed()));

        // Inflated without a parent, so layout params are set explicitly below.
        RelativeLayout headerPanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.template_section_header, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = GetPixelsFromDP(12);
        headerPanel.setLayoutParams(params);
        _sectionHeaders.add(headerPanel);

        TextView tv = headerPanel.findViewById(R.id.section_text);
        tv.setText(section.getName());

        // A hidden title also hides the toggle below, so such a section cannot be collapsed or
        // expanded by hand; its starting collapse state stays.
        if (!section.isShowTitle()) {
            tv.setVisibility(View.GONE);
        }

        ImageButton button = headerPanel.findViewById(R.id.section_button);
        button.setTag(_sectionItems.size() - 1);
        button.setOnClickListener(v -> onSectionButton((int) v.getTag()));

        // Down triangle marks a collapsed section and up triangle an expanded one; onSectionButton
        // swaps them the same way.
        if (section.isCollapsed()) {
            button.setImageResource(R.drawable.triangle);
        } else {
            button.setImageResource(R.drawable.triangle_up);
        }

        // The toggle is shown only for collapsable sections with a visible title.
        if (!section.isCollapsable() || !section.isShowTitle()) {
            button.setVisibility(View.GONE);
        }

        _sectionButtons.add(button);

        panel.addView(headerPanel);
    }

    /**
     * Vertical container for a section's children; its visibility is what collapsing and showing
     * change.
     */
    private LinearLayout createHiddeablePanel() {
        LinearLayout hidePanel = new LinearLayout(this);
        LinearLayout.LayoutParams hideParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        hidePanel.setLayoutParams(hideParams);
        hidePanel.setOrientation(LinearLayout.VERTICAL);

        return hidePanel;
    }

    /**
     * Flips the collapsed flag and shows or hides the content panel to match, leaving the header
     * visible; focusField also calls it to expand collapsed ancestors.
     */
    private void onSectionButton(int sectionIndex) {
        SectionItem item = _sectionItems.get(sectionIndex);
        // True when the section was expanded before this call, so the branch below hides the
        // content; false means it is being expanded now.
        boolean wasCollapsed = !item.isCollapsed();
        item.setCollapsed(!item.isCollapsed());

        ImageButton button = _sectionButtons.get(sectionIndex);

        if (wasCollapsed) {
            _sectionCollapsables.get(sectionIndex).setVisibility(View.GONE);
            button.setImageResource(R.drawable.triangle);
        } else {
            _sectionCollapsables.get(sectionIndex).setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.triangle_up);
        }
    }

    /**
     * Applies each SectionItem's flags to its views. The final two statements decide the result:
     * header visible when showing, content visible only when showing and not collapsed; e.g. a
     * showing, collapsed section ends with header visible and content gone.
     */
    private void restoreVisibility() {
        for (int i = 0; i < _sectionItems.size(); i++) {
            SectionItem section = _sectionItems.get(i);

            if (section.isShowing()) {
                _sectionHeaders.get(i).setVisibility(View.VISIBLE);
                _sectionCollapsables.get(i).setVisibility(View.VISIBLE);
            } else {
                _sectionHeaders.get(i).setVisibility(View.GONE);
                _sectionCollapsables.get(i).setVisibility(View.GONE);
            }

            _sectionHeaders.get(i).setVisibility(section.isShowing() ? View.VISIBLE : View.GONE);
            _sectionCollapsables.get(i).setVisibility(section.isShowing() && !section.isCollapsed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs form event id through a new executor built from the form and this activity; callers
     * test for 0 first, which means no event.
     */
    private void fireEvent(int id) {
        FormEventExecutor executor = new FormEventExecutor(_form, id, this);
        executor.execute();
    }

    /**
     * Shows or hides every section whose code equals sectionName, case-sensitive; the content
     * stays hidden while collapsed, and unknown codes change nothing. The showing flag also
     * decides whether required fields inside are validated.
     */
    public void setSectionVisibility(String sectionName, boolean show) {
        for (int i = 0; i < _sectionItems.size(); i++) {
            SectionItem section = _sectionItems.get(i);

            if (section.getCode().equals(sectionName)) {
                section.setShowing(show);

                if (show) {
                    _sectionHeaders.get(i).setVisibility(View.VISIBLE);
                } else {
                    _sectionHeaders.get(i).setVisibility(View.GONE);
                }

                _sectionCollapsables.get(i).setVisibility(!section.isCollapsed() && section.isShowing() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Looks the field up by internal name, ignoring case, and scrolls to it; an unknown name does
     * nothing.
     */
    public void focusField(String id) {
        int index = findFieldByInternalName(id);

        if (index != -1) {
            focusField(index);
        }
    }

    /**
     * Returns the first field index whose internal name matches ignoring case, or -1.
     */
    private int findFieldByInternalName(String name) {
        for (int i = 0; i < _fields.size(); i++) {
            if (_fields.get(i).getInternalName().equalsIgnoreCase(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Writes value into every field whose internal name equals oper without its leading '$'
     * (case-sensitive); operands without '$' are ignored, as are picture, signature and table
     * fields.
     */
    public void setStrValueForOper(String oper, String value) {
        Log.d("TEST", "Asignando valor: " + value + " al campo: " + oper);
        if (oper.startsWith("$")) {
            String name = oper.substring(1);

            for (int i = 0; i < _fields.size(); i++) {
                Form.Field field = _fields.get(i);

                if (field.getInternalName().equals(name)) {
                    switch (field.getType()) {
                        case 1:
                        case 2:
                        case 3:
                        case 10:
                            AssignValueToText(value, i, field);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            AsignValueToDate(value, i, field, false);
                            break;
                        case 7:
                            AssignValueToOption(value, i, field);
                            break;
                        case 12:
                            // Reads give the values joined with ',' (OptionsList.toValues); the
                            // write splits on '|'.
                            AssignValueToMultiOption(value.replace(",", "|"), i, field);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads a field value as a string for an operand "$name"; anything without '$' is a literal
     * and comes back unchanged. Text fields give their text, dates their tag in milliseconds,
     * options their checked values. A '$' name with no matching field falls through and returns
     * the operand itself, e.g. "$X" gives "$X".
     */
    public String getStrValueForOper(String oper) {
        if (oper.startsWith("$")) {
            String name = oper.substring(1);

            for (int i = 0; i < _fields.size(); i++) {
                Form.Field field = _fields.get(i);

                if (field.getInternalName().equals(name)) {
                    switch (field.getType()) {
                        case 1:
                        case 2:
                        case 3:
                        case 10:
                            EditText tv = (EditText) _controls.get(i);

                            return tv.getText().toString();
                        case 4:
                        case 5:
                        case 6:
                        {

                            // Date controls always hold a Long tag, so an empty date reads as
                            // "-1".
                            return "" + (long) _controls.get(i).getTag();
                        }

                        case 7: {
                            EditText et = (EditText) _controls.get(i);
                            OptionsList options = OptionsList.fromJSON((String) et.getTag());

                            return options.toValues();
                        }
                        case 12: {
                            EditText et = (EditText) _controls.get(i);
                            OptionsList options = OptionsList.fromJSON((String) et.getTag());

                            return options.toValues();
                        }
                        default:
                            Log.e("TEST", "VALUE FOR OPER: " + oper + " TYPE NOT FOUND!");
                            return "";
                    }
                }
            }

            Log.e("TEST", "VALUE FOR OPER: " + oper + " NOT FOUND!");
        }

        return oper;
    }

    public void showMessasge(String msg) {
        MessageBox(msg);
    }

    /**
     * Rebuilds field values from the bundle written by onSaveInstanceState, so the controls must
     * already exist. Values are keyed "F" plus the field index, picture counters "FC" plus the
     * field index, and the shown text of option and table fields "FT" plus the field index.
     */
    private void RestoreInstance(Bundle data) {
        Logger.d("DYNFORN", "Restoring form instance");
        _id = data.getString("V_ID");
        _lastPicName = data.getString("V_LASTPICNAME");
        _lastPictureField = data.getInt("V_LASTPICTUREFIELD", 0);
        _lastEditingPic = data.getInt("V_LASTEDITINGPIC", 0);
        _lastCaptureDateTime = data.getInt("V_LASTCAPTUREDATETIME", 0);
        _lastCaptureExternal = data.getInt("V_LASTCAPTUREEXTERNAL", 0);
        _lastCaptureMultiOption = data.getInt("V_LASTCAPTUREMULTIOPTION", 0);
        _lastCaptureScan = data.getInt("V_LASTCAPTURESCAN", 0);
        _lastFieldIndex = data.getInt("V_LASTFIELDINDEX", 0);
        _validateDistance = data.getBoolean("V_VALIDATEDISTANCE", false);
        _formHolder = (FormHolder) data.getSerializable("V_FORMHOLDER");

        // cntr is the field index; pictures counts only picture and signature fields, matching the
        // indexes in _pictures.
        int cntr = 0;
        int pictures = 0;

        for (Form.Field f : _fields) {
            switch (f.getType()) {
                case 1:
                case 2:
                case 3:
                case 10:
                    EditText tv = (EditText) _controls.get(cntr);
                    tv.setText(data.getString("F" + cntr));
                    break;
                case 4:
                case 5:
                case 6: {
                    // -1 marks an empty date; the tag is set even then so readers always find a
                    // Long.
                    long date = data.getLong("F" + cntr, -1);
                    TextView tvDate = (TextView) _controls.get(cntr);
                    tvDate.setTag(date);
                    if (date == -1) {
                        break;
                    }

                    Date d = new Date(date);

                    // Display formats match those used after a picker result: date and time, date
                    // only, time only.
                    if (f.getType() == 4) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm", Locale.US);
                        tvDate.setText(sdf.format(d));
                    } else if (f.getType() == 5) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd", Locale.US);
                        tvDate.setText(sdf.format(d));

                    } else if (f.getType() == 6) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH':'mm", Locale.US);
                        tvDate.setText(sdf.format(d));
                    }
                }
                break;
                case 7:
                case 12: {
                    // The saved JSON goes back into the tag and the visible text is rebuilt from
                    // it, as multiple-choice text for type 12.
                    String rawItems = data.getString("F" + cntr);
                    OptionsList items = OptionsList.fromJSON(rawItems);
                    EditText optsET = (EditText) _controls.get(cntr);
                    optsET.setTag(rawItems);
                    optsET.setText(items.toText(f.getType() == 12));
                    break;
                }
                case 8:
                case 9:
                case 11: {
                    ArrayList<String> list = data.getStringArrayList("F" + cntr);

                    // Names are appended to the list created by AddField, which is still empty at
                    // this point.
                    for (String pic : list) {
                        _pictures.getPictures().get(pictures).add(pic);
                    }

                    // Restores the counter so new photo names continue after the last number used
                    // instead of reusing one.
                    _pictures.getPicturesCount().set(pictures, data.getInt("FC" + cntr, 0));

                    // The edit button starts disabled when built; it is enabled only when there is
                    // something to view.
                    if (list.size() > 0) {
                        _pictures.getEditBtns().get(pictures).setEnabled(true);
                    }
                }
                break;
                case 13:
                case 14: {
                    // Scan lists and rejected-SKU lists are no table JSON, so the shown text is
                    // restored as saved rather than rebuilt from the value.
                    String rawItems = data.getString("F" + cntr);
                    EditText optsET = (EditText) _controls.get(cntr);
                    optsET.setTag(rawItems);
                    optsET.setText(data.getString("FT" + cntr));
                    break;
                }
            }

            // The picture index advances after each picture or signature field, in the same order
            // AddField registered them.
            if (f.getType() == 8 || f.getType() == 9 || f.getType() == 11) {
                pictures++;
            }

            cntr++;
        }

        // Restore sections
        for (int i = 0; i < _sectionItems.size(); i++) {
            _sectionItems.get(i).setShowing(data.getBoolean("SECT_SHOW_" + i));
            _sectionItems.get(i).setCollapsed(data.getBoolean("SECT_COLLAP_" + i));
        }

        // FOCUSED is an index into _focusables, not a field index; 0 is used when nothing was
        // saved.
        int foc = data.getInt("FOCUSED", 0);
        _focusables.get(foc).requestFocus();
        // Section flags were just restored, so the views are updated to match before scrolling.
        restoreVisibility();

        // Scrolling comes last, after visibility changes that alter the content height.
        int scrolly = data.getInt("S_SCROLLY");
        _scroll.scrollTo(0, scrolly);
    }

    /**
     * Stores everything needed to rebuild the screen: pending-capture indexes, the form waiting
     * for its location, scroll position, each field's value keyed by field index, picture lists
     * and counters, section flags, and the focused view.
     */
    @Override
    public void onSaveInstanceState(Bundle data) {
        // Field keys must match those read in RestoreInstance: "F" plus field index for values,
        // "FC" for photo counters, "FT" for shown text.
        super.onSaveInstanceState(data);
        Logger.d("DYNFORN", "Saving form instance");
        data.putString("V_ID", _id);
        data.putString("V_LASTPICNAME", _lastPicName);
        data.putInt("V_LASTPICTUREFIELD", _lastPictureField);
        data.putInt("V_LASTEDITINGPIC", _lastEditingPic);
        data.putInt("V_LASTCAPTUREDATETIME", _lastCaptureDateTime);
        data.putInt("V_LASTCAPTUREEXTERNAL", _lastCaptureExternal);
        data.putInt("V_LASTCAPTUREMULTIOPTION", _lastCaptureMultiOption);
        data.putInt("V_LASTCAPTURESCAN", _lastCaptureScan);
        data.putInt("S_SCROLLY", _scroll.getScrollY());
        data.putInt("V_LASTFIELDINDEX", _lastFieldIndex);
        data.putBoolean("V_VALIDATEDISTANCE", _validateDistance);
        data.putSerializable("V_FORMHOLDER", _formHolder);

        // Same two counters as RestoreInstance, advanced the same way.
        int cntr = 0;
        int pictures = 0;

        for (Form.Field f : _fields) {
            switch (f.getType()) {
                case 9:
                case 8:
                case 11:
                    ArrayList<String> pics = _pictures.getPictures().get(pictures);
                    data.putStringArrayList("F" + cntr, pics);
                    data.putInt("FC" + cntr, _pictures.getPicturesCount().get(pictures));
                    break;
                case 1:
                case 2:
                case 3:
                case 10:
                    EditText tv = (EditText) _controls.get(cntr);
                    data.putString("F" + cntr, tv.getText().toString());
                    break;
                case 4:
                case 5:
                case 6:
                    // Date controls always hold a Long tag, set when built and on every
                    // assignment.
                    long date = (long) _controls.get(cntr).getTag();
                    data.putLong("F" + cntr, date);
                    break;
                case 12:
                case 7:
                case 13:
                case 14:
                    // Both the tag value and the shown text are saved; restore rebuilds the text
                    // for types 7 and 12 and uses the saved text for 13 and 14.
                    String rawItems = (String) _controls.get(cntr).getTag();
                    data.putString("F" + cntr, rawItems);
                    data.putString("FT" + cntr, ((TextView) _controls.get(cntr)).getText().toString());
                    break;
            }

            if (f.getType() == 8 || f.getType() == 9 || f.getType() == 11) {
                pictures++;
            }

            cntr++;
        }

        for (int i = 0; i < _sectionItems.size(); i++) {
            data.putBoolean("SECT_SHOW_" + i, _sectionItems.get(i).isShowing());
            data.putBoolean("SECT_COLLAP_" + i, _sectionItems.get(i).isCollapsed());
        }

        // Stores the position of the focused entry in _focusables; null placeholders are skipped
        // but counted so the position matches on restore. When nothing is focused, no key is
        // written.
        int i = 0;

        for (View v : _focusables) {
            if (v != null && v.isFocused()) {
                data.putInt("FOCUSED", i);
            }

            i++;
        }
    }

    /**
     * Prefills from a stored precapture: first the values common to its folio, then the form's own
     * values, so a form value overrides a common value for the same field. Names match internal
     * names ignoring case, and empty values are skipped. Dates are read as milliseconds and
     * converted to GMT. Order totals are recomputed at the end from whatever the fill put into the
     * rejected-SKU fields.
     */
    private void setPrecapData() {
        PrecaptureDS ds = new PrecaptureDS(this);
        ds.open();
        PrecaptureDS.Form form = ds.getFormById(_precapId);

        // A missing precapture leaves the form empty and skips the order totals.
        if (form == null) {
            Logger.w("PRECAPTURE", "Form not found: " + _precapId);
            ds.close();
            return;
        }

        // Commons are read before the data source is closed; the loops below use only the lists
        // already loaded.
        ArrayList<PrecaptureDS.Common> commons = ds.getCommonsByFolio(form.getFolioId());
        ds.close();

        for (PrecaptureDS.Common com : commons) {
            for (int i = 0; i < _fields.size(); i++) {
                Form.Field field = _fields.get(i);

                if (com.getName().equalsIgnoreCase(field.getInternalName()) && com.getValue().length() > 0) {
                    if (field.getType() == 2 || field.getType() == 3 || field.getType() == 1 || field.getType() == 10) {
                        AssignValueToText(com.getValue(), i, field);
                    } else if (field.getType() == 12) {
                        AssignValueToMultiOption(com.getValue(), i, field);
                    } else if (field.getType() == 7) {
                        AssignValueToOption(com.getValue(), i, field);
                    } else if (field.getType() == 5 || field.getType() == 4 || field.getType() == 6) {
                        AsignValueToDate(com.getValue(), i, field, true);
                    } else if (field.getType() == 13 || field.getType() == 14) {
                        AssignValueToTablaExterna(com.getValue(), i);
                    }
                }
            }
        }

        for (PrecaptureDS.Field formField : form.getFields()) {
            Log.d("TEST", formField.getName() + " " + formField.getValue().length() + " : " + formField.getValue());

            for (int i = 0; i < _fields.size(); i++) {
                Form.Field field = _fields.get(i);

                if (formField.getName().equalsIgnoreCase(field.getInternalName()) && formField.getValue().length() > 0) {
                    if (field.getType() == 2 || field.getType() == 3 || field.getType() == 1 || field.getType() == 10) {
                        AssignValueToText(formField.getValue(), i, field);
                    } else if (field.getType() == 12) {
                        AssignValueToMultiOption(formField.getValue(), i, field);
                    } else if (field.getType() == 7) {
                        AssignValueToOption(formField.getValue(), i, field);
                    } else if (field.getType() == 5 || field.getType() == 4 || field.getType() == 6) {
                        AsignValueToDate(formField.getValue(), i, field, true);
                    } else if (field.getType() == 13 || field.getType() == 14) {
                        AssignValueToTablaExterna(formField.getValue(), i);
                    }
                }
            }
        }

        AsignInitialOrderData();
    }

    /**
     * When the current event is one of the four listed activities and the form has a
     * point-of-interest field, puts the event code there and, if a stored point of interest has
     * that code, fills every field that names a PDI index; otherwise nothing changes.
     */
    private void SetInitialPDIData() {
        if(_state.getCurrentEventData() != null &&
                (_state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO ||
                _state.getCurrentEventData().getActivity() == Activities.TRANSACTION ||
                _state.getCurrentEventData().getActivity() == Activities.INMEDIATE ||
                _state.getCurrentEventData().getActivity() == Activities.WORKING)) {
            if (_pdiTextView != null) {
                _pdiTextView.setText(_state.getCurrentEventData().getCode());
                PointOfInterestDS ds = new PointOfInterestDS(this);
                ds.open();
                PointOfInterestDS.PDI pdi = ds.getPDIByCode(0, _state.getCurrentEventData().getCode());
                ds.close();

                if (pdi != null) {
                    AssignPDIData(pdi);
                }
            }
        }
    }

    /**
     * Writes the point-of-interest code, then fills each field with a non-empty assign constant
     * from the PDI values; dates and picture fields are not filled this way. pdi must be non-null,
     * since its code is read first.
     */
    private void AssignPDIData(PointOfInterestDS.PDI pdi) {
        AssignPDIField(pdi.getCode());

        for (int i = 0; i < _fields.size(); i++) {
            Form.Field field = _fields.get(i);

            if (field.getAssignCte().length() != 0) {
                if (field.getType() == 2 || field.getType() == 3 || field.getType() == 1 || field.getType() == 10) {
                    AssignValueToText(pdi, i, field);
                } else if (field.getType() == 12) {
                    AssignValueToMultiOption(pdi, i, field);
                } else if (field.getType() == 7) {
                    AssignValueToOption(pdi, i, field);
                } else if (field.getType() == 13 || field.getType() == 14) {
                    AssignValueToTablaExterna(pdi, i, field);
                }
            }
        }
    }

    /**
     * Puts the code into the point-of-interest field, blanking it with an error message when that
     * field is integer (type 2) or decimal (type 3) and the code does not parse; e.g. "A12" into
     * an integer field shows the message and leaves the field empty.
     */
    private void AssignPDIField(String pdi) {
        Form.Field field = _fields.get(_pdiFieldIndex);

        if (field.getType() == 2) {
            try {
                Integer.parseInt(pdi);
            } catch (NumberFormatException ex) {
                MessageBox("ERROR: No se ha podido asignar autom\u00e1ticamente el valor del campo: " + field.getName() + " porque el valor no corresponde con el tipo de campo.");
                Log.d("ERROR", field.getHelp());
                pdi = "";
            }
        } else if (field.getType() == 3) {
            try {
                Double.parseDouble(pdi);
            } catch (NumberFormatException ex) {
                MessageBox("ERROR: No se ha podido asignar autom\u00e1ticamente el valor del campo: " + field.getName() + " porque el valor no corresponde con el tipo de campo.");
                Log.d("ERROR", field.getHelp());
                pdi = "";
            }
        }

        _pdiTextView.setText(pdi);
    }

    /**
     * Adds the field name as a title line only when titles are shown; picture and signature fields
     * use it because they have no input hint.
     */
    private void AddFieldTitle(LinearLayout panel, Form.Field f) {
        if (_showFieldTitle) {
            TextView tv = new TextView(this);
            tv.setText(f.getName());
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            tvParams.setMargins(GetPixelsFromDP(4), 0, 0, 0);
            tv.setLayoutParams(tvParams);
            tv.setTextAppearance(R.style.FieldTitle);

            panel.addView(tv);
        }
    }

    /**
     * Adds the help line; when help is empty it shows the name if titles are hidden, and otherwise
     * adds an empty line.
     */
    private void AddHelp(LinearLayout panel, Form.Field f) {
        TextView tv = new TextView(this);

        if (f.getHelp().length() > 0) {
            tv.setText(f.getHelp());
        } else if (!_showFieldTitle){
            tv.setText(f.getName());
        }

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        tvParams.setMargins(GetPixelsFromDP(4), 0, 0, 0);
        tv.setLayoutParams(tvParams);
        tv.setTextAppearance(R.style.Help);

        panel.addView(tv);
    }

    /**
     * Converts dp to whole pixels, truncating; e.g. 16dp at density 2.0 gives 32 and 18dp at 1.5
     * gives 27.
     */
    private int GetPixelsFromDP(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // AssignCte => PDI Index to assign
    private void AssignValueToOption(PointOfInterestDS.PDI pdi, int i, Form.Field field) {
        // The constant is parsed as a single PDI index; e.g. "4" takes the PDI's value number 4.
        String val = pdi.getValueForIndex(Integer.parseInt(field.getAssignCte()));
        AssignValueToOption(val, i, field);
    }

    // Checks the option whose value matches, or the default one if none does
    private void AssignValueToOption(String assign, int i, Form.Field field) {
        // The tag holds the options as JSON; it is parsed, changed, written back, and the text
        // redrawn from it.
        TextView tv = (TextView) _controls.get(i);
        OptionsList list = OptionsList.fromJSON((String) tv.getTag());

        // Unchecks all items
        for (OptionsList.Item item : list.getItems()) {
            item.setChecked(false);
        }

        boolean found = false;

        for (OptionsList.Item item : list.getItems()) {
            if (item.getValue().equalsIgnoreCase(assign)) {
                item.setChecked(true);
                found = true;

                break;
            }
        }

        // When no value matches: with indicative text the default index is 1-based and 0 leaves
        // nothing checked; otherwise it is 0-based. E.g. default index 2 checks the second item
        // with indicative text and the third item without it.
        if (!found) {
            if (field.getOptions().isUseIndicativeText()) {
                if (field.getOptions().getDefaultIndex() > 0) {
                    list.getItems().get(field.getOptions().getDefaultIndex() - 1).setChecked(true);
                }
            } else if (list.getItems().size() > 0) {
                list.getItems().get(field.getOptions().getDefaultIndex()).setChecked(true);
            }
        }

        tv.setTag(list.toJson());

        tv.setText(list.toText(field.getType() == 12));

        // The change event fires on every assignment, even when the checked item did not change.
        if (field.getOnChange() != 0) {
            fireEvent(field.getOnChange());
        }
    }

    // AssignCte => PDI Index to assign
    private void AssignValueToMultiOption(PointOfInterestDS.PDI pdi, int i, Form.Field field) {
        // Same single-index rule as the single-option variant.
        String val = pdi.getValueForIndex(Integer.parseInt(field.getAssignCte()));
        AssignValueToMultiOption(val, i, field);
    }

    // Values are split by '|'; each one checks the options with that value
    private void AssignValueToMultiOption(String assign, int i, Form.Field field) {
        // An empty value leaves the checks as they were, but the text is still redrawn and the
        // change event still fires.
        TextView tv = (TextView) _controls.get(i);
        OptionsList list = OptionsList.fromJSON((String) tv.getTag());

        if (assign.length() > 0) {
            // Unchecks all items
            for (OptionsList.Item item : list.getItems()) {
                item.setChecked(false);
            }

            // E.g. "A|C" checks every item whose value is A or C, ignoring case; values without a
            // matching item are dropped.
            String[] values = assign.split("\\|");

            for (String value : values) {
                for (OptionsList.Item item : list.getItems()) {
                    if (item.getValue().equalsIgnoreCase(value)) {
                        item.setChecked(true);
                    }
                }
            }
        }

        tv.setTag(list.toJson());

        tv.setText(list.toText(field.getType() == 12));

        if (field.getOnChange() != 0) {
            fireEvent(field.getOnChange());
        }
    }

    private void AssignValueToTablaExterna(PointOfInterestDS.PDI pdi, int i, Form.Field field) {
        // Takes the PDI value at the index named by the assign constant and stores it as table
        // data.
        String val = pdi.getValueForIndex(Integer.parseInt(field.getAssignCte()));
        AssignValueToTablaExterna(val, i);
    }

    /**
     * Stores table data in field i. Scannable fields take scan-list JSON, show "captured/total"
     * and mirror both numbers into sibling fields named <name>-TOTAL and <name>-CAPTURADOS; other
     * fields take a JSON array of entries with a boolean "checked", and the text reports how many
     * are checked.
     */
    private void AssignValueToTablaExterna(String assign, int i) {
        Form.Field field = _fields.get(i);
        FieldAttributes attributes = null;

        if (!field.getAttributes().isEmpty()) {
            attributes = new FieldAttributes(field.getAttributes());
        }

        if (attributes != null && attributes.getScannableAttribute() != null) {
            ScanList scanList = ScanList.fromJson(assign);

            EditText et = (EditText) _controls.get(i);
            et.setTag(assign);
            et.setText(String.format(Locale.US, "%d/%d capturados", scanList.getCapturados(), scanList.getItems().size()));
            Log.d("TEST", "ASIGNANDO!!!!");
            // Updates the <name>-TOTAL and <name>-CAPTURADOS fields
            String baseName = field.getInternalName();

            // E.g. for a field named LST, fields named LST-TOTAL and LST-CAPTURADOS get the item
            // count and captured count.
            for (int j = 0; j < _fields.size(); j++) {
                TextView tv = (TextView) _controls.get(j);

                if (_fields.get(j).getInternalName().equalsIgnoreCase(baseName + "-TOTAL")) {
                    tv.setText("" + scanList.getItems().size());
                } else if (_fields.get(j).getInternalName().equalsIgnoreCase(baseName + "-CAPTURADOS")) {
                    tv.setText("" + scanList.getCapturados());
                }
            }
        } else {
            // Counts entries whose "checked" is true; if parsing fails partway, the count reached
            // so far is kept and the raw value is still stored in the tag.
            int total = 0;

            try {
                JSONArray arr = new JSONArray(assign);

                for (int k = 0; k < arr.length(); k++) {
                    JSONObject value = arr.getJSONObject(k);

                    if (value.getBoolean("checked")) {
                        total++;
                    }
                }

            } catch (Exception ex) {
                Logger.e("IMEI STAT", "Error trying to parse tabla externa Json. Error: " + ex.getMessage());
            }

            TextView tv = (TextView) _controls.get(i);
            tv.setTag(assign);

            // No checked entries gives empty text, one gives the singular message, more give the
            // plural one with the count first.
            if (total == 0) {
                tv.setText("");
            } else if (total == 1) {
                tv.setText(total + " opci\u00f3n seleccionada");
            } else {
                tv.setText(total + " opciones seleccionadas");
            }
        }
    }

    // AssignCte => PDI indexes split by '|', alternating with the separators placed between their values
    private void AssignValueToText(PointOfInterestDS.PDI pdi, int i, Form.Field field) {
        try {
            StringBuilder tmp = new StringBuilder();
            String assign = field.getAssignCte();

            // E.g. "3|, |5" splits into [3, ", ", 5] and gives value 3, then ", ", then value 5; a
            // non-numeric index token is caught below and leaves the field unchanged.
            String[] tokens = assign.split("\\|");

            // Even positions are indexes; each odd position is the separator placed before the
            // next index's value.
            for (int j = 0; j < tokens.length; j += 2) {
                if (j > 0) {
                    tmp.append(tokens[j - 1]);
                }

                int index = Integer.parseInt(tokens[j]);
                tmp.append(pdi.getValueForIndex(index));
            }

            AssignValueToText(tmp.toString(), i, field);
        } catch (Exception ex) {
            Logger.e("FORM", "Cannot parse assign cte: " + field.getAssignCte() + " FORM: " + _form.getId() + " FIELD: " + field.getId());
        }
    }

    // Numeric fields get an empty value when the value isn't a valid number
    private void AssignValueToText(String assign, int i, Form.Field field) {
        // Only parsing decides validity; e.g. "12.5" fails for an integer field but passes for a
        // decimal field.
        if (field.getType() == 2) {
            try {
                Integer.parseInt(assign);
            } catch (NumberFormatException ex) {
                MessageBox("ERROR: No se ha podido asignar autom\u00e1ticamente el valor del campo: " + field.getName() + " porque el valor no corresponde con el tipo de campo.");
                Log.d("ERROR", field.getHelp());
                assign = "";
            }
        } else if (field.getType() == 3) {
            try {
                Double.parseDouble(assign);
            } catch (NumberFormatException ex) {
                MessageBox("ERROR: No se ha podido asignar autom\u00e1ticamente el valor del campo: " + field.getName() + " porque el valor no corresponde con el tipo de campo.");
                Log.d("ERROR", field.getHelp());
                assign = "";
            }
        }

        // Text and multi-line fields (types 1 and 10) take any value.
        TextView tv = (TextView) _controls.get(i);
        tv.setText(assign);
    }

    /**
     * Stores a millisecond value in the date control's tag and shows it formatted for the field
     * type. Text that is not a number leaves -1, meaning empty, with blank text on screen. With
     * convert set, the time is passed through Common.convertTimeZone from the device zone to GMT
     * before being stored and shown.
     */
    private void AsignValueToDate(String assign, int i, Form.Field field, boolean convert) {
        long value = -1;

        try {
            value = Long.parseLong(assign);
        } catch (Exception ex) {
            Logger.w("FORM", "Cannot assign date/time value. Error: " + ex.getMessage());
        }

        TextView tv = (TextView) _controls.get(i);
        tv.setTag(value);

        // With -1 this Date is never shown; only its time goes into the tag.
        Date d = new Date(value);

        if (convert && value != -1) {
            d = Common.convertTimeZone(d, TimeZone.getDefault(), TimeZone.getTimeZone("GMT"));
        }

        // This second tag write is the one that stays, so the stored time is the converted one
        // when convert is set; text that is not a number keeps -1.
        tv.setTag(d.getTime());

        if (value != -1) {
            if (field.getType() == 4) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm", Locale.US);
                tv.setText(sdf.format(d));
            } else if (field.getType() == 5) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd", Locale.US);
                tv.setText(sdf.format(d));
            } else if (field.getType() == 6) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH':'mm", Locale.US);
                tv.setText(sdf.format(d));
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * Builds capture and view/delete buttons for a signature field. Both buttons carry the picture
     * index as tag while the field index is captured by the click handlers; the edit button is
     * registered with _pictures so result handlers can enable it. The capture button is this
     * field's _controls entry.
     */
    private void AddSignatureField(LinearLayout panel, Form.Field field, final int fieldIndex, final int picIndex) {
        AddFieldTitle(panel, field);

        LinearLayout btnPanel = new LinearLayout(this);

        LinearLayout.LayoutParams btnPanelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        btnPanel.setLayoutParams(btnPanelParams);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Equal weights split the row evenly between the two buttons.
        btnParams.weight = 1;


        Button btnTake = new Button(this);
        btnTake.setText("Capturar");
        btnTake.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_24dp, 0, 0, 0);
        btnTake.setLayoutParams(btnParams);
        btnPanel.addView(btnTake);
        btnTake.setTag(picIndex);
        btnTake.setOnClickListener(view -> TakeSignature((int) view.getTag(), fieldIndex));
        btnTake.setFocusable(true);

        Button btnEdit = new Button(this);
        btnEdit.setText("Ver / eliminar");
        btnEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_library_24dp, 0, 0, 0);
        // Disabled until a signature exists; the capture result or restore enables it.
        btnEdit.setEnabled(false);
        btnEdit.setLayoutParams(btnParams);
        btnPanel.addView(btnEdit);
        btnEdit.setTag(picIndex);
        btnEdit.setOnClickListener(view -> EditSignature((int) view.getTag(), fieldIndex));
        btnEdit.setFocusable(true);

        panel.addView(btnPanel);

        if (field.isRequired()) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.mipmap.required);
            btnPanel.addView(img);
        }

        // Read-only fields start with both buttons disabled; restore still enables the edit button
        // when signatures were saved.
        if (field.isReadOnly()) {
            btnTake.setEnabled(false);
            btnEdit.setEnabled(false);
        }

        _pictures.AddField(btnEdit, fieldIndex);
        _controls.add(btnTake);
        _focusables.add(btnTake);
        _focusables.add(btnEdit);
    }

    /**
     * Same structure as AddSignatureField, but capture goes through TakePhoto and viewing through
     * EditPhoto, and a field can hold any number of photos.
     */
    private void AddPictureField(LinearLayout panel, Form.Field field, final int fieldIndex, final int picIndex) {
        AddFieldTitle(panel, field);

        LinearLayout btnPanel = new LinearLayout(this);

        LinearLayout.LayoutParams btnPanelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        btnPanel.setLayoutParams(btnPanelParams);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Both buttons get weight 10, so they share the row evenly; only the ratio among weighted
        // siblings matters.
        btnParams.weight = 10;

        Button btnTake = new Button(this);
        btnTake.setText("Capturar");
        btnTake.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_camera_24dp, 0, 0, 0);
        btnTake.setLayoutParams(btnParams);

        btnPanel.addView(btnTake);
        btnTake.setTag(picIndex);
        btnTake.setOnClickListener(view -> TakePhoto((int) view.getTag(), fieldIndex));
        btnTake.setFocusable(true);

        Button btnEdit = new Button(this);
        btnEdit.setText("Ver / eliminar");
        btnEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_library_24dp, 0, 0, 0);
        btnEdit.setEnabled(false);
        btnEdit.setLayoutParams(btnParams);

        btnPanel.addView(btnEdit);
        btnEdit.setTag(picIndex);
        btnEdit.setOnClickListener(view -> EditPhoto((int) view.getTag(), fieldIndex));
        btnEdit.setFocusable(true);

        if (field.isRequired()) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.mipmap.required);
            btnPanel.addView(img);
        }

        if (field.isReadOnly()) {
            btnTake.setEnabled(false);
            btnEdit.setEnabled(false);
        }

        panel.addView(btnPanel);

        _pictures.AddField(btnEdit, fieldIndex);
        _controls.add(btnTake);
        _focusables.add(btnTake);
        _focusables.add(btnEdit);
    }

    /**
     * Builds a text input for types 1, 2, 3 and 10, with optional buttons for point-of-interest
     * selection, barcode scan and an external capture page, the last two tagged with the field
     * index. The edit text is this field's control; the edit and the three buttons, null when
     * absent, go to _focusables. Input type, enabled state and length limit follow the type, field
     * flags and attribute string in the order below.
     */
    private void AddTextField(LinearLayout panel, Form.Field field, int fieldIndex) {
        LinearLayout textPanel2 = new LinearLayout(this);

        LinearLayout.LayoutParams textLayout2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textPanel2.setLayoutParams(textLayout2);
        textPanel2.setOrientation(LinearLayout.HORIZONTAL);

        panel.addView(textPanel2);

        TextInputLayout inputLayout = new TextInputLayout(this);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.weight = 10;

        inputLayout.setLayoutParams(inputLayoutParams);
        textPanel2.addView(inputLayout);

        TextInputEditText edit = new TextInputEditText(this);
        edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (_showFieldTitle) {
            edit.setHint(field.getName());
        }

        inputLayout.addView(edit);

        // Type 2 takes signed integers, 3 signed decimals, 10 multi-line text; type 1 keeps the
        // default text input.
        if (field.getType() == 2) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (field.getType() == 3) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (field.getType() == 10) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        FieldAttributes attributes = null;
        ImageButton btn = null;

        // The view and index are kept for SetInitialPDIData, AssignPDIField, the duplicate-code
        // check and the distance checks.
        if (field.isPDI()) {
            _pdiTextView = edit;
            _pdiFieldIndex = fieldIndex;

            btn = new ImageButton(this);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnParams.gravity = Gravity.CENTER_VERTICAL;
            btnParams.weight = 1;
            btn.setLayoutParams(btnParams);
            btn.setImageResource(R.drawable.ic_view_list_24dp);
            btn.setBackgroundResource(0);
            btn.setOnClickListener(view -> HandleBtnCode());
            btn.setFocusable(true);

            if (field.isReadOnly()) {
                btn.setEnabled(false);
            }

            textPanel2.addView(btn);

            // Check-in-only forms lock both the code text and its selection button.
            if (_form.isCheckinOnly()) {
                edit.setEnabled(false);
                btn.setEnabled(false);
            }
        }

        ImageButton btnScan = null, btnCapturePage = null;

        if (field.getAttributes().length() > 0) {
            attributes = new FieldAttributes(field.getAttributes());
        }

        if (attributes != null) {
            // The scan button appears only when the scan attribute allows capture; handleScanBtn
            // checks the same flags again.
            if (attributes.getScanAttribute() != null && attributes.getScanAttribute().capture()) {
                btnScan = new ImageButton(this);
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnParams.gravity = Gravity.CENTER_VERTICAL;
                btnParams.weight = 1;
                btnScan.setLayoutParams(btnParams);
                btnScan.setImageResource(R.drawable.ic_barcode);
                btnScan.setBackgroundResource(0);
                btnScan.setTag(fieldIndex);
                btnScan.setOnClickListener(view -> handleScanBtn((int) view.getTag()));
                btnScan.setFocusable(true);
                textPanel2.addView(btnScan);
            }

            // Password variants replace the input type chosen above while keeping the numeric or
            // multi-line class.
            if (attributes.isPassword()) {
                if (field.getType() == 2) {
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else if (field.getType() == 3) {
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else if (field.getType() == 10) {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }

            // A non-writable attribute disables typing; buttons added here stay usable.
            if (!attributes.isWriteable()) {
                edit.setEnabled(false);
            }

            if (!TextUtils.isEmpty(attributes.getCaptureURL())) {
                btnCapturePage = new ImageButton(this);
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnParams.gravity = Gravity.CENTER_VERTICAL;
                btnParams.weight = 1;
                btnCapturePage.setLayoutParams(btnParams);
                btnCapturePage.setImageResource(R.drawable.ic_web);
                btnCapturePage.setBackgroundResource(0);
                btnCapturePage.setTag(fieldIndex);
                btnCapturePage.setOnClickListener(view -> handleCaptureURL((int) view.getTag()));
                btnCapturePage.setFocusable(true);
                textPanel2.addView(btnCapturePage);
            }
        }

        if (field.isRequired()) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.mipmap.required);

            textPanel2.addView(img);
        }

        // A relation code passed by the caller fills a field named FldRelation and locks it;
        // TYPE_NULL keeps the keyboard from opening.
        if (field.getInternalName().equalsIgnoreCase("FldRelation") && _relationCode != null && _relationCode.length() != 0) {
            Log.d("TEST", _relationCode + " MAX:" + field.getMaxLength());

            edit.setText(_relationCode);
            edit.setEnabled(false);
            edit.setInputType(InputType.TYPE_NULL);
        }
        // A fresh UUID is generated per screen instance, unless the field took the relation code
        // above; on restore, the saved text replaces it.
        else if (field.isAutoGenerate()) {
            Log.d("TEST", "Autogenerated");
            edit.setText(UUID.randomUUID().toString());
            edit.setEnabled(false);
            edit.setInputType(InputType.TYPE_NULL);
        }

        if (field.isReadOnly()) {
            edit.setEnabled(false);
        }

        if (edit.isEnabled() && field.getMaxLength() != 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(field.getMaxLength());
            edit.setFilters(FilterArray);
        }

        // Change events are debounced: each edit cancels the pending run and schedules another
        // 1000 ms later on the main thread. E.g. three characters typed 300 ms apart fire one
        // event, 1000 ms after the third. Text set by code, such as restoring or assigning, also
        // starts the timer.
        if (field.getOnChange() != 0) {
            int finalEventId = field.getOnChange();

            edit.addTextChangedListener(new TextWatcher() {
                final Handler handler = new Handler(Looper.getMainLooper());
                final Runnable workRunnable = () -> fireEvent(finalEventId);

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    handler.removeCallbacks(workRunnable);
                    handler.postDelayed(workRunnable, 1000 /*delay*/);
                }
            });
        }

        _controls.add(edit);
        _focusables.add(edit);
        _focusables.add(btn);
        _focusables.add(btnScan);
        _focusables.add(btnCapturePage);
    }

    /**
     * Field index of the rejected-SKU field, found in onCreate; -1 when absent. Its tag holds the
     * rejected list as JSON.
     */
    private int _rechazados_index = -1;

    /**
     * Builds a non-editable text and a picker button tagged with the field index. The text's tag
     * holds the chosen time in milliseconds as a Long, -1 for none; every reader casts the tag to
     * long, so it must always hold a Long.
     */
    private void AddDateTimeField(LinearLayout panel, Form.Field field, int fieldIndex) {
        LinearLayout dateTimePanel = new LinearLayout(this);

        LinearLayout.LayoutParams dateTimeLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        dateTimePanel.setLayoutParams(dateTimeLayout);
        dateTimePanel.setOrientation(LinearLayout.HORIZONTAL);

        panel.addView(dateTimePanel);

        TextInputLayout inputLayout = new TextInputLayout(this);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.weight = 10;

        inputLayout.setLayoutParams(inputLayoutParams);
        dateTimePanel.addView(inputLayout);

        final TextInputEditText date = new TextInputEditText(this);
        date.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Disabled so the value can only come from the picker or from assignment.
        date.setEnabled(false);

        if (_showFieldTitle) {
            date.setHint(field.getName());
        }

        inputLayout.addView(date);

        ImageButton btnDate = new ImageButton(this);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.weight = 1;
        btnParams.gravity = Gravity.CENTER_VERTICAL;
        btnDate.setLayoutParams(btnParams);
        btnDate.setImageResource(R.drawable.ic_date_range_24dp);
        btnDate.setBackgroundResource(0);
        btnDate.setTag(fieldIndex);
        btnDate.setOnClickListener(view -> CaptureDateTime((int) view.getTag()));
        btnDate.setFocusable(true);
        dateTimePanel.addView(btnDate);

        if (field.isRequired()) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.mipmap.required);
            dateTimePanel.addView(img);
        }

        if (field.isReadOnly()) {
            btnDate.setEnabled(false);
        }

        // Starting value: no date chosen.
        date.setTag(-1L);

        _controls.add(date);

        _focusables.add(date);
        _focusables.add(btnDate);
    }

    /**
     * Builds a disabled text showing the selection and a button that opens CaptureOption, for
     * types 7, 12, 13 and 14. For 7 and 12 the tag holds OptionsList JSON built from the field's
     * options; for 13 and 14 it starts as an empty string until table data is assigned.
     */
    private void AddOptionsField(LinearLayout panel, Form.Field field, int fieldIndex) {
        LinearLayout optionPanel = new LinearLayout(this);

        LinearLayout.LayoutParams optionLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        optionPanel.setLayoutParams(optionLayout);
        optionPanel.setOrientation(LinearLayout.HORIZONTAL);

        panel.addView(optionPanel);

        TextInputLayout inputLayout = new TextInputLayout(this);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.weight = 10;

        inputLayout.setLayoutParams(inputLayoutParams);
        optionPanel.addView(inputLayout);

        final TextInputEditText options = new TextInputEditText(this);
        LinearLayout.LayoutParams optLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optLayoutParams.weight = 10;
        options.setLayoutParams(optLayoutParams);

        if (_showFieldTitle) {
            options.setHint(field.getName());
        }

        inputLayout.addView(options);

        options.setEnabled(false);

        ImageButton btnOptions = new ImageButton(this);
        LinearLayout.LayoutParams btnOptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnOptionsParams.weight = 1;
        btnOptionsParams.gravity = Gravity.CENTER_VERTICAL;
        btnOptions.setLayoutParams(btnOptionsParams);
        btnOptions.setImageResource(R.drawable.ic_view_list_24dp);
        btnOptions.setBackgroundResource(0);
        btnOptions.setTag(fieldIndex);
        btnOptions.setOnClickListener(view -> CaptureOption((int) view.getTag()));
        btnOptions.setFocusable(true);
        optionPanel.addView(btnOptions);

        if (field.isRequired()) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.mipmap.required);
            optionPanel.addView(img);
        }

        if (field.isReadOnly()) {
            btnOptions.setEnabled(false);
        }

        FieldAttributes attributes = null;

        if (field.getAttributes().length() > 0) {
            attributes = new FieldAttributes(field.getAttributes());
        }

        if (attributes != null) {
            if (attributes.isPassword()) {
                options.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        _controls.add(options);
        _focusables.add(options);
        _focusables.add(btnOptions);

        // Items start unchecked; type 12 keeps it that way, while type 7 checks its default below.
        if (field.getType() == 12 || field.getType() == 7) {
            OptionsList list = new OptionsList();

            for (Form.NameValue option : field.getOptions().getItems()) {
                list.getItems().add(new OptionsList.Item(option.getValue(), option.getName(), false));
            }

            options.setTag(list.toJson());

            options.setText(list.toText(field.getType() == 12));

            // Same default rule as AssignValueToOption: 1-based with indicative text, 0-based
            // otherwise.
            if (field.getType() == 7) {
                if (field.getOptions().isUseIndicativeText()) {
                    if (field.getOptions().getDefaultIndex() > 0) {
                        list.getItems().get(field.getOptions().getDefaultIndex() - 1).setChecked(true);
                    }
                } else {
                    if (list.getItems().size() > 0) {
                        list.getItems().get(field.getOptions().getDefaultIndex()).setChecked(true);
                    }
                }


                options.setTag(list.toJson());

                options.setText(list.toText(field.getType() == 12));

                // Fires while the form is still being built, before later fields are in _fields
                // and _controls.
                if (field.getOnChange() != 0) {
                    fireEvent(field.getOnChange());
                }
            }
        } else {
            options.setTag("");
        }
    }

    /**
     * Field index of the order SKU field, whose text holds the order data; -1 when absent.
     */
    private int _rechazados_order_index = -1;

    /**
     * Returns the order field's text, or "" when the form has no such field.
     */
    private String getRechazadosOrder() {
        if (_rechazados_order_index == -1) {
            return "";
        }

        TextView tv = (TextView) _controls.get(_rechazados_order_index);

        return tv.getText().toString();
    }

    /**
     * Returns the rejected list from the rejected field's tag, or "" when the form has no such
     * field.
     */
    private String getRechazados() {
        if (_rechazados_index == -1) {
            return "";
        }

        TextView tv = (TextView) _controls.get(_rechazados_index);

        return (String) tv.getTag();
    }

    /**
     * Recomputes order totals from the order text and the rejected list and writes them into
     * fields with fixed internal names. Nothing happens when the order text is empty; an empty
     * rejected list counts as "[]". Amounts use %f with six decimals, e.g. 12.5 becomes
     * "12.500000".
     */
    private void AsignInitialOrderData() {
        String orden = getRechazadosOrder();
        String rechazados = getRechazados();

        if (rechazados.isEmpty()) {
            rechazados = "[]";
        }

        if (!orden.isEmpty()) {
            Log.d("TEST", "SIZE: " + orden.length());
            Log.d("TEST", orden);
            RechazadosManager rechazadosManager = new RechazadosManager(orden, rechazados);

            for (int i = 0; i < _fields.size(); i++) {
                TextView optsET = (TextView) _controls.get(i);

                if (_fields.get(i).getInternalName().equalsIgnoreCase("B2BHEG@-TotArticulosEntregar")) {
                    optsET.setText(String.format(Locale.US, "%d", rechazadosManager.getTotal()));
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase("B2BHEG@-JSON-SKU")) {
                    optsET.setText(String.format(Locale.US, "%d/%d rechazados", rechazadosManager.getTotalRechazados(), rechazadosManager.getTotal()));
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase("B2BHEG@-MontoOriginalSKUs")) {
                    optsET.setText(String.format(Locale.US, "%f", rechazadosManager.getMontoOriginalTaxed()));
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase("@mcglobMapcel-Ajustado-Cobrar")) {
                    optsET.setText(String.format(Locale.US, "%f", rechazadosManager.getMontoActualTaxed()));
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase("@mcglobMapcel-Total-Rechazado-conIVA")) {
                    // Rejected amounts are original minus current, with and without tax; e.g.
                    // 100.0 and 80.0 give "20.000000".
                    optsET.setText(String.format(Locale.US, "%f", rechazadosManager.getMontoOriginalTaxed() - rechazadosManager.getMontoActualTaxed()));
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase("@mcglobMapcel-Total-Rechazado-sinIVA")) {
                    optsET.setText(String.format(Locale.US, "%f", rechazadosManager.getMontoOriginal() - rechazadosManager.getMontoActual()));
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase("@mcglobMapcel-TotalRechazados")) {
                    optsET.setText(String.format(Locale.US, "%d", rechazadosManager.getTotalRechazados()));
                }
            }
        }
    }

    /**
     * Opens the editor for an option or table field and remembers its index in
     * _lastCaptureMultiOption for the result. Routing, in order: the rejected-SKU field goes to
     * ReturnSkuActivity, a scannable field to ScanListActivity, types 7 and 12 to the option list,
     * types 13 and 14 to the external table list.
     */
    private void CaptureOption(int index) {
        _lastCaptureMultiOption = index;
        String rawItems = (String) _controls.get(index).getTag();
        Form.Field field = _fields.get(index);
        FieldAttributes attributes = null;

        if (!field.getAttributes().isEmpty()) {
            attributes = new FieldAttributes(field.getAttributes());
        }

        // Needs both the rejected and the order field; the order and current rejected list travel
        // through shared preferences as RECH_SKUS and RECH_RECHAZADOS, and the result is read back
        // from RECH_RECHAZADOS.
        if (field.getInternalName().equalsIgnoreCase("B2BHEG@-JSON-SKU")) {
            if (_rechazados_index != -1 && _rechazados_order_index != -1) {
                String orden = getRechazadosOrder();

                if (orden.isEmpty()) {
                    MessageBox("No hay valores asignados a la orden.");
                    Logger.e("FORM", "No hay skus de orden");
                    return;
                }

                String rechazaods = rawItems;

                if (rechazaods.isEmpty()) {
                    rechazaods = "[]";
                }

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("RECH_SKUS", orden);
                edit.putString("RECH_RECHAZADOS", rechazaods);
                edit.apply();

                Intent intent = new Intent(this, ReturnSkuActivity.class);
                startActivityForResult(intent, ACTIVITY_RETURN_SKUS);
            } else {
                MessageBox("No hay campos asignados a la orden.");
                Logger.e("FORM", "No hay campos para skus de orden");
            }

            return;
        }

        // The scan list travels through the SCANNABLE_DATA preference both ways, starting from
        // "[]" when empty.
        if (attributes != null && attributes.getScannableAttribute() != null) {
            String initial = rawItems;

            if (initial.isEmpty()) {
                initial = "[]";
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("SCANNABLE_DATA", initial);
            edit.apply();

            Intent intent = new Intent(this, ScanListActivity.class);
            intent.putExtra("NAME", field.getName());
            intent.putExtra("ATTRIBS", field.getAttributes());
            startActivityForResult(intent, ACTIVITY_CAPTURE_SCAN_LIST);

            return;
        }

        if (field.getType() == 12 || field.getType() == 7) {
            Log.d("TEST", "INITIAL: " + rawItems);
            Intent intent = new Intent(this, ListOptionsActivity.class);

            intent.putExtra("RAW_ITEMS", rawItems);
            intent.putExtra("NAME", field.getName());
            intent.putExtra("HELP", field.getHelp());
            // Multiple selection for type 12; type 7 allows one choice.
            intent.putExtra("MULTIPLE", field.getType() == 12);

            startActivityForResult(intent, ACTIVITY_CAPTURE_OPTION);
        } else if (field.getType() == 13 || field.getType() == 14) {
            Log.d("TEST", "TABLA EXTERNA INDEX: " + index + " NAME: " + field.getInternalName());
            Log.d("TEST", "VALUE: " + rawItems);

            // An empty table has nothing to pick from, so the list is not opened.
            if (rawItems.length() == 0) {
                MessageBox("No hay valores asignados a esta tabla.");
                return;
            }

            Intent intent = new Intent(this, ListTablaExternaActivity.class);

            intent.putExtra("RAW_ITEMS", rawItems);
            intent.putExtra("NAME", field.getName());
            intent.putExtra("HELP", field.getHelp());
            intent.putExtra("MULTIPLE", field.getType() == 14);

            startActivityForResult(intent, ACTIVITY_CAPTURE_TABLAEXTERNA);
        }
    }

    /**
     * Opens the date/time picker with the field type and current value (-1 for none) and remembers
     * the field for the result.
     */
    private void CaptureDateTime(int index) {
        _lastCaptureDateTime = index;
        long value = (long) _controls.get(index).getTag();

        final Intent intent = new Intent(this, CaptureDateTimeActivity.class);

        intent.putExtra("TYPE", _fields.get(index).getType());
        intent.putExtra("FIELD", _fields.get(index).getName());
        intent.putExtra("HELP", _fields.get(index).getHelp());
        intent.putExtra("INITIAL", value);

        startActivityForResult(intent, ACTIVITY_CAPTURE_DATETIME);
    }

    /**
     * Opens the point-of-interest code list only when at least one is stored; otherwise shows a
     * message.
     */
    private void HandleBtnCode() {
        PointOfInterestDS ds = new PointOfInterestDS(this);
        ds.open();
        long count = ds.getTotalPdis();
        ds.close();

        if (count > 0) {
            Intent list = new Intent(this, CodeOptionsActivity.class);
            startActivityForResult(list, ACTIVITY_SELECT_CODE);
        } else {
            MessageBox("No ha cargado un archivo de citas.");
        }
    }

    /**
     * Starts the barcode capture activity, loaded by class name, when the field's scan attribute
     * allows capture. If not all formats are allowed, capture-enabled format names are joined with
     * commas, e.g. formats A and C give "A,C"; with none enabled no format extra is sent. Any
     * failure to load or start it is printed and nothing else happens.
     */
    private void handleScanBtn(int fieldIndex) {
        Log.d("TEST", "SCAN: " + fieldIndex);

        FieldAttributes att = null;

        if (!_fields.get(fieldIndex).getAttributes().isEmpty()) {
            att = new FieldAttributes(_fields.get(fieldIndex).getAttributes());
        }

        if (att == null || att.getScanAttribute() == null) {
            return;
        }

        if (att.getScanAttribute().capture()) {
            _lastCaptureScan = fieldIndex;

            final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

            try {
                final Intent intent = new Intent(this, Class.forName("com.google.zxing.client.android.CaptureActivity"));
                intent.setAction(ACTION_SCAN);
                intent.putExtra("SAVE_HISTORY", false);
                intent.putExtra("PROMPT_MESSAGE", "Coloque el c\u00f3digo dentro del recuadro para escanearlo");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                if (!att.getScanAttribute().isAll()) {
                    StringBuilder formats = new StringBuilder();

                    for (int i = 0; i < att.getScanAttribute().getFormats().size(); i++) {
                        if (att.getScanAttribute().getFormats().get(i).isCapture()) {
                            if (formats.length() > 0) {
                                formats.append(",");
                            }

                            formats.append(att.getScanAttribute().getFormats().get(i).getName());
                        }
                    }

                    if (formats.length() > 0) {
                        intent.putExtra("SCAN_FORMATS", formats.toString());
                    }
                }

                startActivityForResult(intent, ACTIVITY_SCAN_BARCODE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Opens the external capture page for the field, passing its name, the URL, and its tag as the
     * starting value ("" when the tag is null).
     */
    private void handleCaptureURL(int fieldIndex) {
        _lastCaptureExternal = fieldIndex;

        Log.d("TEST", "NAVIGATE: " + fieldIndex);

        FieldAttributes att = null;

        if (_fields.get(fieldIndex).getAttributes().length() > 0) {
            att = new FieldAttributes(_fields.get(fieldIndex).getAttributes());
        }

        if (att == null || TextUtils.isEmpty(att.getCaptureURL())) {
            return;
        }

        TextView et = (TextView) _controls.get(fieldIndex);
        String value = (et.getTag() != null) ? et.getTag().toString() : "";

        Intent intent = new Intent(this, ExternalNavigator.class);
        intent.putExtra("FIELD", _fields.get(fieldIndex).getName());
        intent.putExtra("INIT", value);
        intent.putExtra("URL", att.getCaptureURL());

        startActivityForResult(intent, ACTIVITY_EXTERNAL_NAVIGATOR);
    }

    /**
     * Shows a message that can only be closed with OK.
     */
    private void MessageBox(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (dialog, which) -> dialog.dismiss()
        );

        alertDialog.show();
    }

    /**
     * Send flow: block creation forms whose code already exists, run the send event, stop if
     * FldHaltSend says TRUE, validate, run the distance pre-check, then build the FormHolder and
     * ask GetLocationActivity for a position; the rest continues in onActivityResult.
     */
    private void HandleBtnOk() {
        // Only the three named form codes look up the stored PDI; the two creation forms stop when
        // it exists, the update form only looks it up.
        if (_pdiTextView != null && (_form.getCode().equalsIgnoreCase("MODF-GPS-GEN") ||
                _form.getCode().equalsIgnoreCase("ALTA-PDI-GEN2") ||
                _form.getCode().equalsIgnoreCase("ALTA-PDI-AUT-GEN"))) {
            PointOfInterestDS ds = new PointOfInterestDS(this);
            ds.open();
            PointOfInterestDS.PDI pdi = ds.getPDIByCode(0, _pdiTextView.getText().toString());
            ds.close();

            if (_form.getCode().equalsIgnoreCase("ALTA-PDI-GEN2") ||
                    _form.getCode().equalsIgnoreCase("ALTA-PDI-AUT-GEN")) {
                if (pdi != null) {
                    MessageBox("No puede dar de alta un PDI que ya existe. De ser necesario utilic\u00e9 la forma de Actualizaci\u00f3n F\u00edsica de PDI.");
                    return;
                }
            }
        }

        // The send event runs first, and the halt check reads FldHaltSend after it.
        if (_form.getOnSend() != 0) {
            fireEvent(_form.getOnSend());
        }

        if (shouldHaltSend()) {
            return;
        }

        // The distance pre-check runs only when Validate passed, since && stops at the first
        // false.
        if (Validate() && preValidateDistance()) {
            // raw starts as "formId|version" and gets "|" plus a value for each field of a known
            // type, then a closing "|"; e.g. form 7, version 2, a text "abc" and an empty date
            // give "7|2|abc||". rawVisibleData collects "name: value" lines.
            StringBuilder raw = new StringBuilder();
            raw.append(_form.getId());
            raw.append("|");
            raw.append(_form.getVersion());
            ArrayList<FormHolder.PictureData> pictures = new ArrayList<>();
            FormHolder holder = new FormHolder();
            holder.setNumber(_id);
            holder.setFormId(_form.getId());
            holder.setFormName(_form.getName());
            holder.setPrecaptureId(_precapId);
            // Sent values use dash-separated dates with seconds, unlike the slash formats shown on
            // screen.
            SimpleDateFormat datetimeSdf = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
            SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
            SimpleDateFormat timeSdf = new SimpleDateFormat("HH':'mm':'ss");
            StringBuilder rawVisibleData = new StringBuilder();
            int cntr = 0;
            int pictureCounter = 0;

            for (Form.Field f : _fields) {
                switch (f.getType()) {
                    case 9:
                    case 8:
                    case 11:
                        // Picture fields send their photo count; the names go into a PictureData
                        // with the field id.
                        raw.append("|");
                        raw.append(_pictures.getPictures().get(pictureCounter).size());
                        FormHolder.PictureData pictureData = new FormHolder.PictureData();
                        pictureData.setFieldId(f.getId());

                        for (String pic : _pictures.getPictures().get(pictureCounter)) {
                            pictureData.getImages().add(pic);
                        }

                        pictures.add(pictureData);
                        rawVisibleData.append(f.getName()).append(": ").append(_pictures.getPictures().get(pictureCounter).size()).append("\n");
                        pictureCounter++;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                        // The order field's text is left out, leaving an empty slot.
                        if (f.getInternalName().equalsIgnoreCase("B2BHEG@-JSON-SKU-ORDER")) {
                            raw.append("|");
                            rawVisibleData.append(f.getName()).append(": ").append("\n");
                            break;
                        }

                        EditText tv = (EditText) _controls.get(cntr);

                        raw.append("|");
                        String text = tv.getText().toString();
                        raw.append(text);

                        if (f.isPDI()) {
                            holder.setPDI(text);
                        }

                        if (f.getInternalName().equalsIgnoreCase("FldRelation")) {
                            holder.setFldRelation(text);
                        }

                        rawVisibleData.append(f.getName()).append(": ").append(text).append("\n");
                        break;
                    case 4: {
                        long date = (long) _controls.get(cntr).getTag();

                        // An empty date (-1) leaves an empty slot.
                        if (date != -1) {
                            Date d = new Date(date);

                            raw.append("|");
                            raw.append(datetimeSdf.format(d));
                            rawVisibleData.append(f.getName()).append(": ").append(datetimeSdf.format(d)).append("\n");
                        } else {
                            raw.append("|");
                        }
                    }
                    break;
                    case 5: {
                        long date = (long) _controls.get(cntr).getTag();

                        if (date != -1) {
                            Date d = new Date(date);

                            raw.append("|");
                            raw.append(dateSdf.format(d));
                            rawVisibleData.append(f.getName()).append(": ").append(dateSdf.format(d)).append("\n");
                        } else {
                            raw.append("|");
                        }
                    }
                    break;
                    case 6: {
                        long date = (long) _controls.get(cntr).getTag();

                        if (date != -1) {
                            Date d = new Date(date);

                            raw.append("|");
                            raw.append(timeSdf.format(d));
                            rawVisibleData.append(f.getName()).append(": ").append(timeSdf.format(d)).append("\n");
                        } else {
                            raw.append("|");
                        }
                    }
                    break;
                    case 12:
                    case 7:
                        // Option fields send their checked values as produced by
                        // OptionsList.toValues.
                        OptionsList options = OptionsList.fromJSON((String) _controls.get(cntr).getTag());
                        raw.append("|");
                        raw.append(options.toValues());
                        rawVisibleData.append(f.getName()).append(": ").append(options.toValues()).append("\n");
                        break;
                    case 13:
                    case 14: {
                        FieldAttributes attributes = null;

                        if (!f.getAttributes().isEmpty()) {
                            attributes = new FieldAttributes(f.getAttributes());
                        }

                        // The rejected field sends the rejected JSON itself, or an empty slot when
                        // either rejected-SKU field is missing.
                        if (f.getInternalName().equalsIgnoreCase("B2BHEG@-JSON-SKU")) {
                            if (_rechazados_index != -1 && _rechazados_order_index != -1) {
                                String orden = getRechazadosOrder();
                                String rechazados = getRechazados();
                                RechazadosManager rechazadosManager = new RechazadosManager(orden, rechazados);
                                raw.append("|");
                                raw.append(rechazados);
                                rawVisibleData.append(f.getName()).append(": ").append(String.format(Locale.US, "%d/%d rechazados", rechazadosManager.getTotalRechazados(), rechazadosManager.getTotal()));
                            } else {
                                raw.append("|");
                                rawVisibleData.append(f.getName()).append(": ");
                            }
                        } else {
                            String rawItems = (String) _controls.get(cntr).getTag();

                            // Scannable lists are sent compressed with
                            // GZipCompressor.compressToString; other tables as
                            // TablaExterna.toJson(true).
                            if (attributes != null && attributes.getScannableAttribute() != null) {
                                ScanList scanList = ScanList.fromJson(rawItems);

                                raw.append("|")
                                        .append(GZipCompressor.compressToString(rawItems));

                                rawVisibleData.append(f.getName())
                                        .append(": ")
                                        .append(String.format(Locale.US, "%d/%d capturados", scanList.getCapturados(), scanList.getItems().size()));
                            } else {
                                TablaExterna tablaExterna = TablaExterna.fromJSON(rawItems);

                                raw.append("|")
                                        .append(tablaExterna.toJson(true));

                                rawVisibleData.append(f.getName())
                                        .append(": ")
                                        .append(tablaExterna.toValues());
                            }
                        }

                        rawVisibleData.append("\n");
                    }
                    break;
                    default:
                        break;
                }

                // cntr advances for every field, including unknown types that add nothing to raw.
                cntr++;
            }

            raw.append("|");

            holder.setData(raw.toString());
            holder.setPictures(pictures);
            holder.setRawData(rawVisibleData.toString());
            holder.setBatteryLevel(Common.getBatteryLevel(this));

            // Kept so the location result can queue it.
            _formHolder = holder;

            Intent intent = new Intent(this, GetLocationActivity.class);
            intent.putExtra("STATE", _state.Clone());

            startActivityForResult(intent, ACTIVITY_GET_LOCATION);
        }
    }

    /**
     * True only when a type 1 field named FldHaltSend holds "TRUE", ignoring case.
     */
    private boolean shouldHaltSend() {
        int index = findFieldByInternalName("FldHaltSend");

        if (index != -1) {
            if (_fields.get(index).getType() == 1) {
                TextView tv = (TextView) _controls.get(index);

                return tv.getText().toString().equalsIgnoreCase("TRUE");
            }
        }

        return false;
    }

    /**
     * Reads the checked value of the option field piVisitadoDistMaxGPS as a number through
     * Common.tryParseInt with 0 as fallback; 0 when that field is absent.
     */
    private int getVisDistMax() {
        int index = findFieldByInternalName("piVisitadoDistMaxGPS");

        if (index != -1) {
            OptionsList list = OptionsList.fromJSON((String) _controls.get(index).getTag());

            String value = list.toValues();

            return Common.tryParseInt(value, 0);
        }

        return 0;
    }

    /**
     * Dispatches child results by request code; each branch writes into the field recorded in the
     * matching _last* index when the child was started. Every branch needs RESULT_OK except the
     * picture editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent raw_data) {
        super.onActivityResult(requestCode, resultCode, raw_data);

        // Location for a send: optionally check distance to the point of interest, record a
        // location update for the PDI forms, then queue the holder and open the send screen.
        if (requestCode == ACTIVITY_GET_LOCATION && resultCode == RESULT_OK) {
            Location loc = (Location) raw_data.getSerializableExtra("LOCATION");

            double max = 0;
            Double obDist;

            // The reference point is the first present of the location update, the PDI and the
            // folio. The limit is twice that point's visit distance, or 100 when it has none; e.g.
            // visit distance 40 gives 80, so a distance of 90 blocks the send. No reference point
            // also blocks.
            if (_validateDistance) {
                PdiEntities pdiE = PdiEntities.fromCode(this, _pdiTextView.getText().toString());

                if (pdiE.getUpdate() != null) {
                    obDist = Common.distance(loc.getLatitude(), loc.getLongitude(), pdiE.getUpdate().getLatitude(), pdiE.getUpdate().getLongitude());
                    if (pdiE.getUpdate().getVisDistMax() > 0) {
                        max = pdiE.getUpdate().getVisDistMax() * 2;
                    } else {
                        max = 100;
                    }
                } else if (pdiE.getPdi() != null) {
                    obDist = Common.distance(loc.getLatitude(), loc.getLongitude(), pdiE.getPdi().getLatitude(), pdiE.getPdi().getLongitude());
                    if (pdiE.getPdi().getVisDistMax() > 0) {
                        max = pdiE.getPdi().getVisDistMax() * 2;
                    } else {
                        max = 100;
                    }
                } else if (pdiE.getFolio() != null) {
                    obDist = Common.distance(loc.getLatitude(), loc.getLongitude(), pdiE.getFolio().getPdiLatitude(), pdiE.getFolio().getPdiLongitude());
                    if (pdiE.getFolio().getPdiVisMaxDist() > 0) {
                        max = pdiE.getFolio().getPdiVisMaxDist() * 2;
                    } else {
                        max = 100;
                    }
                } else {
                    obDist = null;
                }

                Log.d("TEST", "D: " + obDist + " M: " + max);

                if (obDist == null || obDist > max) {
                    if (_state.isInsideBuilding()) {
                        MessageBox("No puede enviar esta forma alejado del PDI, ac\u00e9rquese. La ubicaci\u00f3n es dentro de un edificio y podr\u00eda ser de la visita anterior, por favor verif\u00edquela. De ser necesario modifique la ubicaci\u00f3n del PDI. Su supervisor ser\u00e1 notificado.");
                    } else {
                        MessageBox("No puede enviar esta forma alejado del PDI, ac\u00e9rquese. De ser necesario modifique la ubicaci\u00f3n del PDI. Su supervisor ser\u00e1 notificado.");
                    }

                    return;
                }
            }

            Log.d("TEST", "ENVIANDO FORMA");

            // PDI creation and update forms record the sent location as a new update for the code
            // in the holder, with the visit distance from getVisDistMax.
            if (_form.getCode().equalsIgnoreCase("MODF-GPS-GEN") ||
                    _form.getCode().equalsIgnoreCase("ALTA-PDI-GEN2") ||
                    _form.getCode().equalsIgnoreCase("ALTA-PDI-AUT-GEN")) {
                PointOfInterestDS.LocationUpdate update = new PointOfInterestDS.LocationUpdate();
                update.setTime(System.currentTimeMillis());
                update.setCode(_formHolder.getPDI());
                update.setLatitude(loc.getLatitude());
                update.setLongitude(loc.getLongitude());
                update.setVisDistMax(getVisDistMax());

                Log.d("TEST", "SAVING LOCATION UPDATE AT: " + update.getVisDistMax());

                PointOfInterestDS ds = new PointOfInterestDS(this);
                ds.open();
                ds.insert(update);
                ds.close();
            }

            // The holder is added to a clone, which goes to the send screen; _state changes only
            // when that screen returns OK.
            State state = _state.Clone();
            state.getFormsToSend().add(_formHolder);

            Log.d("TEST", "SEND!!!!!!!");

            Intent send = new Intent(this, SendActivity.class);
            send.putExtra("STATE", state);
            send.putExtra("LOCATION", loc);

            send.putExtra("OVERRIDE_CLOSURE", _overrideClosed);
            startActivityForResult(send, ACTIVITY_SEND_DATA);
        } else if (requestCode == ACTIVITY_SEND_DATA && resultCode == RESULT_OK) {
            // Send finished: the returned state goes back to the caller through the starting
            // intent, and the screen closes.
            _state = (State) raw_data.getSerializableExtra("STATE");
            Intent resultState = getIntent();
            resultState.putExtra("STATE", _state);
            setResult(RESULT_OK, resultState);
            finish();
        } else if (requestCode == ACTIVITY_TAKE_PHOTO && resultCode == RESULT_OK) {
            // Camera photo for _lastPicName: decoded through ImageHelper with _resizeMax,
            // re-encoded at _compression quality, and kept only if the new size fits
            // _maxPictureSize; e.g. 350000 bytes against the 307200 default deletes the file and
            // shows a message.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = new File(dir, _lastPicName + ".jpg");

            // A missing or empty file counts as a failed capture; TakePhoto already advanced the
            // name counter, so the name is not reused.
            if (!image.exists() || image.length() == 0) {
                Logger.AppendLog("PICTURE TAKEN: Cant find new picture: " + image.getPath());

                if (raw_data != null && raw_data.getData() != null) {
                    Logger.AppendLog("PICTURE TAKEN: Intent not null. Path: " + raw_data.getData().getPath());
                }

                MessageBox("No se ha podido guardar la imagen, por favor int\u00e9ntelo nuevamente.");
            } else {
                try {
                    // Resize image if resize value isn't default

                    Bitmap bitmap = ImageHelper.handleSamplingAndRotationBitmap(this, Uri.fromFile(image), _resizeMax);
                    try (FileOutputStream out = new FileOutputStream(image)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, (_compression > 0 ? _compression : 100), out);
                        out.flush();
                    }

                    Log.d("TEST", "AC " + _compression + "%: " + image.length());

                    if (image.length() > _maxPictureSize) {
                        Logger.AppendLog("Picture oversize: " + image.length() + " MAX: " + _maxPictureSize);
                        MessageBox("La imagen que ha capturado es de mayor tama\u00f1o que el permitido, por favor cambie la resoluci\u00f3n de la imagen y vuelva a intentarlo");
                        image.delete();
                    } else {
                        _pictures.getPictures().get(_lastPictureField).add(_lastPicName);
                        _pictures.getEditBtns().get(_lastPictureField).setEnabled(true);
                    }
                } catch (Exception ex) {
                    Log.e("IMAGE", "Error handling new image: " + ex.getMessage());
                }
            }

            // The change event fires even when the capture failed.
            if (_fields.get(_lastFieldIndex).getOnChange() != 0) {
                fireEvent(_fields.get(_lastFieldIndex).getOnChange());
            }
        } else if (requestCode == ACTIVITY_CAPTURE_SIGNATURE && resultCode == RESULT_OK) {
            // Signature: re-encoded at quality 100 with no size limit. The list keeps at most one
            // name, since every signature reuses suffix 1 and overwrites the same file.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = new File(dir, _lastPicName + ".jpg");

            if (image.length() == 0) {
                Logger.AppendLog("Cant find new signature.");
                MessageBox("No se ha podido guardar la firma, por favor int\u00e9ntelo nuevamente.");
            } else {
                try {
                    Bitmap bitmap = ImageHelper.handleSamplingAndRotationBitmap(this, Uri.fromFile(image), _resizeMax);
                    try (FileOutputStream out = new FileOutputStream(image)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    }

                    Log.d("TEST", "AC 100%: " + image.length());

                    if (_pictures.getPictures().get(_lastPictureField).size() == 0) {
                        _pictures.getPictures().get(_lastPictureField).add(_lastPicName);
                    }

                    _pictures.getEditBtns().get(_lastPictureField).setEnabled(true);
                } catch (Exception ex) {
                    Log.e("IMAGE", "Error handling new signature: " + ex.getMessage());
                }
            }

            if (_fields.get(_lastFieldIndex).getOnChange() != 0) {
                fireEvent(_fields.get(_lastFieldIndex).getOnChange());
            }
        } else if (requestCode == ACTIVITY_SELECT_PHOTO && resultCode == RESULT_OK) {
            // Gallery pick: the DATA column is read only for the log line below; the copy itself
            // goes through a file descriptor into the file for _lastPicName, which is then handled
            // like a camera photo.
            Uri selectedImage = raw_data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picPath = c.getString(columnIndex);
            c.close();

            Logger.d("SELECTPIC", "IMAGE SELECTED: " + picPath);

            File dest = GetTempFile();

            try (ParcelFileDescriptor parcelFileDescriptor =
                         getContentResolver().openFileDescriptor(selectedImage, "r", null);
                 FileInputStream fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                 FileOutputStream fos = new FileOutputStream(dest)) {
                Common.copyFile(fis, fos);
            } catch (Exception ex) {
                Log.e("SELECTPIC", "No se puede copiar la imagen", ex);
            }

            File image = dest;

            if (!image.exists() || image.length() == 0) {
                Logger.AppendLog("PICTURE TAKEN: Cant find new picture: " + image.getPath());
                Logger.AppendLog("PICTURE TAKEN: Intent not null. Path: " + raw_data.getData().getPath());

                MessageBox("No se ha podido guardar la imagen, por favor int\u00e9ntelo nuevamente.");
            } else {
                try {
                    // Resize image if resize value isn't default

                    Bitmap bitmap = ImageHelper.handleSamplingAndRotationBitmap(this, Uri.fromFile(image), _resizeMax);
                    try (FileOutputStream out = new FileOutputStream(image)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, (_compression > 0 ? _compression : 100), out);
                        out.flush();
                    }

                    Log.d("TEST", "AC " + _compression + "%: " + image.length());

                    if (image.length() > _maxPictureSize) {
                        Logger.AppendLog("Picture oversize: " + image.length() + " MAX: " + _maxPictureSize);
                        MessageBox("La imagen que ha capturado es de mayor tama\u00f1o que el permitido, por favor cambie la resoluci\u00f3n de la imagen y vuelva a intentarlo");
                        image.delete();
                    } else {
                        _pictures.getPictures().get(_lastPictureField).add(_lastPicName);
                        _pictures.getEditBtns().get(_lastPictureField).setEnabled(true);
                    }
                } catch (Exception ex) {
                    Log.e("IMAGE", "Error handling new image: " + ex.getMessage());
                }
            }

            if (_fields.get(_lastFieldIndex).getOnChange() != 0) {
                fireEvent(_fields.get(_lastFieldIndex).getOnChange());
            }
        } else if (requestCode == ACTIVITY_EDIT_PHOTO) {
            // Picture editor result: the returned list replaces the field's names and an empty
            // list disables the edit button; a null list changes nothing.
            ArrayList<String> list = raw_data.getStringArrayListExtra("LIST");

            if (list != null) {
                _pictures.getPictures().set(_lastEditingPic, list);

                if (list.size() == 0) {
                    _pictures.getEditBtns().get(_lastEditingPic).setEnabled(false);
                }
            }

            if (_fields.get(_lastFieldIndex).getOnChange() != 0) {
                fireEvent(_fields.get(_lastFieldIndex).getOnChange());
            }
        } else if (requestCode == ACTIVITY_SELECT_CODE && resultCode == RESULT_OK) {
            // Code selection: fill the form from the chosen PDI, then fire the PDI field's change
            // event.
            String code = raw_data.getStringExtra("CODE");
            PointOfInterestDS ds = new PointOfInterestDS(this);
            ds.open();
            PointOfInterestDS.PDI pdi = ds.getPDIByCode(0, code);
            ds.close();
            if (code != null) {
                AssignPDIData(pdi);
            }

            if (_fields.get(_pdiFieldIndex).getOnChange() != 0) {
                fireEvent(_fields.get(_pdiFieldIndex).getOnChange());
            }
        } else if (requestCode == ACTIVITY_CAPTURE_DATETIME && resultCode == RESULT_OK) {
            // Picker time is stored as the tag (-1 when absent) and shown in the format for the
            // field type.
            long value = raw_data.getLongExtra("FINAL", -1);
            TextView tvDate = (TextView) _controls.get(_lastCaptureDateTime);
            tvDate.setTag(value);

            Date d = new Date(value);

            if (_fields.get(_lastCaptureDateTime).getType() == 4) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm", Locale.US);
                tvDate.setText(sdf.format(d));
            } else if (_fields.get(_lastCaptureDateTime).getType() == 5) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd", Locale.US);
                tvDate.setText(sdf.format(d));
            } else if (_fields.get(_lastCaptureDateTime).getType() == 6) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH':'mm", Locale.US);
                tvDate.setText(sdf.format(d));
            }

            if (_fields.get(_lastCaptureDateTime).getOnChange() != 0) {
                fireEvent(_fields.get(_lastCaptureDateTime).getOnChange());
            }
        } else if (requestCode == ACTIVITY_CAPTURE_CATALOG && resultCode == RESULT_OK) {
            // Catalog choice: the chosen option's value becomes both tag and text; -1 means
            // nothing was chosen.
            int index = raw_data.getIntExtra("SELECTED", -1);

            if (index != -1) {
                Form.Field field = _fields.get(_lastCaptureMultiOption);
                EditText tv = (EditText) _controls.get(_lastCaptureMultiOption);
                tv.setTag(field.getOptions().getItems().get(index).getValue());
                tv.setText(field.getOptions().getItems().get(index).getValue());
            }
        } else if (requestCode == ACTIVITY_CAPTURE_TABLAEXTERNA && resultCode == RESULT_OK) {
            // Table result for the field in _lastCaptureMultiOption.
            String rawItems = raw_data.getStringExtra("RAW_ITEMS");
            HandleTablaExternaCapture(rawItems);
        } else if (requestCode == ACTIVITY_CAPTURE_OPTION && resultCode == RESULT_OK) {
            // Option list result for the field in _lastCaptureMultiOption.
            String rawItems = raw_data.getStringExtra("RAW_ITEMS");
            HandleOptionCapture(rawItems);
        } else if (requestCode == ACTIVITY_SCAN_BARCODE && resultCode == RESULT_OK) {
            // The scanned text goes into the field recorded by handleScanBtn.
            String contents = raw_data.getStringExtra("SCAN_RESULT");
            Log.i("TEST", "FORMAT: " + raw_data.getStringExtra("SCAN_RESULT_FORMAT") + " CODE: " + contents);
            ((TextView) _controls.get(_lastCaptureScan)).setText(contents);
        } else if (requestCode == ACTIVITY_RETURN_SKUS && resultCode == RESULT_OK) {
            // The new rejected list is read from RECH_RECHAZADOS into the rejected field's tag and
            // the totals are recomputed.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String newRechazados = pref.getString("RECH_RECHAZADOS", "");
            ((TextView) _controls.get(_rechazados_index)).setTag(newRechazados);

            AsignInitialOrderData();
        } else if (requestCode == ACTIVITY_EXTERNAL_NAVIGATOR && resultCode == RESULT_OK) {
            // Keys TEXT and VALUE set the calling field's text and tag; any key matching a field's
            // internal name, ignoring case, is assigned to that field by type, with dates
            // converted to GMT and empty values skipped.
            Bundle values = raw_data.getBundleExtra("VALUES");

            TextView tv = (TextView) _controls.get(_lastCaptureExternal);

            for (String val : values.keySet()) {
                if (val.equalsIgnoreCase("TEXT")) {
                    tv.setText(values.getString(val));
                } else if (val.equalsIgnoreCase("VALUE")) {
                    tv.setTag(values.getString(val));
                }
            }

            for (int i = 0; i < _fields.size(); i++) {
                Form.Field field = _fields.get(i);

                for (String key : values.keySet()) {
                    String assign = values.getString(key);

                    if (key.equalsIgnoreCase(field.getInternalName()) && assign.length() > 0) {
                        if (field.getType() == 2 || field.getType() == 3 || field.getType() == 1 || field.getType() == 10) {
                            AssignValueToText(assign, i, field);
                        } else if (field.getType() == 12) {
                            AssignValueToMultiOption(assign, i, field);
                        } else if (field.getType() == 7) {
                            AssignValueToOption(assign, i, field);
                        } else if (field.getType() == 5 || field.getType() == 4 || field.getType() == 6) {
                            AsignValueToDate(assign, i, field, true);
                        } else if (field.getType() == 13 || field.getType() == 14) {
                            AssignValueToTablaExterna(assign, i);
                        }
                    }
                }
            }
        } else if (requestCode == ACTIVITY_CAPTURE_SCAN_LIST && resultCode == RESULT_OK) {
            // The edited list comes back through SCANNABLE_DATA; the field shows "captured/total"
            // and its -TOTAL and -CAPTURADOS siblings are updated as in AssignValueToTablaExterna.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String rawItems = pref.getString("SCANNABLE_DATA", "");
            ScanList scanList = ScanList.fromJson(rawItems);
            Form.Field field = _fields.get(_lastCaptureMultiOption);
            EditText et = (EditText) _controls.get(_lastCaptureMultiOption);
            et.setTag(rawItems);
            et.setText(String.format(Locale.US, "%d/%d capturados", scanList.getCapturados(), scanList.getItems().size()));
            // Updates the <name>-TOTAL and <name>-CAPTURADOS fields
            String baseName = field.getInternalName();

            for (int i = 0; i < _fields.size(); i++) {
                TextView tv = (TextView) _controls.get(i);

                if (_fields.get(i).getInternalName().equalsIgnoreCase(baseName + "-TOTAL")) {
                    tv.setText("" + scanList.getItems().size());
                } else if (_fields.get(i).getInternalName().equalsIgnoreCase(baseName + "-CAPTURADOS")) {
                    tv.setText("" + scanList.getCapturados());
                }
            }
        }
    }

    /**
     * Stores the returned table JSON in the waiting field's tag, shows its summary
     * (multiple-selection text for type 14) and fires the change event.
     */
    private void HandleTablaExternaCapture(String rawItems) {
        Log.d("TEST", "raw" + rawItems);

        TablaExterna tabla = TablaExterna.fromJSON(rawItems);

        Form.Field field = _fields.get(_lastCaptureMultiOption);
        EditText optsET = (EditText) _controls.get(_lastCaptureMultiOption);
        optsET.setTag(rawItems);
        optsET.setText(tabla.toText(field.getType() == 14));
        Log.d("TEST", "raw" + rawItems);

        if (field.getOnChange() != 0) {
            fireEvent(field.getOnChange());
        }
    }

    /**
     * Stores the returned option JSON in the waiting field's tag, shows it (multiple-choice text
     * for type 12) and fires the change event.
     */
    private void HandleOptionCapture(String rawItems) {
        OptionsList items = OptionsList.fromJSON(rawItems);

        Form.Field field = _fields.get(_lastCaptureMultiOption);
        EditText optsET = (EditText) _controls.get(_lastCaptureMultiOption);

        optsET.setTag(rawItems);
        optsET.setText(items.toText(field.getType() == 12));

        if (field.getOnChange() != 0) {
            fireEvent(field.getOnChange());
        }
    }

    /**
     * Back asks for confirmation instead of closing.
     */
    @Override
    public void onBackPressed() {
        ShowQuitConfirm();
    }

    private void HandleBtnCancel() {
        ShowQuitConfirm();
    }

    /**
     * OVERRIDE_CLOSURE from the starting intent, forwarded to the send screen.
     */
    private int _overrideClosed = 0;

    /**
     * On "Si", deletes this capture's picture files and returns the state with RESULT_CANCELED; on
     * "No", the dialog just closes.
     */
    private void ShowQuitConfirm() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Est\u00e1 seguro de que desea cancelar la captura de esta forma?");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si",
                (dialog, which) -> {
                    dialog.dismiss();
                    DeleteTempPics();
                    Intent resultState = getIntent();
                    resultState.putExtra("STATE", _state);
                    setResult(RESULT_CANCELED, resultState);
                    finish();
                }
        );

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                (dialog, which) -> dialog.dismiss()
        );

        alertDialog.show();
    }

    /**
     * Deletes every .jpg in the pictures directory whose name starts with this capture's id
     * without dashes, accepted or not; e.g. id "ab-cd" matches names starting with "abcd".
     */
    private void DeleteTempPics() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir.exists()) {
            File[] files = dir.listFiles((file, name) -> name.startsWith(_id.replace("-", "")) && name.endsWith(".jpg"));

            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * For a PDI field whose attributes ask for distance or confirmation checks, the code must
     * match a stored PDI, update or folio. A passing distance attribute turns on _validateDistance
     * for the location step. Returns true when there is no PDI field or no such attribute.
     */
    private boolean preValidateDistance() {
        if (_pdiTextView != null) {
            Form.Field field = _fields.get(_pdiFieldIndex);
            FieldAttributes attributes = null;

            if (field.getAttributes().length() > 0) {
                attributes = new FieldAttributes(field.getAttributes());
            }

            if (attributes != null && (attributes.isValidateDistance() || attributes.isValidateCF())) {
                PdiEntities pdiE = PdiEntities.fromCode(this, _pdiTextView.getText().toString());

                if (pdiE.getPdi() != null || pdiE.getUpdate() != null || pdiE.getFolio() != null) {
                    // With the confirmation check, a folio must be marked "CF" and have non-zero
                    // coordinates; with no folio and no update, the PDI itself (non-null by the
                    // check above) must have exactness 1.
                    if (attributes.isValidateCF()) {
                        if (pdiE.getFolio() != null) {
                            if (!pdiE.getFolio().getPdiConfim().equalsIgnoreCase("CF") ||
                                    (pdiE.getFolio().getPdiLatitude() == 0 && pdiE.getFolio().getPdiLongitude() == 0)) {
                                MessageBox("Debe actualizar la ubicaci\u00f3n f\u00edsica del PDI a 'CF' para continuar.");

                                return false;
                            }
                        } else if (pdiE.getUpdate() == null && pdiE.getPdi().getDirExactitud() != 1) {
                            MessageBox("Debe actualizar la ubicaci\u00f3n f\u00edsica del PDI a 'CF' para continuar.");

                            return false;
                        }
                    }

                    if (attributes.isValidateDistance()) {
                        _validateDistance = true;
                    }
                } else {
                    MessageBox("El PDI no existe y deber\u00e1 crearlo para continuar.");

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Walks fields in order and stops at the first problem with a message that scrolls to the
     * field. Required fields are checked only when every enclosing section is showing; collapsed
     * sections are still checked. Integer and decimal fields with text must parse, required or
     * not. ValidatePics runs last.
     */
    private boolean Validate() {
        int fieldCntr = 0;
        int pictureCounter = 0;

        for (Form.Field f : _fields) {
            if (f.isRequired()) {
                FieldAttributes attributes = null;

                if (!f.getAttributes().isEmpty()) {
                    attributes = new FieldAttributes(f.getAttributes());
                }

                // Required fields inside hidden sections are not checked
                boolean showing = true;

                for (Integer parentSection : _parentSections.get(fieldCntr)) {
                    if (!_sectionItems.get(parentSection).isShowing()) {
                        showing = false;
                        break;
                    }
                }

                if (showing) {
                    boolean good = true;

                    // Per type: text not blank after trimming, date not -1, at least one option
                    // checked, at least one picture. A required field of an unknown type always
                    // fails.
                    switch (f.getType()) {
                        case 1:
                        case 2:
                        case 3:
                        case 10: {
                            EditText et = (EditText) _controls.get(fieldCntr);

                            if (et.getText().toString().trim().length() == 0) {
                                good = false;
                            }

                            break;
                        }
                        case 4:
                        case 5:
                        case 6: {
                            long date = (long) _controls.get(fieldCntr).getTag();

                            if (date == -1) {
                                good = false;
                            }

                            break;
                        }
                        case 7:
                        case 12: {
                            OptionsList options = OptionsList.fromJSON((String) _controls.get(fieldCntr).getTag());

                            if (options.getTotalSelected() <= 0) {
                                good = false;
                            }

                            break;
                        }
                        case 8:
                        case 9:
                        case 11:
                            if (_pictures.getPictures().get(pictureCounter).size() <= 0) {
                                good = false;
                            }

                            break;
                        case 13:
                        case 14: {
                            String rawItems = (String) _controls.get(fieldCntr).getTag();

                            // Scan lists follow their required attribute: ALL needs every item
                            // captured, e.g. 3 of 4 fails; ANY needs at least one; other values
                            // pass. Tables fail only when they have items and none is selected, so
                            // an empty table passes.
                            if (attributes != null && attributes.getScannableAttribute() != null) {
                                ScanList scanList = ScanList.fromJson(rawItems);

                                if (attributes.getScannableAttribute().getRequired().equalsIgnoreCase("ALL")) {
                                    if (scanList.getCapturados() != scanList.getItems().size()) {
                                        good = false;
                                    }
                                } else if (attributes.getScannableAttribute().getRequired().equalsIgnoreCase("ANY")) {
                                    if (scanList.getCapturados() <= 0) {
                                        good = false;
                                    }
                                }
                            } else {
                                TablaExterna externa = TablaExterna.fromJSON(rawItems);

                                if (externa.getItems().size() > 0 && externa.getTotalSelected() <= 0) {
                                    good = false;
                                }

                                Log.d("TEST", "RES: " + externa.toJson(true));
                            }

                            break;
                        }
                        default:
                            good = false;
                            break;
                    }

                    if (!good) {
                        MessageBox("El campo '" + ((f.getName().length() > 0) ? f.getName() : f.getHelp()) + "' es obligatorio, por favor ingr\u00e9selo.", fieldCntr);
                        return false;
                    }
                }
            }

            // These format checks cover hidden and optional fields too; blank text passes.
            if (f.getType() == 2) {
                EditText et = (EditText) _controls.get(fieldCntr);

                if (et.getText().toString().trim().length() > 0 && !TryParseInt(et.getText().toString().trim())) {
                    MessageBox("El campo '" + ((f.getName().length() > 0) ? f.getName() : f.getHelp()) + "' no es un n\u00famero entero v\u00e1lido.", fieldCntr);
                    return false;
                }
            } else if (f.getType() == 3) {
                EditText et = (EditText) _controls.get(fieldCntr);

                if (et.getText().toString().trim().length() > 0 && !TryParseDouble(et.getText().toString().trim())) {
                    MessageBox("El campo '" + ((f.getName().length() > 0) ? f.getName() : f.getHelp()) + "' no es un n\u00famero entero v\u00e1lido.", fieldCntr);
                    return false;
                }
            }

            if (f.getType() == 8 || f.getType() == 9 || f.getType() == 11) {
                pictureCounter++;
            }

            fieldCntr++;
        }

        return ValidatePics();
    }

    /**
     * Checks that every name listed for photo fields (types 8 and 9) has a .jpg file; signatures
     * are skipped. The first missing name is removed, the edit button disabled if the list is now
     * empty, and false returned at once, before the loop advances.
     */
    private boolean ValidatePics() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        int cntr = 0;
        int pictureIndex = 0;

        for (Form.Field f : _fields) {
            if (f.getType() == 8 || f.getType() == 9) {
                int picCntr = 0;

                for (String pic : _pictures.getPictures().get(pictureIndex)) {
                    File image = new File(dir, pic + ".jpg");

                    if (!image.exists()) {
                        Logger.AppendLog("Ver. " + Common.getVersionName(this) + " VALIDATE FORM: Pic not found: " + image.getPath());

                        _pictures.getPictures().get(pictureIndex).remove(picCntr);

                        if (_pictures.getPictures().get(pictureIndex).size() == 0) {
                            _pictures.getEditBtns().get(pictureIndex).setEnabled(false);
                        }

                        MessageBox("No se encuentra una de las im\u00e1genes que captur\u00f3 para el campo '" + ((f.getName().length() > 0) ? f.getName() : f.getHelp()) + "'. Por favor vuelva a tomarla.", cntr);

                        return false;
                    }
                    picCntr++;
                }
            }

            if (f.getType() == 8 || f.getType() == 9 || f.getType() == 11) {
                pictureIndex++;
            }

            cntr++;
        }

        return true;
    }

    /**
     * True when value parses as an int; e.g. "2147483648" is out of range and gives false.
     */
    boolean TryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when value parses as a double; Double.parseDouble also accepts forms such as "1e3".
     */
    boolean TryParseDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * After OK, scrolls to the field at fieldIndex and focuses it.
     */
    private void MessageBox(String message, final int fieldIndex) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    focusField(fieldIndex);
                }
        );

        alertDialog.show();
    }

    /**
     * Scrolls to field fieldIndex and focuses it, expanding collapsed enclosing sections first,
     * outermost to innermost; does nothing when any enclosing section is hidden.
     */
    private void focusField(final int fieldIndex) {
        for (Integer parent : _parentSections.get(fieldIndex)) {
            if (!_sectionItems.get(parent).isShowing()) {
                Log.d("TEST", "NOT SHOWING: " + parent);

                return;
            }

            if (_sectionItems.get(parent).isCollapsed()) {
                onSectionButton(parent);
            }
        }

        scrollToView(_controls.get(fieldIndex));
    }

    /**
     * Build-time counters: the index the next field gets and the next picture index.
     */
    private int _fieldIndex = 0, _pictureIndex = 0;

    /**
     * Posted so it runs after the layout pass caused by expanding sections. Target is the view's
     * middle minus its height; e.g. parents summing to 400, view top 10 and bottom 60 give y1 410,
     * y2 460 and a scroll to 435 - 50 = 385.
     */
    private void scrollToView(final View view) {
        // Sums the offsets of the parents up to the scroll view

        _scroll.post(() -> {
            View parent = (View) view.getParent();
            int parentTop = 0;

            while (!parent.equals(_scroll)) {
                parentTop += parent.getTop();
                parent = (View) parent.getParent();
            }

            final int finalParentTop = parentTop;
            final int y1 = view.getTop() + finalParentTop;
            final int y2 = finalParentTop + view.getBottom();

            // Posted again, so the scroll runs on a later pass of the message queue.
            _scroll.post(() -> {
                final int height = view.getHeight();
                _scroll.smoothScrollTo(0, (y1 + y2) / 2 - height);

                view.requestFocus();
            });
        });
    }

    /**
     * Request codes that onActivityResult uses to tell the child screens apart; each must stay
     * unique.
     */
    private final int ACTIVITY_SEND_DATA = 100,
            ACTIVITY_TAKE_PHOTO = 101,
            ACTIVITY_EDIT_PHOTO = 102,
            ACTIVITY_SELECT_CODE = 103,
            ACTIVITY_CAPTURE_SIGNATURE = 104,
            ACTIVITY_CAPTURE_DATETIME = 105,
            ACTIVITY_CAPTURE_OPTION = 106,
            ACTIVITY_CAPTURE_CATALOG = 107,
            ACTIVITY_GET_LOCATION = 108,
            ACTIVITY_CAPTURE_TABLAEXTERNA = 109,
            ACTIVITY_SCAN_BARCODE = 110,
            ACTIVITY_SELECT_PHOTO = 111,
            ACTIVITY_RETURN_SKUS = 112,
            ACTIVITY_EXTERNAL_NAVIGATOR = 113,
            ACTIVITY_CAPTURE_SCAN_LIST = 114;

    /**
     * Base name, without .jpg, of the picture or signature being captured; GetTempFile builds its
     * file from it, so it must be set first. Saved across recreation.
     */
    private String _lastPicName = "";

    /**
     * The field waiting for each kind of child result; _lastPictureField and _lastEditingPic are
     * picture indexes, the rest field indexes. All are saved in the bundle.
     */
    private int _lastPictureField = 0,
            _lastEditingPic = 0,
            _lastCaptureDateTime = 0,
            _lastCaptureExternal = 0,
            _lastCaptureMultiOption = 0,
            _lastCaptureScan = 0,
            _lastFieldIndex = 0;

    /**
     * Increments the field's photo counter and names the file <id without dashes>-<picture
     * index>-<counter>, e.g. "...-0-3" for the third photo of picture field 0. The photo source
     * attribute picks camera, gallery or a choice; no attributes means camera, which writes to the
     * file through FileProvider.
     */
    private void TakePhoto(int index, int fieldIndex) {
        _pictures.getPicturesCount().set(index, _pictures.getPicturesCount().get(index) + 1);
        _lastPicName = _id.replace("-", "") + "-" + index + "-" + _pictures.getPicturesCount().get(index);
        _lastPictureField = index;
        _lastFieldIndex = fieldIndex;

        FieldAttributes att = null;

        if (_fields.get(fieldIndex).getAttributes().length() > 0) {
            att = new FieldAttributes(_fields.get(fieldIndex).getAttributes());
        }

        if (att == null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "fenmetor.apps.mapcel.provider", GetTempFile()));
            startActivityForResult(cameraIntent, ACTIVITY_TAKE_PHOTO);

            return;
        }

        // ALL offers camera or gallery, GALLERY opens the picker directly, and any other value
        // uses the camera.
        if (att.getPhotoSource().equalsIgnoreCase("ALL")) {
            CharSequence[] options = new CharSequence[]{
                    "1. Tomar una foto con la c\u00e1mara",
                    "2. Seleccionar una imagen existente"
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Capturar una imagen");
            builder.setItems(options, (dialog, i) -> {
                if (i == 0) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "fenmetor.apps.mapcel.provider", GetTempFile()));
                    startActivityForResult(cameraIntent, ACTIVITY_TAKE_PHOTO);
                } else if (i == 1) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_PHOTO);
                }
            });
            builder.show();
        } else if (att.getPhotoSource().equalsIgnoreCase("GALLERY")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_PHOTO);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "fenmetor.apps.mapcel.provider", GetTempFile()));
            startActivityForResult(cameraIntent, ACTIVITY_TAKE_PHOTO);
        }
    }

    /**
     * Opens the picture list with the field's names and file prefix; TYPE 0 marks photos.
     */
    private void EditPhoto(int index, int fieldIndex) {
        _lastEditingPic = index;
        _lastFieldIndex = fieldIndex;

        Intent intent = new Intent(this, ListPicturesActivity.class);
        intent.putExtra("LIST", _pictures.getPictures().get(index));
        intent.putExtra("PREFIX", _id.replace("-", "") + "-" + index + "-");
        intent.putExtra("TYPE", 0);
        startActivityForResult(intent, ACTIVITY_EDIT_PHOTO);
    }

    /**
     * Signatures always use counter 1 and suffix -1, so a new signature overwrites the previous
     * file.
     */
    private void TakeSignature(int index, int fieldIndex) {
        _pictures.getPicturesCount().set(index, 1);
        _lastPicName = _id.replace("-", "") + "-" + index + "-1";
        _lastPictureField = index;
        _lastFieldIndex = fieldIndex;

        Intent intent = new Intent(this, CaptureSignatureActivity.class);
        intent.putExtra("FILE", GetTempFile().getPath());
        startActivityForResult(intent, ACTIVITY_CAPTURE_SIGNATURE);
    }

    /**
     * Same as EditPhoto, but TYPE 1 marks signatures.
     */
    private void EditSignature(int index, int fieldIndex) {
        _lastEditingPic = index;
        _lastFieldIndex = fieldIndex;

        Intent intent = new Intent(this, ListPicturesActivity.class);
        intent.putExtra("LIST", _pictures.getPictures().get(index));
        intent.putExtra("PREFIX", _id.replace("-", "") + "-" + index + "-");
        intent.putExtra("TYPE", 1);
        startActivityForResult(intent, ACTIVITY_EDIT_PHOTO);
    }

    /**
     * Resize value passed to ImageHelper for every captured image.
     */
    private int _resizeMax = 0;

    /**
     * Returns the file for _lastPicName in the app's external pictures directory, creating the
     * directory when needed.
     */
    private File GetTempFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, _lastPicName + ".jpg");
    }

    /**
     * Parallel lists with one entry per picture or signature field in build order, addressed by
     * picture index: the field index, the stored names without extension, the view/delete button,
     * and the naming counter that TakePhoto increases.
     */
    public static class CapturedPics {
        ArrayList<Integer> _fieldIndex; // _pictures indexes
        ArrayList<ArrayList<String>> _pictures;
        ArrayList<Button> _editBtns;
        ArrayList<Integer> _picturesCount; // _pictures indexes

        public CapturedPics() {
            _fieldIndex = new ArrayList<>();
            _pictures = new ArrayList<>();
            _editBtns = new ArrayList<>();
            _picturesCount = new ArrayList<>();
        }

        /**
         * Registers a picture field; the call order fixes its picture index, which must match the
         * picture index given to its buttons.
         */
        public void AddField(Button btn, int controlIndex) {
            _fieldIndex.add(controlIndex);
            _pictures.add(new ArrayList<>());
            _editBtns.add(btn);
            _picturesCount.add(0);
        }

        public ArrayList<Integer> getFieldIndex() {
            return _fieldIndex;
        }

        public void setFieldIndex(ArrayList<Integer> _fieldIndex) {
            this._fieldIndex = _fieldIndex;
        }

        public ArrayList<ArrayList<String>> getPictures() {
            return _pictures;
        }

        public void setPictures(ArrayList<ArrayList<String>> _pictures) {
            this._pictures = _pictures;
        }

        public ArrayList<Button> getEditBtns() {
            return _editBtns;
        }

        public void setEditBtns(ArrayList<Button> _editBtns) {
            this._editBtns = _editBtns;
        }

        public ArrayList<Integer> getPicturesCount() {
            return _picturesCount;
        }

        public void setPicturesCount(ArrayList<Integer> _picturesCount) {
            this._picturesCount = _picturesCount;
        }
    }

    /**
     * Runtime state of one section: showing starts from the definition and changes through
     * setSectionVisibility; collapsed starts from the definition and changes through the header
     * button. Lookups here use the code.
     */
    public static class SectionItem {
        private String _name;
        private boolean _isShowing;
        private String _code;
        private int _id;
        private boolean _isCollapsed;

        public SectionItem(int id, String code, String name, boolean isShowing, boolean isCollapsed) {
            setId(id);
            setCode(code);
            setName(name);
            setShowing(isShowing);
            setCollapsed(isCollapsed);
        }

        public String getName() {
            return _name;
        }

        public void setName(String _name) {
            this._name = _name;
        }

        public String getCode() {
            return _code;
        }

        public void setCode(String _code) {
            this._code = _code;
        }

        public boolean isShowing() {
            return _isShowing;
        }

        public void setShowing(boolean _isShowing) {
            this._isShowing = _isShowing;
        }

        public int getId() {
            return _id;
        }

        public void setId(int _id) {
            this._id = _id;
        }

        public boolean isCollapsed() {
            return _isCollapsed;
        }

        public void setCollapsed(boolean _isCollapsed) {
            this._isCollapsed = _isCollapsed;
        }
    }
}
