/*
 * Lists every category the PDI belongs to and toggles its processed flag for one category per tap.
 * onCreate loads the PDI from the "ID" extra with category 0, along with its categories.
 * handleItemSelected writes the flipped flag for the tapped category, fetches the categories again
 * and refills the adapter's list in place. PDIDetailActivity reloads the PDI when this screen
 * closes.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDS;

public class PDIProcessedActivity extends AppCompatActivity {

    private PointOfInterestDS.PDI _pdi;
    private ListAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdiprocessed);

        int pdiId = getIntent().getIntExtra("ID", 0);
        PointOfInterestDS dataSource = new PointOfInterestDS(this);
        dataSource.open();
        _pdi = dataSource.getPDIById(0, pdiId);
        ArrayList<PointOfInterestDS.Category> categories = dataSource.getCategoriesForPdi(_pdi.getId());
        dataSource.close();

        setTitle(" Categorías PDI: " + _pdi.getCode());
        getSupportActionBar().setLogo(R.mipmap.contacts_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        _adapter = new ListAdapter(this, _pdi.getId(), categories);
        ListView lv = findViewById(R.id.lvItems);
        lv.setAdapter(_adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                handleItemSelected(index);
            }
        });
    }

    public void handleItemSelected(int index) {
        // The index matches the adapter's list because the list view draws its rows from that same
        // list.
        PointOfInterestDS.Category category = _adapter.getItems().get(index);
        PointOfInterestDS dataSource = new PointOfInterestDS(this);
        dataSource.open();
        // The current value is read from the category object rather than from the PDI, because the
        // flag is kept per category.
        dataSource.setProcessed(category.getId(), _pdi.getId(), !category.isPdiProcessed(_pdi.getId()));
        ArrayList<PointOfInterestDS.Category> categories = dataSource.getCategoriesForPdi(_pdi.getId());
        dataSource.close();

        // The adapter holds this list by reference, so it is emptied and refilled rather than
        // replaced, and then redrawn.
        _adapter.getItems().clear();
        _adapter.getItems().addAll(categories);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Rows come from the list passed in, and _pdiId picks which PDI's flag each row's icon shows.
     */
    public static class ListAdapter extends BaseAdapter {

        private ArrayList<PointOfInterestDS.Category> _items;
        private int _pdiId;
        private final Activity _context;

        public ListAdapter(Activity context, int pdiId, ArrayList<PointOfInterestDS.Category> items) {
            _context = context;
            _pdiId = pdiId;
            _items = items;
        }

        public ArrayList<PointOfInterestDS.Category> getItems() {
            return _items;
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
            // Uses the category id as the row id.
            return _items.get(position).getId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates a row only when there is no view to reuse; every field is set below, so a
            // reused row shows no stale values.
            if (view == null) {
                LayoutInflater inflater = _context.getLayoutInflater();
                view = inflater.inflate(R.layout.item_pdiprocessed, null);
            }

            PointOfInterestDS.Category category = _items.get(position);

            TextView lblText1 = (TextView) view.findViewById(R.id.text1);
            TextView lblText2 = (TextView) view.findViewById(R.id.text2);
            lblText1.setText(category.getName());
            // A category with id 0 gets an empty second line; the others show processed count over
            // PDI count, e.g. "Visitados: 3/10".
            if (category.getId() != 0)
                lblText2.setText("Visitados: " + category.getTotalProcessed() + "/" + category.getPdis().size());
            else
                lblText2.setText("");

            ImageView imgView = (ImageView) view.findViewById(R.id.imgProcessed);
            imgView.setImageResource(category.isPdiProcessed(_pdiId) ? R.drawable.ic_check_24_on : R.drawable.ic_close_24_off);

            return view;
        }
    }
}
