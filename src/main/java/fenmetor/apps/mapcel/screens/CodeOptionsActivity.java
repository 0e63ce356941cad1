/*
 * Builds a short menu for choosing a point-of-interest code and returns the chosen code to the
 * caller as the "CODE" extra of an OK result. onCreate reads the current category and the last
 * used code from the default shared preferences, then CreateOptions loads the matching PDIs and
 * builds three rows: current PDI, next PDI and a link to the full list. A row click goes to
 * HandleMenuItemClick, which either returns a code at once or opens ListPDIsActivity. That list's
 * answer comes back through onActivityResult. The rows' tasks and indexes tie the adapter's items
 * to positions in _pdis, so both lists must be built together.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDS;

public class CodeOptionsActivity extends AppCompatActivity {

    /**
     * Request code for ListPDIsActivity; onActivityResult only acts on results carrying this code.
     */
    private final int ACTIVITY_LIST_APPOINTMENTS = 100;
    /**
     * Code read from preferences in onCreate; empty means no PDI has been used yet, and
     * CreateOptions then offers the first PDI as the next one.
     */
    private String _lastPDICode;
    /**
     * Category id from preferences; 0 selects all PDIs instead of filtering by category.
     */
    private int _catId;
    /**
     * Rows shown in the list, in display order; the click listener indexes this list by row
     * position, so it must be the same list given to the adapter.
     */
    private ArrayList<OptionListAdapter.Item> _options;
    /**
     * PDIs loaded by CreateOptions; each option's index points into this list.
     */
    private ArrayList<PointOfInterestDS.PDI> _pdis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codeoptions);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both values are read only here, so a rebuild after returning from the list reuses them
        // and only reloads the PDIs.
        _catId =  prefs.getInt("CATPDI_CURRENT_CATEGORY", 0);
        _lastPDICode =  prefs.getString("CATPDI_LAST_PDI_CODE", "");
        Log.d("TEST", "LAST: " + _lastPDICode);

        // Must run after the preferences are read, because it depends on _catId and _lastPDICode.
        CreateOptions();

        ListView optionsList = findViewById(R.id.codeoptions_optionlist);
        optionsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's task decides the action, and its index picks the PDI.
                HandleMenuItemClick(_options.get(position).getTask(), _options.get(position).getIndex());
            }
        });

        setTitle(" Código PDI");
        getSupportActionBar().setLogo(R.drawable.ic_view_list_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Rebuilds _options and _pdis from the database and sets a fresh adapter, so it can be called
     * again to refresh the rows.
     */
    private void CreateOptions(){
        _options = new ArrayList<OptionListAdapter.Item>();
        int lastCodeIndex;

        PointOfInterestDS poiDS = new PointOfInterestDS(this);
        // The data source is opened and closed around the single query; the PDIs it returns are
        // kept in _pdis.
        poiDS.open();
        if (_catId == 0) {
            _pdis = poiDS.getPdis();
        }
        else
        {
            _pdis = poiDS.getPdisByCategory(_catId);
        }
        poiDS.close();

        if (_lastPDICode.length() > 0) {
            // When the stored code is no longer in the loaded list, for example after the category
            // changed, the menu falls back to the same rows as when no code is stored.
            lastCodeIndex = findPdiInList(_lastPDICode, _pdis);
            if (lastCodeIndex == -1) {
                _options.add(new OptionListAdapter.Item(0, "PDI actual", "Ninguno", "", 0, false, ""));
                if (_pdis.size() > 0 ) {
                    // Rows show a 1-based position with the code, so the first PDI reads as "1 - "
                    // followed by its code.
                    _options.add(new OptionListAdapter.Item(0, "PDI siguiente", "1 - " + _pdis.get(0).getCode(), _pdis.get(0).getName(), 1, _pdis.get(0).isProcessed(), _pdis.get(0).getAddress()));
                }
                else
                {
                    _options.add(new OptionListAdapter.Item(0, "PDI siguiente", "Ninguno", "", 0, false, ""));
                }
                // Task 2 rows open the full list; their index is not used.
                _options.add(new OptionListAdapter.Item(0, "", "Ver el listado de PDIs", "", 2, false, ""));

            } else {
                // Example: with the stored code found at index 3 of 10 PDIs, this row reads "4 - "
                // plus that code and carries index 3.
                _options.add(new OptionListAdapter.Item(lastCodeIndex, "PDI actual", (lastCodeIndex + 1) + " - " + _pdis.get(lastCodeIndex).getCode(), _pdis.get(lastCodeIndex).getName(), 1, _pdis.get(lastCodeIndex).isProcessed(), _pdis.get(lastCodeIndex).getAddress()));
                // With the stored code at index 9 of 10, there is no next PDI, so a task-0 row
                // showing "Ninguno" is added instead.
                if (lastCodeIndex + 1 >= _pdis.size()) {
                    _options.add(new OptionListAdapter.Item(0, "PDI siguiente", "Ninguno", "", 0, false, ""));
                } else {
                    // Continuing the example, index 4 is shown as "5 - " plus its code.
                    _options.add(new OptionListAdapter.Item(lastCodeIndex + 1, "PDI siguiente", (lastCodeIndex + 2) + " - " + _pdis.get(lastCodeIndex + 1).getCode(), _pdis.get(lastCodeIndex + 1).getName(), 1, _pdis.get(lastCodeIndex + 1).isProcessed(), _pdis.get(lastCodeIndex + 1).getAddress()));
                }
                _options.add(new OptionListAdapter.Item(0, "", "Ver el listado de PDIs", "", 2, false, ""));
             }
        }
        else
        {
            _options.add(new OptionListAdapter.Item(0, "PDI actual", "Ninguno", "", 0, false, ""));
            if (_pdis.size() > 0 ) {
                _options.add(new OptionListAdapter.Item(0, "PDI siguiente", "1 - " + _pdis.get(0).getCode(), _pdis.get(0).getName(), 1, _pdis.get(0).isProcessed(), _pdis.get(0).getAddress()));
            }
            else
            {
                _options.add(new OptionListAdapter.Item(0, "PDI siguiente", "Ninguno", "", 0, false, ""));
            }
            _options.add(new OptionListAdapter.Item(0, "", "Ver el listado de PDIs", "", 2, false, ""));
        }

        // The adapter gets the same list object as _options, so row positions and click positions
        // match.
        OptionListAdapter optionAdapter = new OptionListAdapter(this, _options);
        ListView optionsList = findViewById(R.id.codeoptions_optionlist);
        optionsList.setAdapter(optionAdapter);
    }

    /**
     * Task 1 returns the code of _pdis[index] and finishes. Task 2 starts the selectable list.
     * Task 0 rows, the "Ninguno" ones, fall through and do nothing.
     */
    private void HandleMenuItemClick(final int task, final int index) {

        if (task == 1) {
            // The result is the Intent that launched this activity, with "CODE" added, so the
            // caller gets back its own extras as well.
            Intent intent = getIntent();
            intent.putExtra("CODE", _pdis.get(index).getCode());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else if (task == 2) {
            Intent intent = new Intent(this, ListPDIsActivity.class);
            // "SELECTITEM" asks ListPDIsActivity to return a chosen item rather than only display
            // the list.
            intent.putExtra("SELECTITEM", true);
            startActivityForResult(intent, ACTIVITY_LIST_APPOINTMENTS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK the code picked in the list is forwarded unchanged to this activity's caller, and
        // the menu closes.
        if ((requestCode == ACTIVITY_LIST_APPOINTMENTS) && (resultCode == Activity.RESULT_OK)) {
            String code = data.getStringExtra("CODE");
            Intent intent = getIntent();
            intent.putExtra("CODE", code);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else if (requestCode == ACTIVITY_LIST_APPOINTMENTS) {
            // Any other result from the list rebuilds the rows from the database, so changes made
            // there, such as processed flags, show up.
            CreateOptions();
        }
    }

    /**
     * Returns the position of the first PDI whose code matches lastPDI, ignoring case, or -1 when
     * lastPDI is empty or no code matches.
     */
    private int findPdiInList(String lastPDI, ArrayList<PointOfInterestDS.PDI> fullList)
    {
        int index = -1;
        if (lastPDI.length() == 0) {
            return index;
        }

        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).getCode().equalsIgnoreCase(lastPDI)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Draws each option row, hiding the hint, description and address views when their text is
     * empty.
     */
    public static class OptionListAdapter extends ArrayAdapter<OptionListAdapter.Item> {
        private final Activity _context;
        private final ArrayList<Item> _items;

        public OptionListAdapter(Activity context,  ArrayList<Item> items) {
            super(context, R.layout.codeoptions_item, items);
            _context = context;
            _items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            // Reuses a recycled row when one is given and only inflates a new one otherwise; every
            // field is set again below, because a reused row still holds the old values.
            if (view == null) {
                LayoutInflater inflater = _context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.codeoptions_item, null);
            }

            Item item = _items.get(position);
            if ((item != null) && (rowView != null))
            {
                TextView hint = rowView.findViewById(R.id.codeoptionslayout_hint);
                TextView label = rowView.findViewById(R.id.codeoptionslayout_label);
                TextView desc = rowView.findViewById(R.id.codeoptionslayout_desc);
                TextView addr = rowView.findViewById(R.id.lblAddress);
                ImageView imgDone = rowView.findViewById(R.id.imgProcessed);

                hint.setText(item.getHint());
                if (item.getHint().length() == 0) {
                    hint.setVisibility(View.GONE);
                } else {
                    hint.setVisibility(View.VISIBLE);
                }

                label.setText(item.getText());

                // Task-0 rows are shown disabled so the "Ninguno" entries look inactive.
                if (item.getTask() == 0) {
                    label.setEnabled(false);
                } else {
                    label.setEnabled(true);
                }

                // Only rows that select a PDI show the check or cross icon for its processed flag.
                if (item.getTask() == 1) {
                    imgDone.setVisibility(View.VISIBLE);
                    imgDone.setImageResource(item.isProcessed() ? R.drawable.ic_check_24_on : R.drawable.ic_close_24_off);
                } else {
                    imgDone.setVisibility(View.GONE);
                }

                if (item.getDescription().length() > 0) {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(item.getDescription());
                } else {
                    desc.setVisibility(View.GONE);
                }

                if (item.getAddress().length() > 0) {
                    addr.setVisibility(View.VISIBLE);
                    addr.setText(item.getAddress());
                } else {
                    addr.setVisibility(View.GONE);
                }
            }
            return rowView;
        }

        public static class Item {
            private String _hint;
            private String _text;
            private int _task; //0-Sin acción, 1-Seleccionar PDI, 2-Ver listado
            /**
             * Position in the activity's _pdis list; meaningful only for task-1 items.
             */
            private int _index;
            private boolean _processed;
            private String _description;
            private String _address;

            public Item(int index, String hint, String text, String description, int task, boolean processed, String address) {
                _index = index;
                _hint = hint;
                _text = text;
                _description = description;
                _task = task;
                _processed = processed;
                _address = address;
            }

            public String getHint() {
                return _hint;
            }

            public void setHint(String hint) {
                this._hint = hint;
            }

            public String getText() {
                return _text;
            }

            public void setText(String text) {
                this._text = text;
            }

            public int getTask() {
                return _task;
            }

            public void setTask(int task) {
                this._task = task;
            }

            public int getIndex() {
                return _index;
            }

            public void setIndex(int id) {
                this._index = id;
            }

            public boolean isProcessed() {
                return _processed;
            }

            public void setProcessed(boolean processed) {
                this._processed = processed;
            }

            public String getDescription() {
                return _description;
            }

            public void setDescription(String description) {
                this._description = description;
            }

            public String getAddress() {
                return _address;
            }

            public void setAddress(String _address) {
                this._address = _address;
            }
        }
    }
}
