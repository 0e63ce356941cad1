/*
 * Renders MenuListItem entries as rows of the menu_item layout, drawing each item's image resource
 * to the left of its name in lblText. Each item also stores an int activity value; the nested
 * Activities class defines such codes and skips 2.
 */
package fenmetor.apps.mapcel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;

public class MenuListAdapter extends ArrayAdapter<MenuListAdapter.MenuListItem> {

    /**
     * Kept so getView can inflate rows and load drawables through this activity's resources.
     */
    private final Activity _context;
    /**
     * This is the same list given to the superclass, so positions in getView line up with the
     * adapter's items.
     */
    private final ArrayList<MenuListItem> _items;

    public static class Activities
    {
        public static final int BUILDING = 0;
        public static final int RESEND_DATA = 1;
        public static final int INITIATE_DAY = 3;
        public static final int INITIATE_STREET = 4;
        public static final int CHANGE_ACTIVITY = 5;
        public static final int MEDIUM_STATE = 6;
        public static final int LIST_APPOINTMENTS = 7;
        public static final int DETAIL_APPOINTMENT = 8;
        public static final int MAPCEL_ADDON1 = 9;
        public static final int PATCH_ENDING_EVENTS = 10;
        public static final int CAMBACEO_STATE = 11;
        public static final int LIST_PRECAPTURE = 12;
        public static final int UPDATE_SOFTWARE = 13;
    }

    public MenuListAdapter(Activity context, ArrayList<MenuListItem> items)
    {
        super(context, R.layout.menu_item, items);
        _context = context;
        _items = items;
    }

    /**
     * Mutable holder of a display name, a drawable resource id and an int activity code.
     */
    public static class MenuListItem
    {
        private String _name;
        private int _image;
        private int _activity;

        public MenuListItem(String name, int image, int activity)
        {
            _name = name;
            _image = image;
            _activity = activity;
        }

        public String getName()
        {
            return _name;
        }

        public void setName(String name)
        {
            this._name = name;
        }

        public int getImage() {
            return _image;
        }

        public void setImage(int image) {
            this._image = image;
        }

        public int getActivity() {
            return _activity;
        }

        public void setActivity(int activity) {
            this._activity = activity;
        }
    }

    /**
     * Reuses the recycled view when one is given and otherwise inflates menu_item. A null item or
     * a missing lblText leaves the row untouched, so a recycled row keeps its previous content.
     * The image must be a valid drawable id, or getDrawable throws.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView= view;
        if (rowView == null) {
            LayoutInflater inflater= _context.getLayoutInflater();
            rowView= inflater.inflate(R.layout.menu_item, null);
        }
        MenuListItem item = _items.get(position);
        if (item != null)
        {
            TextView textView = rowView.findViewById(R.id.lblText);
            if (textView != null)
            {
                textView.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(item.getImage()), null, null, null);
                textView.setText(item.getName());
            }
        }
        return rowView;
    };
}
