/*
 * Shows the relations previously sent for one form, 100 records per page, and returns the tapped
 * one to the caller. onCreate reads the form id and counts that form's records once to fix the
 * page count. Paginate then loads a page from DataSentDS and rebuilds the adapter and the prev,
 * current and next labels. _currentPage and _totalPages are shared between Paginate and the click
 * handlers that keep navigation in range. Tapping the current-page label opens ListPagesActivity,
 * and the page chosen there comes back through onActivityResult.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import fenmetor.apps.mapcel.model.DataSentDS;

public class ListPrevRelationsByForm extends AppCompatActivity {
    /**
     * Binds each DataSent record to a row showing its relation code with a form icon, its date,
     * and icons for its sent and closed states.
     */
    public static class ListAdapter extends ArrayAdapter<DataSentDS.DataSent> {
        private final Activity _context;
        public final ArrayList<DataSentDS.DataSent> _items;
        public ListAdapter(Activity context, ArrayList<DataSentDS.DataSent> items) {
            super(context, R.layout.listprevrelationsbyform_item, items);
            _context = context;
            _items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list offers no recycled view; a reused row keeps its
            // views and only gets new values below.
            if (convertView == null) {
                convertView = _context.getLayoutInflater().inflate(R.layout.listprevrelationsbyform_item, null);
            }
            DataSentDS.DataSent item = _items.get(position);
            if (item != null) {
                TextView relationTextView = convertView.findViewById(R.id.listdatasentlayout_title);
                TextView dateTextView = convertView.findViewById(R.id.listdatasentlayout_date);
                TextView sentTextView = convertView.findViewById(R.id.listdatasentlayout_sent);
                TextView closedTextView = convertView.findViewById(R.id.listdatasentlayout_closed);

                String relation = item.getFldRelation();

                // setCompoundDrawables draws a drawable only within its own bounds, so this icon
                // is sized to 20 by 20 pixels first; the sent and closed icons below use their
                // intrinsic size instead.
                Drawable drawable = getContext().getResources().getDrawable(R.mipmap.form_big);
                relationTextView.setText(relation);
                int size = 20;
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                }
                relationTextView.setCompoundDrawables(drawable, null, null, null);

                // Quoted slashes, space and colons are literal, so a date prints as year/month/day
                // followed by 24-hour hours:minutes:seconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss");
                dateTextView.setText(dateFormat.format(item.getDate()));

                // A missing sent state shows the sent icon, while a missing closed state below
                // shows the not-closed icon.
                Drawable sentDrawable = item.getSent() != null ?
                        (item.getSent() == Boolean.TRUE ? getContext().getResources().getDrawable(R.mipmap.sent_big) : getContext().getResources().getDrawable(R.mipmap.sent_no_big))
                        : getContext().getResources().getDrawable(R.mipmap.sent_big);
                sentTextView.setCompoundDrawablesWithIntrinsicBounds(sentDrawable, null, null, null);

                Drawable closedDrawable = item.getClosed() != null ?
                        (item.getClosed() == Boolean.TRUE ? getContext().getResources().getDrawable(R.mipmap.closed_big) : getContext().getResources().getDrawable(R.mipmap.closed_no_big))
                        : getContext().getResources().getDrawable(R.mipmap.closed_no_big);
                closedTextView.setCompoundDrawablesWithIntrinsicBounds(closedDrawable, null, null, null);
            }
            return convertView;
        }
    }
    /**
     * Replaced by each Paginate call; HandleMenuItemClick reads the tapped record from its list,
     * so positions refer to the page on screen.
     */
    private ListAdapter _listAdapter;
    private final int _pageSize = 100;
    private int _currentPage = 0;
    private int _totalPages = 0;
    private int _formId;
    /**
     * Request code that tags the ListPagesActivity launch so onActivityResult can recognise its
     * reply.
     */
    private final int ACTIVITY_LIST_PAGES = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listprevrelationsbyform);

        Intent inputIntent = getIntent();
        // A missing FORM_ID extra falls back to form 0.
        _formId= inputIntent.getIntExtra("FORM_ID",0);
        String formName= inputIntent.getStringExtra("FORM_NAME");

        DataSentDS dataSent = new DataSentDS(ListPrevRelationsByForm.this);
        dataSent.Open();
        // The page count is fixed once here. For example, 250 records give ceil(250 / 100.0) = 3
        // pages. No records give 0 pages, and page 0 still shows with the next arrow off.
        _totalPages = (int) Math.ceil(dataSent.GetTotalRelationsByForm(_formId) / (double) _pageSize);
        dataSent.Close();

        // Loads the first page before the list listener is attached; the adapter is replaced on
        // each page change while the listener stays.
        Paginate(0);

        ListView listView = findViewById(R.id.listdatasent_optionlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HandleMenuItemClick(position);
            }
        });
        TextView prev = (TextView) findViewById(R.id.listdatasent_prev);
        TextView current = (TextView) findViewById(R.id.listdatasent_current);
        TextView next = (TextView) findViewById(R.id.listdatasent_next);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation stays within 0 to _totalPages - 1; at either end the tap does
                // nothing.
                if (_currentPage > 0)
                    Paginate(_currentPage - 1);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_currentPage < _totalPages - 1)
                    Paginate(_currentPage + 1);
            }
        });

        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenPagesList();
            }
        });

        setTitle(" "+formName);

        getSupportActionBar().setLogo(R.mipmap.history);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Returns the tapped relation code on the launching intent. OVERRIDE_CLOSURE is 1 only when
     * the record's closed flag is true, and 2 when it is false or null.
     */
    private void HandleMenuItemClick(int position) {
        Intent retIntent = getIntent();
        retIntent.putExtra("SELECTED_CODE", _listAdapter._items.get(position).getFldRelation());
        retIntent.putExtra("OVERRIDE_CLOSURE", Boolean.TRUE.equals(_listAdapter._items.get(position).getClosed()) ? 1 : 2);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_LIST_PAGES && resultCode == RESULT_OK) {
            // A reply without SELECTED_PAGE loads page 0.
            int pageNumber = data.getIntExtra("SELECTED_PAGE", 0);
            Paginate(pageNumber);
        }
    }
    private void OpenPagesList() {
        Intent intent = new Intent(this, ListPagesActivity.class);
        intent.putExtra("TOTAL_PAGES", _totalPages);
        startActivityForResult(intent, ACTIVITY_LIST_PAGES);
    }

    /**
     * Labels are 1-based while pageNumber is 0-based. For pageNumber 2 with 5 pages, prev reads
     * Pag. 2, current reads Pag. 3 and next reads Pag. 4. On the first or last page the
     * neighbouring label is blanked and its arrow switches to the off icon.
     */
    private void Paginate(int pageNumber) {
        _currentPage = pageNumber;
        TextView prev = (TextView) findViewById(R.id.listdatasent_prev);
        TextView current = (TextView) findViewById(R.id.listdatasent_current);
        TextView next = (TextView) findViewById(R.id.listdatasent_next);
        Drawable drawablePrev;
        Drawable drawableNext;

        if (pageNumber > 0) {
            prev.setText("Pag. " + pageNumber);
            drawablePrev = getResources().getDrawable(R.mipmap.prev_on_big);
        } else {
            prev.setText("");
            drawablePrev = getResources().getDrawable(R.mipmap.prev_of_big);
        }
        prev.setCompoundDrawablesWithIntrinsicBounds(drawablePrev, null, null, null);

        current.setText("Pag. " + (pageNumber + 1));

        if (pageNumber < _totalPages - 1) {
            next.setText("Pag. " + (pageNumber + 2));
            drawableNext = getResources().getDrawable(R.mipmap.next_on_big);
        } else {
            next.setText("");
            drawableNext = getResources().getDrawable(R.mipmap.next_of_big);
        }
        next.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNext, null);

        // Opens the data source only for the page query and closes it before the rows are bound,
        // so the adapter works on the returned list alone.
        ArrayList<DataSentDS.DataSent> dataPage = null;
        DataSentDS dataSent = new DataSentDS(ListPrevRelationsByForm.this);
        dataSent.Open();
        dataPage = dataSent.GetPaginatedRecordsByForm(_formId, pageNumber, _pageSize);
        dataSent.Close();

        _listAdapter = new ListAdapter(this, dataPage);
        ListView listView = findViewById(R.id.listdatasent_optionlist);
        listView.setAdapter(_listAdapter);
    }
}
