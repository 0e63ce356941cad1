/*
 * Lists the contacts of a single PDI, whose id comes from the "ID" intent extra. The PDI is loaded
 * once in onCreate, and its contact list backs both the adapter and the tap handler. Tapping a row
 * opens ContactDetailActivity and passes that contact object in the "CONTACT" extra. Each row
 * shows the contact's name, its position only when the position is non-empty, and only the first
 * phone.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import fenmetor.apps.mapcel.model.PointOfInterestDS.Contact;
import fenmetor.apps.mapcel.model.PointOfInterestDS.PDI;

public class ListContactsActivity extends AppCompatActivity {

    /**
     * Loaded in onCreate and read again in onContactSelected, so taps index the same contact list
     * the adapter shows.
     */
    private PDI _pdi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contacts);

        // A missing extra yields id 0.
        int id = getIntent().getIntExtra("ID", 0);

        PointOfInterestDS poiDs = new PointOfInterestDS(this); poiDs.open(); _pdi = poiDs.getPDIById(0, id); poiDs.close();

        ListAdapter adapter = new ListAdapter(this, _pdi.getContacts());
        ListView list = (ListView)findViewById(R.id.lvItems); list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onContactSelected(position);
            }
        });

        // Set after loading because the title uses the PDI's code.
        setTitle(" Contactos: " + _pdi.getCode());
        getSupportActionBar().setLogo(R.drawable.ic_person_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void onContactSelected(int position){
        // The contact is passed as an intent extra, so its type must be Serializable or Parcelable
        // for putExtra to accept it.
        Intent contactDetailIntent = new Intent(this, ContactDetailActivity.class); contactDetailIntent.putExtra("CONTACT", _pdi.getContacts().get(position));
        startActivityForResult(contactDetailIntent, 100);
    }

    /**
     * Static nested adapter; it holds the activity only to get a layout inflater for new rows.
     */
    private static class ListAdapter extends BaseAdapter {

        private final Activity _context;
        private ArrayList<Contact> _items;

        public ListAdapter(Activity context, ArrayList<Contact> items) {
            _context = context;
            _items = items;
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
            // Uses the contact's own id as the row id instead of the position.
            return _items.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view==null){
                LayoutInflater inflater = _context.getLayoutInflater();
                view = inflater.inflate(R.layout.item_list_contacts, null);
            }

            Contact currentItem = _items.get(position);

            TextView lblName = (TextView)view.findViewById(R.id.lblName);
            TextView lblPuesto = (TextView)view.findViewById(R.id.lblPuesto);
            TextView lblNumber = (TextView)view.findViewById(R.id.lblNumber);

            lblName.setText(currentItem.getName());

            // An empty position hides the label with GONE so the row closes up; the text is also
            // cleared because row views are recycled.
            if (currentItem.getPosition().length() > 0) {
                lblPuesto.setText(currentItem.getPosition());
                lblPuesto.setVisibility(View.VISIBLE);
            }
            else{
                lblPuesto.setText("");
                lblPuesto.setVisibility(View.GONE);
            }

            // Only the first phone is shown, as type then number, for example type "Casa" with
            // number "555" gives "Casa: 555"; with no phones the label is hidden.
            if (currentItem.getPhones().size() > 0) {
                lblNumber.setText(currentItem.getPhones().get(0).getType() + ": " + currentItem.getPhones().get(0).getNumber());
                lblNumber.setVisibility(View.VISIBLE);
            }
            else{
                lblNumber.setText("");
                lblNumber.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
