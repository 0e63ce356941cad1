/*
 * Shows the point-of-interest categories from PointOfInterestDS, followed by an extra "Todas las
 * categorías" entry with id 0. Tapping an entry returns its id in the SELECTED extra with
 * RESULT_OK. The same _categories list backs both the adapter and the click handler, so a row
 * position indexes both.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDS;

public class ChangeCategoryActivity extends AppCompatActivity
{
    /**
     * Loaded once in onCreate. The id-0 entry is appended after the loaded categories, so it is
     * always the final row.
     */
    ArrayList<PointOfInterestDS.Category> _categories;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_change_category );

        setTitle(" Categorías PDI");
        getSupportActionBar().setLogo(fenmetor.apps.mapcel.R.mipmap.contacts_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        PointOfInterestDS dataSource = new PointOfInterestDS( this );
        // The data source is opened only for this read and is closed before the list is built.
        dataSource.open();
        _categories = dataSource.getCategories();
        dataSource.close();

        PointOfInterestDS.Category dummy = new PointOfInterestDS.Category();
        dummy.setId( 0 );
        dummy.setName( "Todas las categorías" );
        // Id 0 is the marker the adapter uses to hide the visit count, and it is the id returned
        // when this row is tapped.
        _categories.add( dummy );

        ListAdapter adapter = new ListAdapter( this, _categories );
        final ListView listView = (ListView)findViewById( R.id.lvItems );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                handleItemSelected( position );
            }
        } );
    }

    public static class ListAdapter extends BaseAdapter
    {
        private final Activity _context;
        private ArrayList<PointOfInterestDS.Category> _items;

        public ListAdapter(Activity context, ArrayList<PointOfInterestDS.Category> items) {
            super();
            this._context = context;
            this._items = items;
        }

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the category ids, not positions.
            return _items.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A row is inflated only when no recycled view is offered. A recycled row may have
            // belonged to either kind of entry, so the second line's text and visibility are both
            // set on every call.
            if ( rowView == null )
            {
                rowView = _context.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
            }

            PointOfInterestDS.Category category = _items.get( position );
            TextView text1 = rowView.findViewById(android.R.id.text1);
            TextView text2 = rowView.findViewById(android.R.id.text2);

            text1.setText(category.getName() );
            if (category.getId() != 0) {
                // Shows processed over total points, so 3 processed of 8 gives "Visitados: 3/8".
                // Any category with id 0 shows no count line.
                text2.setText("Visitados: " + category.getTotalProcessed() + "/" + category.getPdis().size());
                text2.setVisibility( View.VISIBLE );
            }
            else {
                text2.setText("");
                text2.setVisibility( View.GONE );
            }

            return rowView;
        }
    }

    public void handleItemSelected( int position )
    {
        Intent intent = getIntent();
        // The caller's own intent is returned with the chosen id added, and the screen closes
        // after a single tap.
        intent.putExtra( "SELECTED", _categories.get(position).getId());
        setResult( RESULT_OK, intent );
        finish();
    }
}
