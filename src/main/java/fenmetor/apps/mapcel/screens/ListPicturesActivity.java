/*
 * Lists the picture entries from the LIST extra, labelled "Firma: " when TYPE is 1 and "Foto: "
 * otherwise, with every occurrence of the PREFIX text removed from the label. A tap opens
 * ShowPictureActivity on that entry. When the viewer returns RESULT_OK, that entry is dropped and
 * the list is rebuilt, and once the list is empty the screen returns it with RESULT_OK. Pressing
 * back returns the current list with RESULT_CANCELED. The tap handlers, onActivityResult and the
 * saved state all share _pictures and _showingPosition.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;

public class ListPicturesActivity extends AppCompatActivity {

    private ArrayList<String> _pictures;
    private String _prefix;
    /**
     * Index of the entry last opened in the viewer. onActivityResult removes this index, so it
     * must still be right when the result arrives, and that is why it is saved across recreation.
     */
    private int _showingPosition = 0;
    private int _type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listpictures);

        Intent intent = getIntent();

        _pictures = intent.getStringArrayListExtra("LIST");
        _prefix = (String)intent.getSerializableExtra("PREFIX");
        int type = intent.getIntExtra("TYPE", 0);
        _type = type;

        // After a recreation, such as a rotation, the list keeps its removals and the entry the
        // viewer shows.
        if (savedInstanceState != null) {
            _pictures = savedInstanceState.getStringArrayList("LIST");
            _showingPosition = savedInstanceState.getInt("SHOWING_POSITION");
        }

        ArrayList<String> items = new ArrayList<>();

        for(String pic : _pictures) {
            if(type == 1) {
                // String.replace drops every match of the prefix, not only a leading one: with
                // prefix "/fotos/" the path "/fotos/a.jpg" shows as "Foto: a.jpg".
                items.add("Firma: " +  pic.replace(_prefix, ""));
            } else {
                items.add("Foto: " +  pic.replace(_prefix, ""));
            }
        }

        ArrayAdapter optionsAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, items);

        ListView listView = (ListView)findViewById(R.id.listpictures_optionlist);

        listView.setAdapter(optionsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {

                _showingPosition = position;

                ShowPicture(position);
            }
        });

        ActionBar ab = getSupportActionBar();

        setTitle(" Fotograf\u00edas");
        ab.setLogo(R.drawable.ic_photo_library_24dp);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("LIST", _pictures);
        outState.putInt("SHOWING_POSITION", _showingPosition);
    }

    /**
     * Request code that ties the viewer's result back to onActivityResult.
     */
    private final int ACTIVITY_VIEW_PHOTO = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == ACTIVITY_VIEW_PHOTO) {
            if (resultCode == RESULT_OK) {

                // The adapter holds its own list of labels, so after this removal the labels are
                // built again from _pictures and a new adapter is set.
                _pictures.remove(_showingPosition);

                if(_pictures.size() > 0) {
                    ArrayList<String> items = new ArrayList<>();

                    for (String pic : _pictures) {
                        if (_type == 1) {
                            items.add("Firma: " + pic.replace(_prefix, ""));
                        } else {
                            items.add("Foto: " + pic.replace(_prefix, ""));
                        }
                    }

                    ArrayAdapter optionsAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, items);

                    ListView listView = (ListView) findViewById(R.id.listpictures_optionlist);

                    listView.setAdapter(optionsAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                            _showingPosition = position;

                            ShowPicture(position);
                        }
                    });
                } else {
                    // With the last entry gone, the empty list goes back through the launching
                    // intent and the screen closes.
                    Intent outIntent = getIntent();

                    outIntent.putStringArrayListExtra("LIST", _pictures);

                    setResult(RESULT_OK, outIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();

        intent.putStringArrayListExtra("LIST", _pictures);

        // The result has to be set before super.onBackPressed, which finishes the activity; the
        // list it carries includes any removals made so far.
        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    void ShowPicture(int position) {
        Intent intent = new Intent(this, ShowPictureActivity.class);

        intent.putExtra("NAME", _pictures.get(position));

        startActivityForResult(intent, ACTIVITY_VIEW_PHOTO);
    }
}
