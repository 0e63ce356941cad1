/*
 * Shows the rejected SKU entries as a searchable list built from the RECH_SKUS and RECH_RECHAZADOS
 * preference strings, which RechazadosManager turns into SKU entries for ListAdapter. Typing in
 * the search box runs the adapter's ItemFilter, which narrows the visible rows by code or
 * description. Tapping a row opens RechazadosMotivosActivity for that SKU. When that activity
 * returns OK, the list is reloaded in place from preferences, the current query is applied again
 * and the host ReturnSkuActivity's totals are refreshed. The host calls updateData to rebuild the
 * list after other screens change the stored data.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.RechazadosManager;

public class RechazadosSkuSummaryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code that onActivityResult checks to recognise the return from
     * RechazadosMotivosActivity.
     */
    private static final int ACTIVITY_SELECT_MOTIVO = 1000;
    private String mParam1;
    private String mParam2;
    /**
     * Replaced by a new adapter in updateData; onActivityResult keeps the same adapter and refills
     * its original list instead.
     */
    private ListAdapter _adapter;
    private ListView _list;
    private SearchView _searchView;
    public RechazadosSkuSummaryFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RechazadosSkuSummaryFragment.
     */
    public static RechazadosSkuSummaryFragment newInstance(String param1, String param2) {
        RechazadosSkuSummaryFragment fragment = new RechazadosSkuSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rechazados_sku_summary, container, false);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String skusRechazados = sharedPref.getString("RECH_SKUS", "");
        String rechazados = sharedPref.getString("RECH_RECHAZADOS", "");
        RechazadosManager rm = new RechazadosManager(skusRechazados, rechazados);

        // The list from getSkuEntries becomes both the adapter's original list and its visible
        // list, until a filter first publishes results.
        _adapter = new ListAdapter(getContext(), rm.getSkuEntries(), this);
        _list = (ListView)view.findViewById(R.id.list);
        _list.setAdapter(_adapter);
        // The position counts rows of the visible list, so after a search it indexes the filtered
        // rows; handleSkuSelected resolves it through getItem for that reason.
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleSkuSelected(i);
            }
        });

        _searchView = view.findViewById(R.id.svSearch);
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering runs asynchronously, with the matching done off the UI thread and the
                // results published on it. Returning false leaves the SearchView's default
                // handling in place.
                _adapter.getFilter().filter(s);
                return false;
            }
        });

        return view;
    }

    /**
     * Called by ReturnSkuActivity.updateTotals when origin is 1 or 3. It needs onCreateView to
     * have run, because it uses _list. The new adapter starts unfiltered, so every entry is shown
     * even if the search box still holds text, until the query changes.
     */
    public void updateData() {

        Log.d("TEST", "UPDATE DATA!");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String skusRechazados = sharedPref.getString("RECH_SKUS", "");
        String rechazados = sharedPref.getString("RECH_RECHAZADOS", "");
        RechazadosManager rm = new RechazadosManager(skusRechazados, rechazados);

        _adapter = new ListAdapter(getContext(), rm.getSkuEntries(), this);
        _list.setAdapter(_adapter);
    }

    private void handleSkuSelected(int position) {

        // The entry is read from the visible list, so the chosen SKU matches the tapped row even
        // while a search is active.
        RechazadosManager.SkuEntry item = _adapter.getItem(position);
        Log.d("TEST", "SELECTED SKU CODE: " + item.getCode());

        Intent intent = new Intent(getContext(), RechazadosMotivosActivity.class);
        intent.putExtra("SKU", item.getCode());
        // Starting the activity from the fragment sends the result back to this fragment's
        // onActivityResult with the request code.
        startActivityForResult(intent, ACTIVITY_SELECT_MOTIVO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and results other than OK, leave the list and totals untouched.
        if (requestCode == ACTIVITY_SELECT_MOTIVO) {
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                String skusRechazados = sharedPref.getString("RECH_SKUS", "");
                String rechazados = sharedPref.getString("RECH_RECHAZADOS", "");
                RechazadosManager rm = new RechazadosManager(skusRechazados, rechazados);

                // This mutates the list the adapter was built with. Before any filter has run,
                // that list is also the one on screen, so the adapter is told at once.
                _adapter.getItemsOriginal().clear();
                _adapter.getItemsOriginal().addAll(rm.getSkuEntries());
                _adapter.notifyDataSetChanged();
                // Running the current query again rebuilds the visible list from the refilled
                // original list, so a filtered view also shows the new data. The host is then
                // updated with origin 2, which refreshes only the main fragment and not this list.
                _adapter.getFilter().filter(_searchView.getQuery());

                ((ReturnSkuActivity)getActivity()).updateTotals(
                        rm.getTotal(),
                        rm.getTotalRechazados(),
                        rm.getMontoOriginalTaxed(),
                        rm.getMontoActualTaxed(),
                        2);
            }
        }
    }

    //#region LIST ADAPTER
    public static class ListAdapter extends BaseAdapter implements Filterable {

        private ItemFilter _itemFilter;
        private RechazadosSkuSummaryFragment _parent;
        private Context _context;
        /**
         * Holds the list passed to the constructor itself, not a copy. Every filter run scans it,
         * and getItemsOriginal exposes it so the caller can refill it.
         */
        private ArrayList<RechazadosManager.SkuEntry> _itemsOriginal;
        /**
         * Starts as the same list as _itemsOriginal. Each published filter result replaces it with
         * a new list, and getCount, getItem, getItemId and getView all read from it.
         */
        private ArrayList<RechazadosManager.SkuEntry> _itemsFiltered;

        public ListAdapter(Context context, ArrayList<RechazadosManager.SkuEntry> list, RechazadosSkuSummaryFragment parent) {
            _context = context;
            _itemsOriginal = list;
            _parent = parent;
            _itemsFiltered = list;
            _itemFilter = new ItemFilter();
        }

        @Override
        public Filter getFilter() {
            return _itemFilter;
        }

        @Override
        public int getCount() {
            return _itemsFiltered.size();
        }

        @Override
        public RechazadosManager.SkuEntry getItem(int i) {
            return _itemsFiltered.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the entry's own index as the row id, not its position in the visible list.
            return _itemsFiltered.get(i).getIndex();
        }

        @Override
        public View getView(int i, View view, ViewGroup view_group) {

            View view_row = null;

            // Inflates a row only when the list view has no recycled row to reuse.
            if (view == null)
                view_row = ((LayoutInflater)_context.getSystemService(_context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_rechazados_sku_summary, null);
            else
                view_row = view;

            // Formats prices with the default-locale currency format set to MXN, then replaces
            // that currency's symbol with "$". If the symbol were "MX$", "MX$1,234.50" would show
            // as "$1,234.50".
            Currency currency = Currency.getInstance("MXN");
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setMaximumFractionDigits(2);
            format.setCurrency(currency);

            RechazadosManager.SkuEntry item = _itemsFiltered.get(i);
            TextView lbl_rechazo = (TextView)view_row.findViewById(R.id.lblRechazo);
            TextView lbl_Total = (TextView)view_row.findViewById(R.id.lblTotal);
            TextView lbl_code = (TextView)view_row.findViewById(R.id.lblCode);
            TextView lbl_description = (TextView)view_row.findViewById(R.id.lblDesciption);
            TextView lbl_price = (TextView)view_row.findViewById(R.id.lblPrice);
            TextView lbl_motivos = (TextView)view_row.findViewById(R.id.lblMotivos);

            // Shows the count rejected for this SKU, or leaves the field blank when it is zero.
            lbl_rechazo.setText((item.getRechazados() > 0)
                    ? String.format(Locale.US, "%d", item.getRechazados())
                    : "");

            // Shows the units left against the original amount. With original 10, rechazadosOtros
            // 2 and rechazados 3, the text is "5/10".
            lbl_Total.setText(String.format(Locale.US, "%d/%d",
                    item.getOriginal() - item.getRechazadosOtros() - item.getRechazados(),
                    item.getOriginal()));

            lbl_code.setText(item.getCode());
            lbl_description.setText(item.getDescription());
            lbl_price.setText(format.format(item.getPriceTaxed()).replace(currency.getSymbol(), "$"));
            // Pluralises the label: one reason gives "1 Motivo" and three give "3 Motivos".
            lbl_motivos.setText((item.getMotivos().size() > 0)
                    ? String.format(Locale.US, "%d Motivo%s", item.getMotivos().size(), (item.getMotivos().size() == 1) ? "" : "s")
                    : "");

            // Removes the reasons label from the layout when the SKU has none.
            lbl_motivos.setVisibility((item.getMotivos().size() > 0) ? View.VISIBLE : View.GONE);

            return view_row;
        }

        /**
         * Returns the live list rather than a copy, so changes made through it are seen by the
         * next filter run.
         */
        public ArrayList<RechazadosManager.SkuEntry> getItemsOriginal() {
            return _itemsOriginal;
        }

        //region ITEM FILTER
        private class ItemFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query is lowercased, just as the code and description are, so matching
                // ignores case. An empty query matches every entry, because every string contains
                // "".
                String query = charSequence.toString().toLowerCase();
                final FilterResults results = new FilterResults();

                final ArrayList<RechazadosManager.SkuEntry> list = _itemsOriginal;

                final int count = list.size();
                // Sized to the full list, since every entry may match.
                final ArrayList<RechazadosManager.SkuEntry> filtered = new ArrayList<>(count);

                RechazadosManager.SkuEntry item;
                for (int i = 0; i < count; i++) {
                    item = list.get(i);

                    if (item.getCode().toLowerCase().contains(query) || item.getDescription().toLowerCase().contains(query))
                        filtered.add(item);

                }

                results.values = filtered;
                results.count = filtered.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the visible list is replaced; _itemsOriginal stays as it was, so a later,
                // wider query can bring rows back.
                _itemsFiltered = (ArrayList<RechazadosManager.SkuEntry>)filterResults.values;
                notifyDataSetChanged();
            }
        }
        //endregion
    }
    //#endregion
}
