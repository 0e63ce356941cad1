/*
 * Shows a list of strings, one per simple_spinner_item row, writing each string into that row's
 * editText view.
 */
package fenmetor.apps.mapcel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;

public class SimpleListAdapter extends ArrayAdapter<String> {

    private final Context _context;
    private final ArrayList<String> _items;

    public SimpleListAdapter(Context context, ArrayList<String> items)
    {
        super(context, R.layout.simple_spinner_item, items);
        _context = context;
        // This is the same list passed to the superclass, so the positions in getView match the
        // adapter's items.
        _items = items;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        View rowView= view;
        if (rowView == null) {
            LayoutInflater inflater= LayoutInflater.from(_context);
            rowView= inflater.inflate(R.layout.simple_spinner_item, null);
        }
        String item = _items.get(position);
        if (item != null)
        {
            TextView textView = rowView.findViewById(R.id.editText);
            if (textView != null) {
                textView.setText(item);
            }
        }
        return rowView;
    }
}
