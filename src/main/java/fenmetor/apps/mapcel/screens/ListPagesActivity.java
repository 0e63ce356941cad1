/*
 * Shows one row per page, labelled "Página 1" up to the count in TOTAL_PAGES, and returns the
 * tapped row's zero-based index as SELECTED_PAGE with RESULT_OK. If TOTAL_PAGES is missing it
 * counts as zero and the list stays empty.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;

public class ListPagesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listpages);

        Intent intent = getIntent();

        int totalPages = intent.getIntExtra("TOTAL_PAGES", 0);

        ArrayList<String> items = new ArrayList<>();

        for(int i=0; i< totalPages; i++) {
            // Labels count from one while the returned index counts from zero: with TOTAL_PAGES 3,
            // tapping "Página 2" returns 1.
            items.add("P\u00e1gina " + (i+1));
        }

        ListAdapter optionsAdapter = new ListAdapter(this, items);

        ListView listView = (ListView)findViewById(R.id.listpages_optionlist);

        listView.setAdapter(optionsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                SelectPage(position);
            }
        });

        ActionBar actionBar = getSupportActionBar();

        setTitle(" P\u00e1ginas");
        actionBar.setLogo(R.drawable.ic_view_list_24dp);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void SelectPage(int position) {

        // The launching intent is reused as the result, so TOTAL_PAGES comes back along with
        // SELECTED_PAGE.
        Intent intent = getIntent();

        intent.putExtra("SELECTED_PAGE", position);

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Inflates a listpages_item row only when no recycled view is passed in, then writes the label
     * into it.
     */
    public static class ListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        private final ArrayList<String> _items;

        public ListAdapter(Activity context, ArrayList<String> items) {
            super(context, R.layout.listpages_item, items);

            this.context=context;
            this._items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;

            if(rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();

                rowView = inflater.inflate(R.layout.listpages_item, null);
            }

            String name = _items.get(position);

            // The labels built in onCreate are never null, so with them the text is always set.
            if (null != name) {
                TextView nameTxt = (TextView) rowView.findViewById(R.id.listpageslayout_label);
                nameTxt.setText(name);
            }

            return rowView;
        }
    }
}
