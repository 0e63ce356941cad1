/*
 * Lets the user pick options from a list passed in as JSON and returns the updated list as JSON.
 * onCreate parses RAW_ITEMS into a TablaExterna whose items back the adapter. In single mode a row
 * tap checks only that item and returns at once. In multiple mode each row's checkbox edits its
 * item in place, and the OK button serializes the result. Cancel finishes without setting a
 * result, so the caller gets the platform's cancelled code.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.TablaExterna;

public class ListTablaExternaActivity extends AppCompatActivity {
    private TablaExterna _tablaExterna;
    /**
     * Read once from the MULTIPLE extra, defaulting to false; it decides both the row layout and
     * whether taps return immediately.
     */
    private boolean _multiple;
    private ListAdapter _listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listtablaexterna);

        Intent inputIntent = getIntent();
        String rawItems = inputIntent.getStringExtra("RAW_ITEMS");
        String fieldName = inputIntent.getStringExtra("NAME");
        String fieldHelp = inputIntent.getStringExtra("HELP");
        _multiple = inputIntent.getBooleanExtra("MULTIPLE", false);

        TextView tv = findViewById(R.id.listtablaexterna_field);
        tv.setText(fieldName);

        tv = findViewById(R.id.listtablaexterna_help);
        tv.setText(fieldHelp);

        Button btnOk = findViewById(R.id.listtablaexterna_btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleBtnOk();
            }
        });

        Button btnCancel = findViewById(R.id.listtablaexterna_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleBtnCancel();
            }
        });

        // The adapter and the handlers edit these items in place, so toJson later reflects every
        // change made on screen.
        _tablaExterna = TablaExterna.fromJSON(rawItems);

        _listAdapter = new ListAdapter(this, _multiple, _tablaExterna.getItems());
        ListView listView = findViewById(R.id.listtablaexterna_optionlist);
        listView.setAdapter(_listAdapter);
        // Only single mode listens for row taps; in multiple mode selection happens through each
        // row's checkbox.
        if(!_multiple) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleOptionSelected(position);
                }
            });
        }

        setTitle(" Opciones");
        getSupportActionBar().setLogo(R.drawable.ic_view_list_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Clears every item before checking the tapped one, so exactly one item is checked in the
     * returned JSON, whatever was checked on entry.
     */
    private void handleOptionSelected(int position){
        for(TablaExterna.Item item:_tablaExterna.getItems()){
            item.setChecked(false);
        }
        _tablaExterna.getItems().get(position).setChecked(true);
        Intent retIntent = getIntent();
        // Writes onto the launching intent, replacing the RAW_ITEMS it arrived with.
        retIntent.putExtra("RAW_ITEMS", _tablaExterna.toJson());
        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * Returns the items in their current state; in single mode this keeps the checks as they
     * arrived.
     */
    private void HandleBtnOk() {
        Intent retIntent = getIntent();
        retIntent.putExtra("RAW_ITEMS", _tablaExterna.toJson());
        setResult(RESULT_OK, retIntent);
        finish();
    }

    private void HandleBtnCancel() {
        finish();
    }

    public static class ListAdapter extends ArrayAdapter<TablaExterna.Item> {
        private final Activity _context;
        private final ArrayList<TablaExterna.Item> _items;
        private final boolean _multiple;

        public static class ViewHolder {
            public CheckBox CheckBoxView;
        }

        public ListAdapter(Activity context, boolean multiple, ArrayList<TablaExterna.Item> items) {
            super(context, R.layout.listmultioption_item, items);
            _context = context;
            _items = items;
            _multiple = multiple;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final TablaExterna.Item item = _items.get(position);
            if (_multiple) {
                if (view == null) {
                    view = _context.getLayoutInflater().inflate(R.layout.listmultioption_item, null);
                }

                TextView textView = view.findViewById(R.id.listmultioption_item_label);
                textView.setText(item.getDescription());

                // Rebind the listener on every call so recycled rows update the right item
                final ViewHolder holder = new ViewHolder();
                holder.CheckBoxView = view.findViewById(R.id.listmultioption_item_check);
                holder.CheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        TablaExterna.Item item = _items.get(position);
                        item.setChecked(holder.CheckBoxView.isChecked());
                    }
                });
                // Runs after the new listener is bound, so the listener fires only for the current
                // item and writes back the same value, instead of altering the item a recycled row
                // showed before.
                holder.CheckBoxView.setChecked(item.isChecked());
            } else {
                // Single mode uses a layout without a checkbox; the same label id is looked up in
                // both layouts.
                if (view == null) {
                    view = _context.getLayoutInflater().inflate(R.layout.listmultioption_simple, null);
                }
                TextView textView = view.findViewById(R.id.listmultioption_item_label);
                textView.setText(item.getDescription());

            }
            return view;
        }
    }
}
