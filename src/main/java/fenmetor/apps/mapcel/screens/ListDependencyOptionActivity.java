/*
 * Shows a list of dependency options and returns the user's pick to the activity that started it.
 * The caller may pass a list of options in the "OPTIONS" extra. This activity appends sentinel
 * entries to that list: Id -2 for a new capture and Id -1 for previous or closed captures.
 * ListAdapter renders each entry, and a tap sends the choice back through HandleMenuItemClick. The
 * result code tells the caller which kind of entry was chosen.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.DependencyRules;

public class ListDependencyOptionActivity extends AppCompatActivity {

    /**
     * Holds the same list the adapter renders, so a click position indexes directly into it.
     * Sentinels are identified by Id -1 and -2 rather than by their text.
     */
    private ArrayList<DependencyRules.OpeningResult.Option> _items;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listdependencyoption);

        // The received list is extended in place, so any options from the caller keep their
        // positions and the sentinels come after them.
        _items = (ArrayList<DependencyRules.OpeningResult.Option>)getIntent().getSerializableExtra("OPTIONS");

        // Without options from the caller, offer a new capture as well as the previous ones
    if (_items == null) {
        // With no extra, the list holds only the two sentinels, so both positions 0 and 1 lead to
        // SELECTED_TYPE results.
        _items = new ArrayList<DependencyRules.OpeningResult.Option>();
        DependencyRules.OpeningResult.Option tmp;
        tmp = new DependencyRules.OpeningResult.Option();
        tmp.Id = -2;
        tmp.FldRelation = "NUEVA CAPTURA";
        tmp.DateTime = 0;
        tmp.FormId = 0;
        _items.add(tmp);

        tmp = new DependencyRules.OpeningResult.Option();
        tmp.Id = -1;
        tmp.FldRelation = "ANTERIORES / CERRADAS";
        tmp.DateTime = 0;
        tmp.FormId = 0;
        _items.add(tmp);
    }
    else {
        // When the caller supplies options, only the "previous / closed" sentinel is added, so no
        // new-capture entry is offered.
        DependencyRules.OpeningResult.Option tmp;
        tmp = new DependencyRules.OpeningResult.Option();
        tmp.Id = -1;
        tmp.FldRelation = "ANTERIORES / CERRADAS";
        tmp.DateTime = 0;
        tmp.FormId = 0;

        _items.add(tmp);
    }

        ListAdapter adapter = new ListAdapter(this, _items);

        ListView listView = (ListView)findViewById(R.id.listdependencyoption_optionlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                HandleMenuItemClick(position);
            }
        });

        //---------------------------------ACTION BAR-------------------------------------------------------------------------------

        setTitle(" Dependencias");
        getSupportActionBar().setLogo(R.drawable.ic_view_list_24dp);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Maps the tapped row to a SELECTED_TYPE result. Id -2 returns 2, Id -1 returns 1, and any
     * other Id returns 0 together with the row's FldRelation as SELECTED_CODE.
     */
    private void HandleMenuItemClick(int position) {
        DependencyRules.OpeningResult.Option item = _items.get(position);

        if (item.Id == -1 || item.Id == -2) {
            if (item.Id == -2) {
                // New capture
                Intent intent = getIntent();
                intent.putExtra("SELECTED_TYPE", 2);
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                // Previous / closed captures
                Intent intent = getIntent();
                intent.putExtra("SELECTED_TYPE", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else {
            // Option received from the caller
            Intent intent = getIntent();
            intent.putExtra("SELECTED_TYPE", 0);
            intent.putExtra("SELECTED_CODE", item.FldRelation);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fills each row with the option's relation text and a second line. That line is a formatted
     * timestamp or, for sentinels, a fixed caption.
     */
    public static class ListAdapter extends ArrayAdapter<DependencyRules.OpeningResult.Option> {
        private final Activity _context;
        /**
         * This is the same list object passed in, so rows always reflect the activity's _items.
         */
        public final ArrayList<DependencyRules.OpeningResult.Option> _items;

        public ListAdapter(Activity context, ArrayList<DependencyRules.OpeningResult.Option> items) {
            super(context, R.layout.listdependencyoption_item, items);
            _context = context;
            _items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row is reused without inflating a new one, which is why both TextViews
            // are overwritten on every call.
            if (rowView == null)
                rowView = _context.getLayoutInflater().inflate(R.layout.listdependencyoption_item, null);

            DependencyRules.OpeningResult.Option item = _items.get(position);
            if (item != null) {
                TextView codigo = (TextView)rowView.findViewById(R.id.listdependencyoption_item_relation);
                TextView fecha = (TextView)rowView.findViewById(R.id.listdependencyoption_item_date);
                codigo.setText(item.FldRelation);
                // DateTime is taken as epoch milliseconds, and 0 means no date. The sentinels set
                // it to 0, so Id -1 shows "Formas capturadas anteriormente" instead of a date.
                if (item.DateTime != 0)
                    fecha.setText((new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss")).format(item.DateTime));
                else {
                    if (item.Id == -1)
                        fecha.setText("Formas capturadas anteriormente");
                    else if (item.Id == -2)
                        fecha.setText("Capturar una nueva forma");
                }
            }
            return rowView;
        }
    }
}
