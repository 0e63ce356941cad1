/*
 * Lets the user pick from options decoded from the RAW_ITEMS JSON extra and sends the updated
 * options back as JSON under the same key. In single mode the OK and Cancel buttons are hidden,
 * and a row tap checks that item and ends the screen at once. In multiple mode check boxes change
 * items in place until OK returns them or Cancel ends the screen with no result set. The search
 * box narrows the rows to those whose description contains the query, ignoring case, and tap
 * positions refer to the narrowed rows.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.OptionsList;

public class ListOptionsActivity extends AppCompatActivity {

    /**
     * Holds the options parsed from RAW_ITEMS; its toJson() output is what goes back to the
     * caller.
     */
    private OptionsList _options;
    /**
     * Read once from the MULTIPLE extra, which defaults to false; it decides button visibility,
     * row layout and whether a tap or OK ends the screen.
     */
    private boolean _multiple;
    private ListAdapter _listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listoptions);

        Intent intent = getIntent();

        String rawitems = intent.getStringExtra("RAW_ITEMS");
        String name = intent.getStringExtra("NAME");
        String help = intent.getStringExtra("HELP");
        _multiple = intent.getBooleanExtra("MULTIPLE", false);

        _options = OptionsList.fromJSON(rawitems);

        SearchView svSearch = findViewById(R.id.svSearch);

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // _listAdapter is assigned further down in onCreate; this listener reads it only
                // when the query text changes, after onCreate has run.
                _listAdapter.getItemFilter().filter(newText);

                return false;
            }
        });

        TextView lblField = findViewById(R.id.lblField);
        TextView lblHelp = findViewById(R.id.lblHelp);

        lblField.setText(name);
        lblHelp.setText(help);

        Button btnOk = findViewById(R.id.btnOk);
        Button btnCancel = findViewById(R.id.btnCancel);

        if(_multiple) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HandleBtnOk();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HandleBtnCancel();
                }
            });
        } else {
            // In single mode a row tap returns the result, so the buttons are taken out of the
            // layout.
            btnOk.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        _listAdapter = new ListAdapter(this, _multiple, _options.getItems());

        ListView listView = findViewById(R.id.lstOptions);

        listView.setAdapter(_listAdapter);

        // Only single mode listens for row taps; in multiple mode rows change through their check
        // boxes.
        if(!_multiple) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    handleOptionSelected(i);
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();

            setTitle(" Opciones");
            actionBar.setLogo(R.drawable.ic_view_list_24dp);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * itemPosition indexes the filtered rows, so the item is fetched through the adapter. With
     * query "ver" over Rojo, Verde and Azul, position 0 is Verde, not Rojo. Every item is
     * unchecked first, which clears any earlier choice before the new one is marked.
     */
    private void handleOptionSelected(int itemPosition) {
        for (OptionsList.Item item : _options.getItems()) {
            item.setChecked(false);
        }

        _listAdapter.getItem(itemPosition).setChecked(true);

        // The launching intent is reused as the result, so NAME, HELP and MULTIPLE come back too,
        // and RAW_ITEMS is overwritten with the updated JSON.
        Intent intent = getIntent();

        intent.putExtra("RAW_ITEMS", _options.toJson());

        setResult(RESULT_OK, intent);

        finish();
    }

    private void HandleBtnOk() {

        Intent intent = getIntent();

        intent.putExtra("RAW_ITEMS", _options.toJson());

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED and no updated items.
     */
    private void HandleBtnCancel() {

        finish();
    }

    /**
     * Keeps the full item list and a filtered list; getCount, getItem and getView all read the
     * filtered one.
     */
    public static class ListAdapter extends ArrayAdapter<OptionsList.Item> implements Filterable {
        private final Activity _context;
        private final boolean _multiple;
        private final ArrayList<OptionsList.Item> _itemsOriginal;

        /**
         * Starts as the same list as _itemsOriginal and is only ever replaced whole by a filter
         * result, never edited in place.
         */
        private ArrayList<OptionsList.Item> _itemsFiltered;
        private ItemFilter _itemFilter;

        public ListAdapter(Activity context, boolean multiple, ArrayList<OptionsList.Item> items) {
            super(context, R.layout.listmultioption_item, items);

            this._context = context;
            this._itemsOriginal = items;
            this._itemsFiltered= items;
            this._multiple = multiple;

            _itemFilter = new ItemFilter();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder holder;
            final ViewHolderSimple holders;

            OptionsList.Item item = _itemsFiltered.get(position);

            // The layout and holder type depend only on _multiple, which is fixed for the adapter,
            // so a recycled view always carries the holder type cast below.
            if(_multiple) {
                if (view == null) {
                    LayoutInflater inflater = _context.getLayoutInflater();
                    view = inflater.inflate(R.layout.listmultioption_item, null);

                    holder = new ViewHolder();

                    holder.TextView = (TextView) view.findViewById(R.id.listmultioption_item_label);
                    holder.CheckBoxView = (CheckBox) view.findViewById(R.id.listmultioption_item_check);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                holder.TextView.setText(item.getDescription());
                // The listener is replaced before setChecked for a reason. A recycled row still
                // has the listener for the position it showed before, and calling setChecked first
                // would fire that old listener and copy this item's state onto the earlier item.
                holder.CheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        OptionsList.Item element = _itemsFiltered.get(position);

                        element.setChecked(holder.CheckBoxView.isChecked());
                    }
                });

                holder.CheckBoxView.setChecked(item.isChecked());
            } else {
                if (view == null) {
                    LayoutInflater inflater = _context.getLayoutInflater();
                    view = inflater.inflate(R.layout.listmultioption_simple, null);

                    holders = new ViewHolderSimple();

                    holders.TextView = (TextView) view.findViewById(R.id.listmultioption_item_label);

                    view.setTag(holders);
                } else {
                    holders = (ViewHolderSimple) view.getTag();
                }

                holders.TextView.setText(item.getDescription());

                // Single mode marks the current choice by colour: a checked item takes the accent
                // colour and every other item the primary text colour.
                if(item.isChecked()) {
                    holders.TextView.setTextColor(_context.getResources().getColor(R.color.accent));
                } else {
                    holders.TextView.setTextColor(_context.getResources().getColor(R.color.primary_text));
                }
            }

            return view;
        }

        public ItemFilter getItemFilter() {
            return _itemFilter;
        }

        @Override
        public int getCount() {
            return _itemsFiltered.size();
        }

        @Override
        public OptionsList.Item getItem(int position) {
            return _itemsFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the filtered list, so they change when the filter changes.
            return position;
        }

        public static class ViewHolder {
            public TextView TextView;
            public CheckBox CheckBoxView;
        }

        public static class ViewHolderSimple {
            public TextView TextView;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the main thread,
         * so the shown list is swapped only on the main thread.
         */
        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Both sides are lower-cased with the default locale. An empty query is contained
                // in every description and brings back the full list. For example, "RO" becomes
                // "ro" and matches "Rojo" and "Carro".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Each search starts from the unfiltered list, so a shorter query widens the
                // results again.
                final List<OptionsList.Item> list = _itemsOriginal;

                int count = list.size();
                final ArrayList<OptionsList.Item> nlist = new ArrayList<>(count);

                OptionsList.Item item;

                for (int i = 0; i < count; i++) {
                    item = list.get(i);
                    if (item.getDescription().toLowerCase().contains(filterString)) {
                        nlist.add(item);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new list holds the same item objects as _itemsOriginal, so checked states
                // survive a change of filter.
                _itemsFiltered = (ArrayList<OptionsList.Item>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
