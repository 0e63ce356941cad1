/*
 * Screen for entering how many units of each SKU are rejected under one reason, given in the
 * MOTIVO extra. It builds a RechazadosManager from the RECH_SKUS and RECH_RECHAZADOS preferences
 * and gets one SkuEntry per SKU. The list edits those entries in place, and a search box filters
 * them by code or description. The header total sums every entry, and each row shows the units
 * left against the units ordered. Edits persist only through Save.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.RechazadosManager;
import fenmetor.apps.mapcel.model.SkuRechazados;

/**
 * Units of every SKU of the order rejected under one reason (extra MOTIVO). Save replaces the rows
 * of that reason in RECH_RECHAZADOS and returns OK.
 */
public class RechazadosSkuActivity extends AppCompatActivity {

    private String _motivo;
    private RechazadosManager _rm;
    /**
     * Full list of SKUs. The adapter filters references into it, so edits made under a filter
     * still reach Save and updateTotal.
     */
    private ArrayList<RechazadosManager.SkuEntry> _items;
    private ListAdapter _adapter;
    private TextView _lblTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechazados_sku);

        setTitle(" SKU Rechazados");
        getSupportActionBar().setLogo(R.drawable.ic_remove_circle_24);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        _motivo = getIntent().getStringExtra("MOTIVO");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        _rm = new RechazadosManager(sharedPref.getString("RECH_SKUS", ""), sharedPref.getString("RECH_RECHAZADOS", ""));
        _items = _rm.getSkuEntries(_motivo);

        View header = findViewById(R.id.pnlDetails);
        ((TextView) header.findViewById(R.id.lblCode)).setText(_motivo);
        ((TextView) header.findViewById(R.id.lblEstatus)).setText(_rm.getEstatusByCode(_motivo).getDescription());
        _lblTotal = header.findViewById(R.id.lblTotal);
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
        // Only mnSave acts on this screen, so the return-all item is hidden.
        menu.findItem(R.id.mnReturnAll).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other selected item is consumed with true and does nothing.
        if (item.getItemId() == R.id.mnSave) {
            ArrayList<SkuRechazados.Rechazado> capture = new ArrayList<>();
            for (RechazadosManager.SkuEntry entry : _items) {
                // SKUs left at zero produce no row.
                if (entry.getRechazados() > 0) {
                    SkuRechazados.Rechazado rechazado = new SkuRechazados.Rechazado();
                    rechazado.setCode(entry.getCode());
                    rechazado.setMotivo(_motivo);
                    rechazado.setTotal(entry.getRechazados());
                    capture.add(rechazado);
                }
            }
            _rm.updateCaptureByEstatus(_motivo, capture);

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

    private void updateTotal() {
        int total = 0;
        for (RechazadosManager.SkuEntry entry : _items)
            total += entry.getRechazados();
        // Counts only the units under this reason; units under other reasons are not included.
        _lblTotal.setText(String.format(Locale.US, "%d", total));
    }

    /**
     * The other reasons under which this SKU is rejected.
     */
    private void showOtros(RechazadosManager.SkuEntry entry) {
        ArrayList<String> rows = new ArrayList<>();
        // The current reason is skipped, since its count is already on screen.
        for (RechazadosManager.Detail detail : _rm.getDetailsBySku(entry.getCode()))
            if (!detail.getCode().equals(_motivo))
                rows.add(detail.getCode() + " - " + detail.getDescription() + ": " + detail.getTotal());

        new AlertDialog.Builder(this)
                .setTitle(entry.getCode() + " - " + entry.getDescription())
                .setItems(rows.toArray(new String[0]), null)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    private class ListAdapter extends BaseAdapter {
        /**
         * Starts as the same list object as _items, so before any search every SKU is shown.
         */
        private ArrayList<RechazadosManager.SkuEntry> _filtered = _items;

        /**
         * Case-insensitive substring match on code or description.
         */
        public void filter(String query) {
            // toLowerCase uses the default locale; an empty query matches every entry.
            String text = query.toLowerCase();
            _filtered = new ArrayList<>();
            for (RechazadosManager.SkuEntry entry : _items)
                if (entry.getCode().toLowerCase().contains(text) || entry.getDescription().toLowerCase().contains(text))
                    _filtered.add(entry);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _filtered.size();
        }

        @Override
        public RechazadosManager.SkuEntry getItem(int i) {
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
                view = getLayoutInflater().inflate(R.layout.item_rechazados_sku, parent, false);
                // The row and its watcher are recycled together, so row always holds the lblTotal
                // that belongs to the tagged entry.
                final View row = view;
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
                        RechazadosManager.SkuEntry entry = (RechazadosManager.SkuEntry) txt.getTag();
                        if (entry == null)
                            return;

                        // Limited to the units not rejected under other reasons.
                        int max = entry.getOriginal() - entry.getRechazadosOtros();
                        // Example: 12 ordered and 5 under other reasons give a max of 7, so typing
                        // 9 stores 7 and the row shows 0/12. If other reasons already exceed the
                        // ordered units, max is negative and the value clamps to 0.
                        int value = Math.max(0, Math.min(max, Common.tryParseInt(s.toString(), 0)));
                        entry.setRechazados(value);
                        // Rewriting the text re-enters afterTextChanged, which then finds the text
                        // equal to value and stops. Empty text stays empty and is stored as 0.
                        if (s.length() > 0 && !s.toString().equals("" + value))
                            s.replace(0, s.length(), "" + value);

                        showTotal(row, entry);
                        updateTotal();
                    }
                });
            }

            final RechazadosManager.SkuEntry entry = _filtered.get(i);

            // Uses the default locale's currency pattern with MXN as the currency and at most two
            // decimals. The MXN symbol, whose form depends on the locale, is then replaced by $.
            // The format is rebuilt on every bind.
            Currency currency = Currency.getInstance("MXN");
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setMaximumFractionDigits(2);
            format.setCurrency(currency);

            ((TextView) view.findViewById(R.id.lblCode)).setText(entry.getCode());
            ((TextView) view.findViewById(R.id.lblDesciption)).setText(entry.getDescription());
            ((TextView) view.findViewById(R.id.lblPrice)).setText(format.format(entry.getPrice()).replace(currency.getSymbol(), "$"));
            // Refreshes the row's lblTotal for the entry now bound to it.
            showTotal(view, entry);

            EditText txt = view.findViewById(R.id.txtRechazo);
            // The tag is cleared before setText so the watcher ignores this programmatic change,
            // and it is set again after.
            txt.setTag(null);
            txt.setText(entry.getRechazados() > 0 ? "" + entry.getRechazados() : "");
            txt.setTag(entry);

            View otros = view.findViewById(R.id.ibtnOtros);
            // The button is visible only when this SKU has units under other reasons.
            otros.setVisibility(entry.getRechazadosOtros() > 0 ? View.VISIBLE : View.INVISIBLE);
            otros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOtros(entry);
                }
            });

            return view;
        }

        /**
         * Units left over units ordered.
         */
        private void showTotal(View row, RechazadosManager.SkuEntry entry) {
            ((TextView) row.findViewById(R.id.lblTotal)).setText(String.format(Locale.US, "%d/%d",
                    entry.getOriginal() - entry.getRechazadosOtros() - entry.getRechazados(), entry.getOriginal()));
        }
    }
}
