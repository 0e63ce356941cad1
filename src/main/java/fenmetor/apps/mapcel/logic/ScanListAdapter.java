/*
 * Shows a list of scanned codes in a RecyclerView, keeping the full list, a filtered view of it,
 * and a code-to-position map for each. Filtering rebuilds the visible list on a background thread
 * from a snapshot of the full list. It keeps items by scan state, by type and by a
 * case-insensitive code match, then swaps the result in and refreshes the filtered map. add,
 * remove and sort change the full list and must regenerate the maps afterwards, because add and
 * remove find items through those maps; feedback to the user appears as coloured Snackbars.
 */
package fenmetor.apps.mapcel.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.ScanList;

public class ScanListAdapter extends RecyclerView.Adapter implements Filterable {

    // region Factory

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // region Properties

        private final TextView _lblCode;
        private final ImageView _icon;

        // endregion

        // region Constructor

        public ViewHolder(View view) {

            super(view);

            // Looks up the label and the icon once per inflated row, so binding does not search
            // the view tree again.
            _lblCode = view.findViewById(R.id.lblCode);
            _icon = view.findViewById(R.id.icon);

        }

        // endregion

        // region Getters

        public TextView getLblCode() {
            return _lblCode;
        }

        public ImageView getIcon() {
            return _icon;
        }

