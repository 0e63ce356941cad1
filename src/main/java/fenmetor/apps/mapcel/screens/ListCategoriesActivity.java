/*
 * Shows the point-of-interest categories read from PointOfInterestDS as a single-choice list. An
 * extra entry with id 0, meaning all categories, is appended at the end of the list. The chosen
 * category id is saved in the default shared preferences under CATPDI_CURRENT_CATEGORY, and
 * onCreate reads that key back to check the matching row. The _selected field holds the same id
 * and decides whether the reset menu item is shown. Resetting asks for confirmation, resets the
 * category in the data source, reloads the categories and refills the existing adapter so the new
 * visited counts appear.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.PointOfInterestDS.Category;

public class ListCategoriesActivity extends AppCompatActivity {

    /**
     * Kept from onCreateOptionsMenu so handleCategorySelected can show or hide the reset item
     * straight away; it stays null until the menu has been created.
     */
    private Menu _menu;
    private ListAdapter _adapter;
    private ArrayList<Category> _categories;
    /**
     * Holds a category id, not a list position; 0 is the appended all-categories entry.
     */
    private int _selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_categories);
        setTitle(" Categorías PDI");
        getSupportActionBar().setLogo(R.mipmap.contacts_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With nothing stored the default of 0 selects the all-categories entry.
        _selected = prefs.getInt("CATPDI_CURRENT_CATEGORY", 0);

        // The data source is opened only for this one read and closed at once.
        PointOfInterestDS poiDs = new PointOfInterestDS(this); poiDs.open(); _categories = poiDs.getCategories(); poiDs.close();
        // Id 0 stands for "all categories"
        Category allCategory = new Category(); allCategory.setId(0); allCategory.setName("Todas las categorías");
        // Added after the loaded categories, so the all-categories row is always the last row and
        // never comes from the data source.
        _categories.add(allCategory);

        _adapter = new ListAdapter(this, _categories);

        ListView list = (ListView)findViewById(R.id.lvCategories);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleCategorySelected(position);
            }
        });

        // Matches rows by id, not by position, because the saved value is an id; if the stored id
        // no longer exists, no row is checked.
        for (int i = 0; i < _categories.size(); i++){
            if (_categories.get(i).getId() == _selected){
                list.setItemChecked(i, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.listcategories, menu);
        _menu = menu; return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Resetting only applies to a single category, so the item is hidden while the
        // all-categories entry (id 0) is selected.
        if (_selected == 0){
            menu.findItem(R.id.mnResetProcessed).setVisible(false);
        }
        else {
            menu.findItem(R.id.mnResetProcessed).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Returns true for every item, so any other menu item is treated as handled without doing
        // anything.
        if (id == R.id.mnResetProcessed){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setMessage("¿Está seguro de que desea marcar como no visitados a todos los PDIs de la categoría actual?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Reiniciar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetCategory();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
        }

        return true;
    }

    /**
     * The position indexes _categories, whose contents always match the adapter's list, because
     * resetCategory refills the adapter with the same reloaded categories.
     */
    private void handleCategorySelected(int position) {
        Category category = _categories.get(position);
        _selected = category.getId();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes synchronously, so the new choice is stored before the menu is updated.
        SharedPreferences.Editor editor = prefs.edit(); editor.putInt("CATPDI_CURRENT_CATEGORY", category.getId()); editor.commit();

        // Changes the live menu directly so the item appears or disappears at once, rather than
        // waiting for onPrepareOptionsMenu to run again.
        if (_selected == 0){
            _menu.findItem(R.id.mnResetProcessed).setVisible(false);
        }
        else {
            _menu.findItem(R.id.mnResetProcessed).setVisible(true);
        }
    }

    private void resetCategory(){

        // Guards against resetting the all-categories entry, which has no rows of its own.
        if (_selected != 0){
            PointOfInterestDS poiDs = new PointOfInterestDS(this);
            poiDs.open();
            poiDs.resetCategory(_selected);
            // Reloads the categories so each row's visited count reflects the reset.
            _categories = poiDs.getCategories();

            poiDs.close();
            Category allCategory = new Category(); allCategory.setId(0); allCategory.setName("Todas las categorías");
            _categories.add(allCategory);

            // The adapter keeps a reference to the list it was built with, so that list is cleared
            // and refilled rather than replaced, and the same adapter stays bound to the ListView.
            _adapter.getItems().clear(); _adapter.getItems().addAll(_categories); _adapter.notifyDataSetChanged();
        }

    }

    /**
     * Adapter for the category rows; getItemId returns the category id, so the id passed to
     * onItemClick is the category id, not the position.
     */
    public class ListAdapter extends BaseAdapter {

        private final Activity _context;
        public final ArrayList<Category> _items;

        public java.util.ArrayList<Category> getItems(){ return _items; }

        public ListAdapter(Activity context, ArrayList<Category> items) {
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
            return _items.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view==null){
                LayoutInflater inflater = _context.getLayoutInflater();
                view = inflater.inflate(R.layout.item_category_choice, null);
            }

            Category currentItem = _items.get(position);

            TextView text1 = (TextView)view.findViewById(R.id.text1);
            TextView text2 = (TextView)view.findViewById(R.id.text2);

            text1.setText(currentItem.getName());

            // For example, a category with 3 processed out of 10 PDIs shows "Visitados: 3/10". The
            // all-categories entry skips the count, and clearing the text also removes any count
            // left in a recycled row.
            if (currentItem.getId() != 0) {
                text2.setText("Visitados: " + currentItem.getTotalProcessed() + "/" + currentItem.getPdis().size());
            }
            else{
                text2.setText("");
            }

            return view;
        }
    }
}
