/*
 * Lists the DataSent records (events and forms) read from DataSentDS, with each row showing a
 * title, an icon, the date, the PDI and relation, and sent, closed and external-data markers. A
 * filter dialog reloads the list from one of five queries and builds a new adapter. A label shows
 * the filtered count over the total, where the total is taken once from the unfiltered load in
 * onCreate. The State object received in the "STATE" extra is passed to the detail screen,
 * replaced by the one returned from it, and given back to the caller when back is pressed.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.DataSentDS.DataSent;
import fenmetor.apps.mapcel.model.State;

public class ListDataSentActivity extends AppCompatActivity {

    private ListAdapter _listAdapter;
    /**
     * Request code used to recognise the detail screen's result in onActivityResult.
     */
    private final int ACTIVITY_DATASENTDETAILS = 101;
    /**
     * Carried through this screen: received from the caller, sent to and taken back from the
     * detail screen, and returned on back press.
     */
    private State _state;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listdatasent);

        _state = (State) getIntent().getSerializableExtra("STATE");

        DataSentDS dataSentDS = new DataSentDS(this);
        // The data source is opened only for this read and closed before the list is built.
        dataSentDS.Open(); ArrayList<DataSent> todos = dataSentDS.getAll(); dataSentDS.Close();

        _listAdapter = new ListAdapter(this, todos);
        // The label starts at "n / n" because nothing is filtered yet; _totalEvents has to be set
        // here because updateList uses it as the denominator and never recomputes it.
        _totalEvents = todos.size(); setTotals(_totalEvents, _totalEvents);

        ListView list = (ListView)findViewById(R.id.listdatasent_optionlist);
        list.setAdapter(_listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                HandleMenuItemClick(position);
            }
        });

        setTitle(" Eventos enviados");
        getSupportActionBar().setLogo(R.mipmap.history);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed(){
        // Reuses the intent that started this screen, adds the current state and returns
        // RESULT_CANCELED, so the caller gets the state back even though no result is chosen.
        Intent intent = getIntent(); intent.putExtra("STATE", _state);
        setResult(RESULT_CANCELED, intent); finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.listdatasent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.mnFilters){
            // Each array index is the filter code that updateList expects: 0 all, 1 not sent, 2
            // not closed, 3 corrupt images, 4 possible errors.
            final CharSequence[] items = { "Todos", "No enviados", "Sin cerrar", "Con imágenes corruptas", "Posibles errores" };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Filtrar eventos...");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    updateList(item);
                }
            });
            builder.show();
        }

        return true;
    }

    /**
     * Runs one query per call, with the data source open only for that query, and then binds a
     * fresh adapter.
     */
    private void updateList(int filter){
        DataSentDS dataSentDS = new DataSentDS(this); dataSentDS.Open();

        ArrayList<DataSent> list = null;

        if (filter == 0){
            list = dataSentDS.getAll();
        }
        else if (filter == 1){
            list = dataSentDS.getNoSent();
        }
        else if (filter == 2){
            list = dataSentDS.getNoClosed();
        }
        else if (filter == 3){
            list = dataSentDS.getCorrupt();
        }
        else if (filter == 4){
            list = dataSentDS.getPosibleError();
        }

        // A new adapter replaces the old one, and because HandleMenuItemClick reads _listAdapter,
        // taps then index the filtered rows.
        dataSentDS.Close(); _listAdapter = new ListAdapter(this, list);

        ListView listView = (ListView)findViewById(R.id.listdatasent_optionlist);
        listView.setAdapter(_listAdapter);

        // For example, if 12 of the 40 events loaded in onCreate are not sent, the "No enviados"
        // filter shows "12 / 40".
        setTotals(list.size(), _totalEvents);
    }

    /**
     * Declared here but first set in onCreate from the unfiltered count.
     */
    private int _totalEvents = 0;
    private void setTotals(int subTotal, int total){
        TextView lblTotal = (TextView)(findViewById(R.id.lblTotal));
        // When the layout has no total label, the totals are skipped.
        if (lblTotal != null)
            lblTotal.setText(String.format(Locale.US, "%d / %d", subTotal , total));
    }

    private void HandleMenuItemClick(int position){
        // The position indexes the adapter currently bound, so after filtering it picks from the
        // filtered list.
        Intent dataSentDetailIntent = new Intent(this, DataSentDetailActivity.class); dataSentDetailIntent.putExtra("STATE", _state);
        dataSentDetailIntent.putExtra("DATA", _listAdapter._items.get(position));
        startActivityForResult(dataSentDetailIntent, ACTIVITY_DATASENTDETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){

            case ACTIVITY_DATASENTDETAILS:
                // The state returned by the detail screen replaces the local copy, so later
                // navigation and the back press pass on any changes.
                _state = (State) data.getSerializableExtra("STATE");
                break;
        }
    }

	/* CUSTOM ADAPTER CLASS */
    public static class ListAdapter extends ArrayAdapter<DataSent> {

        private final Activity _context;
        /**
         * Public so the activity can read the tapped record straight from the adapter.
         */
        public final ArrayList<DataSent> _items;

        public ListAdapter(Activity context, ArrayList<DataSent> items) {
            // The same list is passed to ArrayAdapter, so its row count always matches _items.
            super(context, R.layout.listdatasent_item, items);
            _context = context;
            _items = items;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            View rowView = view;

            if (rowView == null) {
                LayoutInflater inflater = _context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.listdatasent_item, null);
            }

            // Defaults for rows whose type is neither 0 nor 1, or whose event matches no constant:
            // no icon and an empty title.
            String title = "";
            Drawable icon = null;

            final DataSent selectedItem = _items.get(position);

            // A null record returns the row view as it is, possibly still holding a recycled row's
            // content.
            if (selectedItem != null) {

                TextView lblTitle = (TextView)rowView.findViewById(R.id.listdatasentlayout_title);
                TextView lblDate = (TextView)rowView.findViewById(R.id.listdatasentlayout_date);
                TextView lblPDI = (TextView)rowView.findViewById(R.id.listdatasentlayout_pdi);
                TextView lblRelacion = (TextView)rowView.findViewById(R.id.listdatasentlayout_number);
                TextView lblSent = (TextView)rowView.findViewById(R.id.listdatasentlayout_sent);
                TextView lblClosed = (TextView)rowView.findViewById(R.id.listdatasentlayout_closed);
                TextView lblFormExternalUpdate = (TextView)rowView.findViewById(R.id.listdatasentlayout_formexternalupdate);

		        /* DATA FOR EACH DATASENT */
                Integer type = selectedItem.getType();
                Integer event = selectedItem.getEvent();

                if (type == 0){ /* TYPE = 0: EVENT */

                    // NONE gives "Unknown" and any other value starts empty. Each following check
                    // is independent, so a matching code overwrites the title and sets the icon.
                    // Several codes share one icon; for example WORKING, RE_INITIATE_WORK,
                    // CHANGE_WORKING and RE_INITIATE_STREET all use trabajo_big.
                    title =  (event == Activities.NONE) ? "Unknown" : "";

                    if (event == Activities.INITIATE_DAY){icon = getContext().getResources().getDrawable(R.mipmap.sol_big); title = "Iniciar el día";}
                    if (event == Activities.WORKING){icon = getContext().getResources().getDrawable(R.mipmap.trabajo_big); title = "Trabajando";}
                    if (event == Activities.TRANSIT_TO){icon = getContext().getResources().getDrawable(R.mipmap.transito_big); title = "Yendo a";}
                    if (event == Activities.TRANSACTION){icon = getContext().getResources().getDrawable(R.mipmap.transaction_big); title = "Transacción";}
                    if (event == Activities.MEAL){icon = getContext().getResources().getDrawable(R.mipmap.meal_big); title = "Comida";}
                    if (event == Activities.PERSONAL){icon = getContext().getResources().getDrawable(R.mipmap.personal_big); title = "Personal";}
                    if (event == Activities.END_DAY){icon = getContext().getResources().getDrawable(R.mipmap.luna_big); title = "Fin del día";}
                    if (event == Activities.INMEDIATE){icon = getContext().getResources().getDrawable(R.mipmap.transaction_big); title = "Tran. Inmediata";}
                    if (event == Activities.RE_INITIATE_WORK){icon = getContext().getResources().getDrawable(R.mipmap.trabajo_big); title = "Reiniciar trabajo";}
                    if (event == Activities.MEDIUM){icon = getContext().getResources().getDrawable(R.mipmap.mediumstate_big); title = "Reporte intermedio";}
                    if (event == Activities.CHANGE_WORKING){icon = getContext().getResources().getDrawable(R.mipmap.trabajo_big); title = "Cambiar trabajo";}
                    if (event == Activities.CHANGE_TRANSIT){icon = getContext().getResources().getDrawable(R.mipmap.transito_big); title = "Terminar yendo a";}
                    if (event == Activities.CHANGE_TRANSACTION){icon = getContext().getResources().getDrawable(R.mipmap.transaction_big); title = "Terminar transacción";}
                    if (event == Activities.CHANGE_PERSONAL){icon = getContext().getResources().getDrawable(R.mipmap.personal_big); title = "Terminar personal";}
                    if (event == Activities.CHANGE_MEAL){icon = getContext().getResources().getDrawable(R.mipmap.meal_big); title = "Terminar comida";}
                    if (event == Activities.RE_INITIATE_STREET){icon = getContext().getResources().getDrawable(R.mipmap.trabajo_big); title = "Reiniciar trab. en calle";}
                    if (event == Activities.SLEEP){icon = getContext().getResources().getDrawable(R.mipmap.sleep_big); title = "Descanso";}
                    if (event == Activities.CHANGE_SLEEP){icon = getContext().getResources().getDrawable(R.mipmap.sleep_big); title = "Terminar descanso";}
                }
                else if (type == 1){ /* TYPE = 1: FORM */
                    icon = getContext().getResources().getDrawable(R.mipmap.form_big);
                    // Form rows use the form's own name as the title.
                    title = selectedItem.getFormName();
                }

		        /* POPULATE CONTROLS */
                lblTitle.setText(title);
                // Puts the icon to the left of the title; a null icon clears any icon left from a
                // recycled row.
                lblTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                // The quoted slashes, space and colons are literal, giving year/month/day then a
                // 24-hour time.
                java.text.DateFormat df = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss");
                lblDate.setText(df.format(selectedItem.getDate()));

                lblPDI.setText("PDI: " + selectedItem.getPdi());

                // A null relation clears the label so a recycled row does not keep an old value.
                if (selectedItem.getFldRelation() != null){
                    lblRelacion.setText("REL: " + selectedItem.getFldRelation());
                }
                else{
                    lblRelacion.setText("");
                }

                // Only a flag equal to Boolean.TRUE shows sent_big; both false and null show
                // sent_no_big.
                Drawable drSent = (selectedItem.getSent() != null)
                        ? selectedItem.getSent() == Boolean.TRUE
                        ? getContext().getResources().getDrawable(R.mipmap.sent_big)
                        : getContext().getResources().getDrawable(R.mipmap.sent_no_big)
                        : getContext().getResources().getDrawable(R.mipmap.sent_no_big);
                lblSent.setCompoundDrawablesWithIntrinsicBounds(drSent, null, null, null);

                // Same rule as the sent flag: only Boolean.TRUE shows closed_big, and false or
                // null show closed_no_big.
                Drawable drClosed = (selectedItem.getClosed() != null)
                        ? selectedItem.getClosed() == Boolean.TRUE
                        ? getContext().getResources().getDrawable(R.mipmap.closed_big)
                        : getContext().getResources().getDrawable(R.mipmap.closed_no_big)
                        : getContext().getResources().getDrawable(R.mipmap.closed_no_big);
                lblClosed.setCompoundDrawablesWithIntrinsicBounds(drClosed, null, null, null);

                // Depends only on whether external data is present, not on its content:
                // sent_big_verde when it is non-null, sent_big_rojo when it is null.
                Drawable drExternal = (selectedItem.getExternalData() != null)
                        ? getContext().getResources().getDrawable(R.mipmap.sent_big_verde)
                        : getContext().getResources().getDrawable(R.mipmap.sent_big_rojo);
                lblFormExternalUpdate.setCompoundDrawablesWithIntrinsicBounds(drExternal, null, null, null);

            }

            return rowView;
        }
    }
}
