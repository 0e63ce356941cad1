/*
 * Lists rejection status entries built from two JSON strings in default preferences (RECH_SKUS and
 * RECH_RECHAZADOS) and lets the user narrow them with a search box. Tapping an entry opens
 * RechazadosSkuActivity with the entry's code as "MOTIVO". On RESULT_OK the entries are rebuilt
 * from preferences, the current query is applied again and new totals are pushed to the host
 * activity. The adapter keeps the full list and a filtered list; rows, lookups and counts all read
 * the filtered one.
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

import java.util.ArrayList;
import java.util.Locale;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.RechazadosManager;

public class RechazadosMainFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int ACTIVITY_SELECT_SKU = 1000;

    private String mParam1;
    private String mParam2;
    private ListView _list;
    private ListAdapter _adapter;
    private SearchView _searchView;

    public RechazadosMainFragment() {
    }

    /**
     * The arguments go into a Bundle so they survive the fragment being recreated; onCreate reads
     * them back.
     */
    public static RechazadosMainFragment newInstance(String param1, String param2) {
        RechazadosMainFragment fragment = new RechazadosMainFragment();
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
        View view = inflater.inflate(R.layout.fragment_rechazados, container, false);

        // Missing keys read as empty strings, and RechazadosManager parses whatever it receives.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String jsonSkus = settings.getString("RECH_SKUS", "");
        String jsonRechazados = settings.getString("RECH_RECHAZADOS", "");
        RechazadosManager rechazosMgr = new RechazadosManager(jsonSkus, jsonRechazados);

        _adapter = new ListAdapter(getContext(), rechazosMgr.getEstatusEntries(), this);
        _list = (ListView) view.findViewById(R.id.list);
        _list.setAdapter(_adapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleEstatusSelected(position);
            }
        });

        _searchView = (SearchView)view.findViewById(R.id.svSearch);
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change filters again from the full list; returning false leaves the default
                // query handling in place.
                _adapter.getFilter().filter(s);
                return false;
            }
        });

        return view;
    }

    /**
     * Rebuilds from preferences with a fresh adapter, whose filtered list is the full list, so
     * every entry shows until the search text next changes. It needs onCreateView to have run,
     * since that sets _list.
     */
    public void updateData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String jsonSkus = settings.getString("RECH_SKUS", "");
        String jsonRechazados = settings.getString("RECH_RECHAZADOS", "");
        RechazadosManager rechazosMgr = new RechazadosManager(jsonSkus, jsonRechazados);

        _adapter = new ListAdapter(getContext(), rechazosMgr.getEstatusEntries(), this);
        _list.setAdapter(_adapter);
    }

    private void handleEstatusSelected(int index) {
        // Looks the entry up in the filtered list, which is the list the view shows, so the
        // position matches the tapped row.
        RechazadosManager.EstatusEntry entry = _adapter.getItem(index);
        Log.d("TEST", entry.getCode());

        Intent intent = new Intent(getContext(), RechazadosSkuActivity.class);
        intent.putExtra("MOTIVO", entry.getCode());
        startActivityForResult(intent, ACTIVITY_SELECT_SKU);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled returns leave the list as it is. The totals update below casts the host, so
        // this fragment must live inside a ReturnSkuActivity.
        if (requestCode == ACTIVITY_SELECT_SKU && resultCode == Activity.RESULT_OK) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            String jsonSkus = settings.getString("RECH_SKUS", "");
            String jsonRechazados = settings.getString("RECH_RECHAZADOS", "");
            RechazadosManager rechazosMgr = new RechazadosManager(jsonSkus, jsonRechazados);

            // Refills the full list in place. Until a filter has run, the filtered list is the
            // same object, so the change shows at once; otherwise the filter call below rebuilds
            // the filtered list from the new entries.
            _adapter.getItemsOriginal().clear();
            _adapter.getItemsOriginal().addAll(rechazosMgr.getEstatusEntries());
            _adapter.notifyDataSetChanged();
            // Filtering runs off the UI thread, so the rows can show the old filtered list until
            // publishResults swaps in the new one.
            _adapter.getFilter().filter(_searchView.getQuery());

            ((ReturnSkuActivity) getActivity()).updateTotals(rechazosMgr.getTotal(), rechazosMgr.getTotalRechazados(), rechazosMgr.getMontoOriginalTaxed(), rechazosMgr.getMontoActualTaxed(), 1);
        }
    }

    public static class ListAdapter extends BaseAdapter implements Filterable {
        private ArrayList<RechazadosManager.EstatusEntry> _itemsOriginal;
        private ArrayList<RechazadosManager.EstatusEntry> _itemsFiltered;
        private Context _context;
        private RechazadosMainFragment _parent;
        private ItemFilter _itemFilter;

        /**
         * Both lists start as the same object; the first filter run replaces _itemsFiltered with a
         * new list, and from then on they are separate.
         */
        public ListAdapter(Context context, ArrayList<RechazadosManager.EstatusEntry> items, RechazadosMainFragment parent) {
            _context = context;
            _itemsOriginal = items;
            _parent = parent;
            _itemsFiltered = items;
            _itemFilter = new ItemFilter();
        }

        @Override
        public int getCount() {
            return _itemsFiltered.size();
        }

        public RechazadosManager.EstatusEntry getItem(int i) {
            return _itemsFiltered.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the entry's own index rather than its position, so a row keeps its id
            // when filtering moves it.
            return _itemsFiltered.get(i).getIndex();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_rechazo_estatus, null);
            }

            RechazadosManager.EstatusEntry entry = _itemsFiltered.get(i);

            TextView lblTotal = view.findViewById(R.id.lblTotal);
            TextView lblCode = view.findViewById(R.id.lblCode);
            TextView lblEstatus = view.findViewById(R.id.lblEstatus);
            TextView lblSKUs = view.findViewById(R.id.lblSkus);

            lblTotal.setText(String.format(Locale.US, "%d", entry.getTotal()));
            lblCode.setText(entry.getCode());
            lblEstatus.setText(entry.getText());
            lblSKUs.setText(entry.getSkus() > 0 ? String.format(Locale.US, "%d SKU", entry.getSkus()) : "");

            // A total of 0 hides the count but keeps its space (INVISIBLE) and removes the SKU
            // label (GONE). Total 4 with 2 SKUs shows "4" and "2 SKU"; total 4 with 0 SKUs shows
            // "4" and an empty SKU label.
            lblTotal.setVisibility(entry.getTotal() > 0 ? View.VISIBLE : View.INVISIBLE);
            lblSKUs.setVisibility(entry.getTotal() > 0 ? View.VISIBLE : View.GONE);

            return view;
        }

        @Override
        public Filter getFilter() {
            return _itemFilter;
        }

        public ArrayList<RechazadosManager.EstatusEntry> getItemsOriginal() {
            return _itemsOriginal;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matches case-insensitively on code or text, as a substring, using the default
                // locale. An empty query matches every entry, so clearing the search brings back
                // the full list.
                String filterString = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();
                ArrayList<RechazadosManager.EstatusEntry> list = _itemsOriginal;

                // Builds a new list on each run, so filtering never changes the full list.
                int count = list.size();
                final ArrayList<RechazadosManager.EstatusEntry> nlist = new ArrayList<>(count);

                RechazadosManager.EstatusEntry item;

                for (int i=0; i<count; i++) {
                    item = list.get(i);
                    if (item.getCode().toLowerCase().contains(filterString) || item.getText().toLowerCase().contains(filterString))
                        nlist.add(item);
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering, swapping in the new list and
                // redrawing.
                _itemsFiltered = (ArrayList<RechazadosManager.EstatusEntry>)filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
