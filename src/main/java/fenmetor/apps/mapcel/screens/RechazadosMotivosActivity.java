/*
 * Screen for entering how many units of one SKU, given in the SKU extra, are rejected under each
 * reason. A RechazadosManager is built from the RECH_SKUS and RECH_RECHAZADOS preference strings
 * and supplies one MotivoCapture per reason. The adapter edits those objects in place, and the
 * header shows the units rejected and the units remaining. Nothing is written until Save, so
 * leaving any other way discards the edits.
 */
package fenmetor.apps.mapcel.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Locale;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.RechazadosManager;
import fenmetor.apps.mapcel.model.OrderSkus;
import fenmetor.apps.mapcel.model.SkuRechazados;

/**
 * Units of one SKU (extra SKU) rejected under every reason of the catalog. Save replaces the rows
 * of that SKU in RECH_RECHAZADOS and returns OK.
 */
public class RechazadosMotivosActivity extends AppCompatActivity {

    /**
     * _sku is the code from the SKU extra. _total is that SKU's ordered units and caps the sum of
     * rejected units across all reasons.
     */
    private String _sku;
    private int _total;
    private RechazadosManager _rm;
    /**
     * Full list of reasons. The adapter's filtered list holds the same objects, so edits made
     * while a filter is active still count in getRechazados and in Save.
     */
    private ArrayList<RechazadosManager.MotivoCapture> _items;
    private ListAdapter _adapter;
    private TextView _lblRechazados;
    private TextView _lblTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechazados_motivos);

        setTitle(" Motivos de rechazo");
        getSupportActionBar().setLogo(R.drawable.ic_remove_circle_24);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        _sku = getIntent().getStringExtra("SKU");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        _rm = new RechazadosManager(sharedPref.getString("RECH_SKUS", ""), sharedPref.getString("RECH_RECHAZADOS", ""));
        _items = _rm.getMotivosCapture(_sku);
        OrderSkus.SKU sku = _rm.getSkuByCode(_sku);
        // getSkuByCode's result is used without a null check, so the SKU extra must name a SKU
        // present in RECH_SKUS.
        _total = sku.getTotal();

        View header = findViewById(R.id.pnlDetails);
        ((TextView) header.findViewById(R.id.lblCode)).setText(_sku);
        ((TextView) header.findViewById(R.id.lblDesciption)).setText(sku.getDescription());
        _lblRechazados = header.findViewById(R.id.lblRechazados);
        _lblTotal = header.findViewById(R.id.lblTotal);
        // Called once here so the header shows the saved counts before any edit.
        updateTotal();

        _adapter = new ListAdapter();
        ((ListView) findViewById(R.id.list)).setAdapter(_adapter);

        ((SearchView) findViewById(R.id.svSearch)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                _adapter.filter(s);
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.return_sku_activity, menu);
        // The shared menu also has a return-all item, which is hidden here; only mnSave has an
        // action.
        menu.findItem(R.id.mnReturnAll).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other selected item is consumed with true and does nothing.
        if (item.getItemId() == R.id.mnSave) {
            ArrayList<SkuRechazados.Rechazado> capture = new ArrayList<>();
            for (RechazadosManager.MotivoCapture entry : _items) {
                // Reasons left at zero produce no row.
                if (entry.getRechazados() > 0) {
                    SkuRechazados.Rechazado rechazado = new SkuRechazados.Rechazado();
                    rechazado.setCode(_sku);
                    rechazado.setMotivo(entry.getCode());
                    rechazado.setTotal(entry.getRechazados());
                    capture.add(rechazado);
                }
            }
            _rm.updateCaptureBySku(_sku, capture);

            // commit writes synchronously before finish, so RECH_RECHAZADOS is already updated
            // when the caller receives the result.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("RECH_RECHAZADOS", _rm.getRechazados().toJSON())
                    .commit();

            setResult(RESULT_OK, getIntent());
            finish();
        }
        return true;
    }

    /**
     * Sums over every reason, not only the filtered ones.
     */
    private int getRechazados() {
        int rechazados = 0;
        for (RechazadosManager.MotivoCapture entry : _items)
            rechazados += entry.getRechazados();
        return rechazados;
    }

    /**
     * Units rejected, and units left over units ordered.
     */
    private void updateTotal() {
        int rechazados = getRechazados();
        _lblRechazados.setText(String.format(Locale.US, "%d", rechazados));
        // Example: with _total 10 and 3 units rejected, the labels show 3 and 7/10.
        _lblTotal.setText(String.format(Locale.US, "%d/%d", _total - rechazados, _total));
    }

    /**
     * The other SKUs rejected under this reason.
     */
    private void showOtros(RechazadosManager.MotivoCapture entry) {
        ArrayList<String> rows = new ArrayList<>();
        // The current SKU is skipped, since its count is already in the row being edited.
        for (RechazadosManager.Detail detail : _rm.getDetailsByMotivo(entry.getCode()))
            if (!detail.getCode().equals(_sku))
                rows.add(detail.getCode() + " - " + detail.getDescription() + ": " + detail.getTotal());

        // A null item listener makes the rows a plain listing with no action on tap.
        new AlertDialog.Builder(this)
                .setTitle(entry.getCode() + " - " + entry.getDescription())
                .setItems(rows.toArray(new String[0]), null)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    private class ListAdapter extends BaseAdapter {
        /**
         * Starts as the same list object as _items, so before any search every reason is shown.
         */
        private ArrayList<RechazadosManager.MotivoCapture> _filtered = _items;

        /**
         * Case-insensitive substring match on code or description.
         */
        public void filter(String query) {
            // toLowerCase uses the default locale; an empty query matches every entry.
            String text = query.toLowerCase();
            _filtered = new ArrayList<>();
            for (RechazadosManager.MotivoCapture entry : _items)
                if (entry.getCode().toLowerCase().contains(text) || entry.getDescription().toLowerCase().contains(text))
                    _filtered.add(entry);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _filtered.size();
        }

        @Override
        public RechazadosManager.MotivoCapture getItem(int i) {
            return _filtered.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id comes from the entry rather than its position, so it follows the entry when
            // filtering moves it.
            return _filtered.get(i).getIndex();
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // The watcher is attached only when a row is inflated; recycled rows keep it and find
            // their current entry through the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_rechazados_motivos, parent, false);
                final EditText txt = view.findViewById(R.id.txtRechazo);
                txt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        RechazadosManager.MotivoCapture entry = (RechazadosManager.MotivoCapture) txt.getTag();
                        if (entry == null)
                            return;

                        // The units of the SKU rejected under all reasons stay within the ordered
                        // units.
                        int max = _total - (getRechazados() - entry.getRechazados());
                        // Example: _total 10, getRechazados() 8 with this entry at 1 leaves 7
                        // under other reasons, so max is 3 and typing 5 stores 3. Text that cannot
                        // be parsed counts as 0, and a negative max clamps to 0.
                        int value = Math.max(0, Math.min(max, Common.tryParseInt(s.toString(), 0)));
                        entry.setRechazados(value);
                        // Rewriting the text re-enters afterTextChanged, which then finds the text
                        // equal to value and stops. Text such as 007 becomes 7, while empty text
                        // stays empty and is stored as 0.
                        if (s.length() > 0 && !s.toString().equals("" + value))
                            s.replace(0, s.length(), "" + value);

                        updateTotal();
                    }
                });
            }

            final RechazadosManager.MotivoCapture entry = _filtered.get(i);

            ((TextView) view.findViewById(R.id.lblCode)).setText(entry.getCode());
            ((TextView) view.findViewById(R.id.lblDesciption)).setText(entry.getDescription());

            EditText txt = view.findViewById(R.id.txtRechazo);
            // The tag is cleared before setText so the watcher ignores this programmatic change
            // instead of writing into the previous row's entry, and it is set again after.
            txt.setTag(null);
            // A zero count shows as an empty field rather than 0.
            txt.setText(entry.getRechazados() > 0 ? "" + entry.getRechazados() : "");
            txt.setTag(entry);

            View otros = view.findViewById(R.id.ibtnOtros);
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the button
            // shows.
            otros.setVisibility(entry.getSkus().size() > 0 ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on each bind so it uses this row's current entry.
            otros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOtros(entry);
                }
            });

            return view;
        }
    }
}
