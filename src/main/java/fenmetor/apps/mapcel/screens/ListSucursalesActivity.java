/*
 * Lists the branches read from an XML file in the app's internal files directory and returns the
 * tapped one's name to the caller. onCreate calls ReadSucursales, which parses the file with
 * XMLSucursalesHandler and yields null when the file is absent or parsing fails. The resulting
 * list is kept in _items and feeds both the adapter and SelectItem.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLSucursalesHandler;

public class ListSucursalesActivity  extends AppCompatActivity {
    /**
     * Same list object the adapter displays, so a row position indexes it directly in SelectItem.
     */
    private ArrayList<XMLSucursalesHandler.NameValue> _items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listsucursales);
        _items = ReadSucursales();
        // Missing or unreadable file: show an empty list
        if (_items == null) {
            _items = new ArrayList<>();
        }

        ListAdapter listAdapter = new ListAdapter(this, _items);
        ListView listView = findViewById(R.id.listsucursales_optionlist);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectItem(position);
            }
        });
        setTitle(" Sucursales");

        getSupportActionBar().setLogo(R.drawable.ic_view_list_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Puts the selected entry's name, not its value, on the launching intent as SELECTED_CODE
     * before closing with RESULT_OK.
     */
    private void SelectItem(int position) {
        Intent retIntent = getIntent();
        retIntent.putExtra("SELECTED_CODE", _items.get(position).getName());
        setResult(RESULT_OK, retIntent);
        finish();
    }

    private ArrayList<XMLSucursalesHandler.NameValue> ReadSucursales(){
        // Looks for Sucursales.xml directly under the application's internal files directory; when
        // it is absent no parsing is attempted and null is returned.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File dir = cw.getFilesDir();
        File file=new File(dir,"Sucursales.xml");


        if(file.exists()) {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            try {
                // Do not resolve external entities
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                XMLSucursalesHandler xmlSucursalesHandler = new XMLSucursalesHandler();
                // The handler collects entries as SAX events arrive; its list is read only after
                // parse returns without error.
                saxParser.parse(file, xmlSucursalesHandler);
                return xmlSucursalesHandler.getSucursales();
            } catch(Exception ex) {
                Logger.AppendLog("Cannot read Sucursales XML: "+ex.toString());
            }
        }
        return null;
    }

    public static class ListAdapter extends ArrayAdapter<XMLSucursalesHandler.NameValue>
    {
        private final Activity _context;
        private final ArrayList<XMLSucursalesHandler.NameValue> _items;
        public ListAdapter(Activity context, ArrayList<XMLSucursalesHandler.NameValue> items)
        {
            super(context, R.layout.listmultioption_item, items);
            _context = context;
            _items = items;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {

            // Inflates a row only when no recycled view is offered; otherwise the existing label
            // is overwritten.
            if (view == null) {
                view = _context.getLayoutInflater().inflate(R.layout.listsucursales_item, null);
            }

            final XMLSucursalesHandler.NameValue item = _items.get(position);
            if(item != null)
            {
                TextView textView = view.findViewById(R.id.listsucursales_item_label);
                // Each row shows the name and value joined by a dash, so a name 01 with value
                // Centro reads 01 - Centro.
                textView.setText(item.getName()+" - "+item.getValue());
            }
            return view;
        }
    }
}