        // endregion

    }

    // endregion

    // region Atributes

    private ArrayList<ScanList.Item> _itemsOriginal;
    /**
     * Adapter positions refer to this list: every RecyclerView call and getItem index into it, not
     * into the full list.
     */
    private ArrayList<ScanList.Item> _itemsFiltered;

    // endregion

    // region Properties

    private final Context _context;
    /**
     * Maps each code to its position in _itemsOriginal; if two items share a code, the later
     * position wins, because regeneration writes entries in list order.
     */
    private HashMap<String,Integer> _indexOriginal;
    private HashMap<String,Integer> _indexFiltered;
    /**
     * performFiltering reads these flags; all three start true, so every item type shows until a
     * setter changes them, while _addUnknown decides whether add appends codes that are not in the
     * list.
     */
    private boolean _addUnknown, _showScanned=true, _showPending=true, _showAdded=true;

    // endregion

    // region Constructor

    public ScanListAdapter(Context context, ArrayList<ScanList.Item> items, boolean addUnknown) {

        _context = context;
        // The caller's list is kept by reference, so add, remove and sort change it too, and
        // getItemsOriginal returns that same list; the filtered list starts as a separate copy
        // holding every item.
        _itemsOriginal = items;
        _itemsFiltered = new ArrayList<>(items);
        _addUnknown = addUnknown;

        // Both maps must exist before add or remove is called, since those methods look codes up
        // in them.
        regenerateIndexOriginal();
        regenerateIndexFiltered();

    }

    // endregion

    // region Events

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The row is inflated with the parent so it gets layout params, but is not attached,
        // because RecyclerView attaches rows itself.
        View view = layoutInflater.inflate(R.layout.item_scan_list_adapter, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ScanList.Item item = _itemsFiltered.get(position);
        ViewHolder vh = (ViewHolder) holder;

        vh.getLblCode().setText(item.getCode());

        // Type 1: added item, otherwise an item from the list
        if (item.getType() == 1) {
            // For added items, a scanned value above zero shows the add icon, and zero shows the
            // plain list icon.
            if (item.getScanned() > 0) {
                vh.getIcon().setImageResource(R.drawable.ic_playlist_add_24_off);
            } else {
                vh.getIcon().setImageResource(R.drawable.ic_playlist_24_off);
            }
        } else {

            // For list items, a captured one (scanned above zero) shows the check icon, and a
            // pending one (zero) the remove icon.
            if (item.getScanned() > 0) {
                vh.getIcon().setImageResource(R.drawable.ic_playlist_add_check_24_off);
            } else {
                vh.getIcon().setImageResource(R.drawable.ic_playlist_remove_24_off);
            }

        }

    }

    @Override
    public int getItemCount() {
        return _itemsFiltered.size();
    }

    @Override
    public Filter getFilter() {

        // performFiltering runs on a background thread while add and remove change the original
        // list on this one, so the filter reads a copy taken here.
        ArrayList<ScanList.Item> itemsOriginal = new ArrayList<>(_itemsOriginal);

        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering; the filtered map is rebuilt
                // before the notify, so later add and remove lookups see the new positions.
                _itemsFiltered = (ArrayList<ScanList.Item>)results.values;
                regenerateIndexFiltered();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                ArrayList<ScanList.Item> items = new ArrayList<>();

                for (int i = 0; i < itemsOriginal.size(); i++) {

                    ScanList.Item item = itemsOriginal.get(i);

                    // Type 0 items pass by scan state: scanned above zero needs _showScanned, and
                    // zero needs _showPending; type 1 items pass on _showAdded alone, whatever
                    // their scan state, and other types never pass. Example: with only
                    // _showPending on, a type 0 item holding a timestamp is dropped. The flags are
                    // read live, not from the snapshot.
                    if ((_showScanned && item.getType() == 0 && item.getScanned() > 0) ||
                            (_showPending && item.getType() == 0 && item.getScanned() == 0) ||
                            (_showAdded && item.getType() == 1)) {

                        // An empty constraint keeps every item that passed the visibility test.
                        if (constraint.length() == 0) {
                            items.add(item);
                        } else {
                            // Code and constraint are both lowercased, so the match ignores case.
                            if (item.getCode().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                items.add(item);
                            }
                        }

                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                return filterResults;

            }

            private ArrayList<ScanList.Item> getFilteredResults(String constraint) {

                ArrayList<ScanList.Item> filteredItems = new ArrayList<>();

                for (ScanList.Item item : itemsOriginal) {
                    if (item.getCode().toLowerCase().contains(constraint)) {
                        filteredItems.add(item);
                    }
                }

                return filteredItems;

            }

        };

    }

    // endregion

    // region Methods

    public ArrayList<ScanList.Item> getItemsOriginal() {
        return _itemsOriginal;
    }

    public void regenerateIndexOriginal() {

        // The map is rebuilt from scratch, so codes that have left the list keep no stale entries.
        _indexOriginal = new HashMap<>();

        for (int i=0; i<_itemsOriginal.size(); i++) {
            _indexOriginal.put(_itemsOriginal.get(i).getCode(), i);
        }

    }

    public void regenerateIndexFiltered() {

        _indexFiltered = new HashMap<>();

        for (int i=0; i<_itemsFiltered.size(); i++) {
            _indexFiltered.put(_itemsFiltered.get(i).getCode(), i);
        }

    }

    public void remove(int position, RecyclerView recyclerView) {

        // The adapter position is turned into a code, and the code into its index in the full
        // list, because the two lists hold the same items at different positions.
        String indexCode = _itemsFiltered.get(position).getCode();
        Integer removeIndex = _indexOriginal.get(indexCode);

        // A code with no entry in the original map leaves both lists untouched.
        if (removeIndex == null) {
            return;
        }

        _itemsFiltered.remove(position);
        // intValue selects remove(int), which removes by index; passing the Integer itself would
        // call remove(Object) and search for an equal element instead.
        _itemsOriginal.remove(removeIndex.intValue());

        // Every later item moved down one place in both lists, so both maps are rebuilt.
        regenerateIndexOriginal();
        regenerateIndexFiltered();

        displaysnack(recyclerView, "Código eliminado.", 1);

    }

    public void add(String code, long timestamp, CharSequence constraint, RecyclerView recyclerView) {

        // A code already in the list is only marked as captured; a code not in the list is added
        // or refused, depending on _addUnknown.
        if (_indexOriginal.containsKey(code)) {

            Integer originalIndex = _indexOriginal.get(code);

            if (originalIndex != null) {

                // A scanned value above zero means the code was captured before, so it is reported
                // as a duplicate and its first timestamp is kept.
                if (_itemsOriginal.get(originalIndex).getScanned() > 0) {

                    displaysnack(recyclerView, "Código duplicado.", 0);

                } else {

                    // The item object is shared with the filtered list, so the row needs only a
                    // notify at its filtered position, and only when that row is visible now.
                    _itemsOriginal.get(originalIndex).setScanned(timestamp);

                    if (_indexFiltered.containsKey(code)) {

                        Integer filteredIndex = _indexFiltered.get(code);

                        if (filteredIndex == null) {
                            return;
                        }

                        notifyItemChanged(filteredIndex);
                        recyclerView.scrollToPosition(filteredIndex);

                    }

                    displaysnack(recyclerView, "Código capturado.", 1);

                }

            }

        } else {

            if (_addUnknown) {

                // Solo agregar
                ScanList.Item newItem = new ScanList.Item();
                newItem.setCode(code);
                newItem.setType(1);
                newItem.setScanned(timestamp);
                // The new item is appended to the end of the full list as type 1, so it shows only
                // while _showAdded is on.
                _itemsOriginal.add(newItem);

                regenerateIndexOriginal();

                // Refiltering runs asynchronously. The listener fires after publishResults has
                // rebuilt _indexFiltered, so the new row's position is known there, while the
                // snackbar below shows at once.
                getFilter().filter(constraint, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {

                        if (_indexFiltered.containsKey(code)) {

                            Integer filteredIndex = _indexFiltered.get(code);

                            if (filteredIndex == null) {
                                return;
                            }

                            recyclerView.scrollToPosition(filteredIndex);

                        }

                    }
                });

                displaysnack(recyclerView, "Nuevo código agregado.", 1);

            } else {

                // Notificar que no existe y no se puede agregar
                displaysnack(recyclerView, "Código desconocido.", 2);

            }

        }

    }

    /**
     * Mode 1 uses success colours, mode 2 error colours, and any other value info colours.
     */
    public void displaysnack(View view, String message, int mode) {

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

        if (mode == 1) {

            snackbar.setBackgroundTint(_context.getResources().getColor(R.color.bgSuccess));
            snackbar.setTextColor(_context.getResources().getColor(R.color.fgSuccess));

        } else if (mode == 2) {

            snackbar.setBackgroundTint(_context.getResources().getColor(R.color.bgError));
            snackbar.setTextColor(_context.getResources().getColor(R.color.fgError));

        } else {

            snackbar.setBackgroundTint(_context.getResources().getColor(R.color.bgInfo));
            snackbar.setTextColor(_context.getResources().getColor(R.color.fgInfo));

        }

        View snackbarview = snackbar.getView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarview.getLayoutParams();
        // setMargins takes pixels: 16 is added to the left, right and bottom margins, so a bottom
        // margin of 0 becomes 16 and the bar sits clear of the screen edges.
        params.setMargins(params.leftMargin + 16,
                params.topMargin,
                params.rightMargin + 16,
                params.bottomMargin + 16);
        snackbarview.setLayoutParams(params);

        snackbar.show();

    }

    public void sort(CharSequence query, int captureOrder) {

        // captureOrder 0 sorts by CodeComparator; any other value sorts by CaptureComparator.
        if (captureOrder == 0) {
            Collections.sort(_itemsOriginal, new ScanList.Item.CodeComparator());
        } else {
            Collections.sort(_itemsOriginal, new ScanList.Item.CaptureComparator());
        }

        // Sorting moved the items, so the original map is rebuilt; refiltering then snapshots the
        // sorted list, so the visible list comes out in the same order.
        regenerateIndexOriginal();
        getFilter().filter(query);

    }

    public ScanList.Item getItem(int index) {
        return _itemsFiltered.get(index);
    }

    public boolean isShowScanned() {
        return _showScanned;
    }

    public void setShowScanned(CharSequence query, boolean value) {
        // Each setter changes one flag and refilters with the current query, so the visible list
        // reflects the change.
        _showScanned = value;
        getFilter().filter(query);
    }

    public boolean isShowPending() {
        return _showPending;
    }

    public void setShowPending(CharSequence query, boolean value) {
        _showPending = value;
        getFilter().filter(query);
    }

    public boolean isShowAdded() {
        return _showAdded;
    }

    public void setShowAdded(CharSequence query, boolean value) {
        _showAdded = value;
        getFilter().filter(query);
    }

    /**
     * Sets all three flags before a single filter pass, where calling the three setters would run
     * three passes.
     */
    public void setInitial(CharSequence query, boolean showScanned, boolean showPending, boolean showAdded) {
        _showScanned = showScanned;
        _showPending = showPending;
        _showAdded = showAdded;
        getFilter().filter(query);
    }

    // endregion

}
