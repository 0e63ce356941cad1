/*
 * Shows a list of codes read as JSON from the default shared preferences and lets the user mark
 * them by scanning with a barcode capture activity or by typing codes, writing the list back only
 * when OK is pressed. The ScanListAdapter holds the items, and search text, toolbar toggles,
 * swipes and new codes all go through it together with the current search query. Across activity
 * recreation the state travels in the saved-instance bundle (raw JSON, scroll position, query and
 * three show flags), not in preferences. The ATTRIBS extra, parsed once into _attributes, sets the
 * adapter's third constructor argument and which formats the scanner is limited to.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.ScanListAdapter;
import fenmetor.apps.mapcel.model.FieldAttributes;
import fenmetor.apps.mapcel.model.ScanList;

public class ScanListActivity extends AppCompatActivity {

    //region VARIABLES
    private RecyclerView _recyclerView;
    private SearchView _searchView;
    private Toolbar _toolbar;
    /**
     * Built once in onCreate before either adapter path runs, since restoreInstance and the
     * fresh-start branch both read getScan() from it and initScan reads its formats.
     */
    private FieldAttributes.ScannableAttribute _attributes;

    /**
     * Request code that onActivityResult matches; results for any other request code are ignored
     * there.
     */
    private final int ACTIVITY_SCAN_BARCODE = 100;
    //endregion

    //region OVERRTIDES
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_list);

        // The launching intent carries NAME, used for the title, and ATTRIBS, the attribute text
        // that FieldAttributes parses.
        Intent intent = getIntent();

        //Ajustar el titlo de la ventana
        getSupportActionBar().setLogo(R.drawable.ic_barcode);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setTitle(" " + intent.getStringExtra("NAME"));

        //Generar attributos del objeto agregado a la lista
        _attributes = new FieldAttributes(intent.getStringExtra("ATTRIBS")).getScannableAttribute();


        //region INITIALIZE IMPORTANT OBJECTS
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //Enlazar lvItems con el correspondiente objeto de la vista.
        _recyclerView = findViewById(R.id.lvItems);
        _recyclerView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

        //Establecer el comportamiento de deslizamiento para eliminar un elemento.
        setUpItemTouchHelper();

        //Establecer el separado entre las filas
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(_recyclerView.getContext(), layoutManager.getOrientation());
        _recyclerView.addItemDecoration(dividerItemDecoration);

        //Inicializar el objeto de busqueda.
        _searchView = findViewById(R.id.svSearch);


        //Agregar un evento a la busqueda.
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                ((ScanListAdapter) _recyclerView.getAdapter()).getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already runs on every text change.
                return false;
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBtnOk();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBtnCancel();
            }
        });

        _toolbar = (Toolbar) findViewById(R.id.toolBar);

        // The menu is inflated straight into the toolbar, and restoreInstance later looks its
        // items up by id, so this must run before the restore branch at the end of onCreate.
        _toolbar.inflateMenu(R.menu.scan_list_toolbar);

        _toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                ScanListAdapter adapter = ((ScanListAdapter)_recyclerView.getAdapter());

                // Each toggle passes the current query and the negated flag, then reads the flag
                // back from the adapter to choose the on or off icon, so the icon follows whatever
                // state the adapter ends up in.
                if(item.getItemId() == R.id.mnShowScanned){
                    adapter.setShowScanned(_searchView.getQuery(),! adapter.isShowScanned());
                    item.setIcon(adapter.isShowScanned()?R.drawable.ic_playlist_add_check_24_on:R.drawable.ic_playlist_add_check_24_off);
                }
                else if (item.getItemId() == R.id.mnShowPending){
                    adapter.setShowPending(_searchView.getQuery(),! adapter.isShowPending());
                    item.setIcon(adapter.isShowPending()?R.drawable.ic_playlist_remove_24_on:R.drawable.ic_playlist_remove_24_off);
                }
                else if (item.getItemId() == R.id.mnShowAdded){
                    adapter.setShowAdded(_searchView.getQuery(),! adapter.isShowAdded());
                    item.setIcon(adapter.isShowAdded()?R.drawable.ic_playlist_add_24_on:R.drawable.ic_playlist_add_24_off);
                }
                else if(item.getItemId() == R.id.mnSortCode){
                    // 0: ordenar por codigo
                    adapter.sort(_searchView.getQuery(),0);
                }
                else if(item.getItemId() == R.id.mnSortCapture){
                    // 1: ordenar por captura
                    adapter.sort(_searchView.getQuery(),1);
                }

                // Returning false reports the click as not consumed, even for the handled items.
                return false;
            }
        });

        //endregion


        //region RECOVER AND ADJUST EDIT TEXT FOR MANUAL INPUT
        EditText txtCode = (EditText) findViewById(R.id.txtCode);

        //Ajustar el focus
        txtCode.setNextFocusDownId(txtCode.getId());

        //Evento para capturar "ENTER"
        txtCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so one Enter press adds the code once instead of
                // again on key up.
                if((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)){
                    Log.d("TEST","ENTER");
                    addManualCode();
                    return true;
                }
                return false;
            }
        });

        //Evento para capturar "DONE"
        txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboards may report DONE as an editor action rather than a key event; both
                // paths call addManualCode, which ignores empty text.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Log.d("TEST","DONE");
                    addManualCode();
                    return true;
                }
                return false;
            }
        });
        //endregion


        //Recover Button for  scan
        ImageButton btnScan = findViewById(R.id.btnScan);
        //Add a click listener
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               initScan();
            }
        });

        //region SAVE AND RESTORE INSTANCE STATE
        if (savedInstanceState != null) {
            restoreInstance(savedInstanceState);
        } else { //NO IS A RESTORE
            // A fresh start loads the list that handleBtnOk stores under the same key, copies the
            // items into a new ArrayList and sorts them by code; a restored list is used in its
            // saved order without re-sorting.
            String data = PreferenceManager.getDefaultSharedPreferences(this).getString("SCANNABLE_DATA","");
            ScanList itemMaster = ScanList.fromJson(data);
            Log.d("TEST", data);
            ArrayList<ScanList.Item> items = new ArrayList<>(itemMaster.getItems());
            Collections.sort(items, new ScanList.Item.CodeComparator());
            // The third argument is true only when the scan attribute equals ANY, ignoring case.
            ScanListAdapter adapter = new ScanListAdapter(this, items, _attributes.getScan().equalsIgnoreCase("ANY"));
            _recyclerView.setAdapter(adapter);
        }
        //endregion
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d("SCAN_LIST", "Saving instance");

        // The list comes from getItemsOriginal rather than the displayed rows, and every key
        // written here must match the ones restoreInstance reads.
        ScanListAdapter adapter = (ScanListAdapter) _recyclerView.getAdapter();
        ScanList scanList = new ScanList(adapter.getItemsOriginal());

        outState.putString("RAW", scanList.toJson());
        // Only the first visible position is kept, so after restore that row is scrolled into view
        // rather than the exact pixel offset.
        outState.putInt("SCROLL", ((LinearLayoutManager) _recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        outState.putCharSequence("QUERY", _searchView.getQuery());
        outState.putBoolean("SHOW_SCANNED", adapter.isShowScanned());
        outState.putBoolean("SHOW_PENDING", adapter.isShowPending());
        outState.putBoolean("SHOW_ADDED", adapter.isShowAdded());

    }

    /**
     * Rebuilds the adapter from the saved JSON, then sets the query without submitting, hands the
     * query and the three flags to setInitial, scrolls, and finally sets the toolbar icons from
     * the adapter's flags, so the icons match the restored state.
     */
    private void restoreInstance(Bundle savedInstance) {
        Logger.d("SCAN_LIST", "Restoring form instance");
        ScanList items = ScanList.fromJson(savedInstance.getString("RAW"));
        ArrayList<ScanList.Item> list = new ArrayList<>(items.getItems());
        ScanListAdapter adapter = new ScanListAdapter(this, list, _attributes.getScan().equalsIgnoreCase("ANY"));
        _recyclerView.setAdapter(adapter);
        _searchView.setQuery(savedInstance.getCharSequence("QUERY"),false);
        adapter.setInitial(savedInstance.getCharSequence("QUERY"),
                savedInstance.getBoolean("SHOW_SCANNED"),
                savedInstance.getBoolean("SHOW_PENDING"),
                savedInstance.getBoolean("SHOW_ADDED"));
        _recyclerView.scrollToPosition(savedInstance.getInt("SCROLL"));

        _toolbar.getMenu().findItem(R.id.mnShowScanned).setIcon(adapter.isShowScanned()?R.drawable.ic_playlist_add_check_24_on:R.drawable.ic_playlist_add_check_24_off);
        _toolbar.getMenu().findItem(R.id.mnShowPending).setIcon(adapter.isShowPending()?R.drawable.ic_playlist_remove_24_on:R.drawable.ic_playlist_remove_24_off);
        _toolbar.getMenu().findItem(R.id.mnShowAdded).setIcon(adapter.isShowAdded()?R.drawable.ic_playlist_add_24_on:R.drawable.ic_playlist_add_24_off);

    }
    //endregion

    //region EVENTOS DE SCAN
    private void initScan(){
        // The capture activity is loaded by class name; any exception, including a missing class,
        // is only printed and no scan starts.
        try {
            //Utiliza un objeto de ZXing
            Class aClass = Class.forName("com.google.zxing.client.android.CaptureActivity");
            Intent intent = new Intent(this, aClass);
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.putExtra("SAVE_HISTORY", false);//this stops saving ur barcode in barcode scanner app's history
            intent.putExtra("PROMPT_MESSAGE", "Coloque el código dentro del recuadro para escanearlo");

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            //Aplicar restricciones de formatos a escanear
            if(!_attributes.isAll()){
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < _attributes.getFormats().size(); index++) {
                    if(_attributes.getFormats().get(index).isCapture()){
                        if(builder.length() > 0){
                            builder.append(",");
                        }
                        builder.append(_attributes.getFormats().get(index).getName());
                    }
                }
                if(builder.length() > 0){
                    intent.putExtra("SCAN_FORMATS",builder.toString());
                }
            }

            startActivityForResult(intent, ACTIVITY_SCAN_BARCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled scans or other request codes add nothing to the list.
        if (requestCode == ACTIVITY_SCAN_BARCODE) {
            if (resultCode == RESULT_OK){
                String code = intent.getStringExtra("SCAN_RESULT");//this will return the scanned code
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");//this will return the format of the scanned code

                Log.i("TEST","FORMAT: " + format + " CODE: " + code);
                
                // The format is only logged; addCode receives just the code text, the same as
                // manual entry.
                addCode(code);
               
            }
        }
    }
    //endregion

    //region OTROS EVENTOS
        private void addManualCode(){
        // Empty text returns early without clearing; after a code is added, the field is emptied
        // and refocused for the next entry.
        EditText editText = (EditText) findViewById(R.id.txtCode);
        String code = editText.getText().toString();
        if(code.isEmpty()){
            return;
        }
        addCode(code);
        editText.setText("");
        editText.requestFocus();
    }

    private void addCode(String code){
        ScanListAdapter adapter = ((ScanListAdapter)_recyclerView.getAdapter());
        // The adapter receives the code, the current time in milliseconds since the epoch, the
        // active query and the RecyclerView.
        adapter.add(code,new Date().getTime(),_searchView.getQuery(),_recyclerView);
    }


    private void setUpItemTouchHelper() {
        // Drag flags are 0 and only a left swipe is enabled, so rows can be swiped but never
        // moved.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            // The drawables and margin are created lazily on the first onChildDraw, and this flag
            // stops init from running more than once.
            boolean initiated;

            private void init() {
                background = new ColorDrawable(getColor(R.color.icon_dark));
                xMark = ContextCompat.getDrawable(ScanListActivity.this, R.drawable.ic_remove_circle_24);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The swiped row's position indexes the adapter's current rows, which may be
                // filtered by the query and flags.
                int position = viewHolder.getBindingAdapterPosition();
                ScanListAdapter adapter = ((ScanListAdapter)_recyclerView.getAdapter());
                ScanList.Item item = adapter.getItem(position);

                // tipo 0: codigo de la lista, tipo 1: codigo agregado
                if(item.getType() == 0 && item.getScanned() > 0) {
                    item.setScanned(0);
                    if(adapter.isShowPending()) {
                        adapter.notifyItemChanged(position);
                    }
                    else{
                        adapter.getFilter().filter(_searchView.getQuery());
                    }
                    adapter.displaysnack(_recyclerView,"Código eliminado.",1);
                }
                else if(item.getType() == 1){
                    adapter.remove(position,_recyclerView);
                    adapter.notifyItemRemoved(position);
                }
                else {
                    // Any other row, such as a list code not yet scanned, is redrawn, which puts
                    // the swiped view back in place.
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // this method may be called for viewholders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();

                // The icon sits xMarkMargin from the right edge and is centred vertically; e.g.
                // item height 120 and icon height 48 puts its top 36 pixels below the item's top.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // The base class draws the item shifted by dX on top of the background and icon
                // drawn above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }
        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(_recyclerView);
    }
    //endregion

    //region BUTTON EVENTS
    private void handleBtnOk(){
        ScanListAdapter adapter = ((ScanListAdapter)_recyclerView.getAdapter());
        // Writes the same list that onSaveInstanceState saves and that onCreate reads on a fresh
        // start; apply saves in the background and the result hands back the launching intent.
        ScanList scanList = new ScanList(adapter.getItemsOriginal());

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("SCANNABLE_DATA", scanList.toJson());
        editor.apply();

        setResult(RESULT_OK,getIntent());
        finish();
    }

    private void handleBtnCancel(){
        // Finishing without setResult leaves the default RESULT_CANCELED and writes nothing to
        // preferences, so scans made here are dropped.
        finish();
    }
    //endregion
}
