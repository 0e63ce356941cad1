/*
 * Hosts the two-tab rejected-SKU screen and its totals bar. The tabs come from
 * RechazadosViewPagerAdapter. At start the activity reads the RECH_SKUS and RECH_RECHAZADOS
 * preferences into RechazadosManager to fill the totals, and the fragments later call updateTotals
 * after their own changes. The origin argument chooses which fragments to rebuild: 3 rebuilds
 * both, 1 the SKU summary, 2 the main fragment, and any other value neither. The "return all" menu
 * rewrites the stored rejections and refreshes both tabs. Save ends the screen with RESULT_OK.
 */
package fenmetor.apps.mapcel.screens;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.adapters.RechazadosViewPagerAdapter;
import fenmetor.apps.mapcel.logic.RechazadosManager;

public class ReturnSkuActivity extends AppCompatActivity {

    RechazadosViewPagerAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_sku);

        setTitle(" SKU Rechazados");
        getSupportActionBar().setLogo(R.drawable.ic_remove_circle_24);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewPager2 viewPager2 = (ViewPager2) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        _adapter = new RechazadosViewPagerAdapter(this);
        viewPager2.setAdapter(_adapter);
        // Keeps up to two pages on each side of the current one alive when they are off screen, so
        // the fragment not on screen is kept rather than destroyed.
        viewPager2.setOffscreenPageLimit(2);

        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Position 1 is labelled "SKUs" and every other position, here position 0, is
                // labelled "Estatus".
                if (position == 1)
                    tab.setText("SKUs");
                else
                    tab.setText("Estatus");
            }
        }).attach();

        //Obtiene los datos desde las preferencias.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String SKUrechazados = sharedPref.getString("RECH_SKUS", "");
        String rechazados = sharedPref.getString("RECH_RECHAZADOS", "");
        RechazadosManager rm = new RechazadosManager(SKUrechazados, rechazados);
        // Origin 0 matches none of the refresh branches, so only the labels are filled; each
        // fragment loads its own data.
        updateTotals(rm.getTotal(), rm.getTotalRechazados(), rm.getMontoOriginalTaxed(), rm.getMontoActualTaxed(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.return_sku_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnSave) {
            // Hands back the intent that started this activity as the result data.
            setResult(RESULT_OK, getIntent()); //returns OK result
            finish();
        } else if (item.getItemId() == R.id.mnReturnAll) {

            // The dialog rows follow the order of getEstatus, so the index of the tapped row is
            // passed straight to returnAll as the index of the chosen status.
            ArrayList<RechazadosManager.CodeDescription> options = RechazadosManager.getEstatus();
            String optionsArray[] = new String[options.size()];
            for (int i=0; i<options.size(); i++)
                optionsArray[i] = options.get(i).getCode() + " - " + options.get(i).getDescription();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Seleccione el motivo de la devolución");
            builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    returnAll(which);
                }
            });
            builder.show();
        }
        // Every menu item is reported as handled, including ones that match neither branch.
        return true;
    }

    private void returnAll(int index) {

        //Obtiene los datos desde las preferencias.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String skusRechazados = sharedPref.getString("RECH_SKUS", "");
        String rechazados = sharedPref.getString("RECH_RECHAZADOS", "");
        RechazadosManager rm = new RechazadosManager(skusRechazados, rechazados);

        //Devuelve todos.
        rm.returnAll(index);

        //Almacena los nuevos rechazados y actualiza la lista.
        SharedPreferences.Editor editor = sharedPref.edit();
        // Only RECH_RECHAZADOS is rewritten; RECH_SKUS stays the same. commit stores the value
        // before updateTotals runs, so both fragments' updateData calls read the new rejections.
        editor.putString("RECH_RECHAZADOS", rm.getRechazados().toJSON());
        editor.commit();

        //Actualiza los totales.
        updateTotals(rm.getTotal(), rm.getTotalRechazados(), rm.getMontoOriginalTaxed(), rm.getMontoActualTaxed(), 3);
    }

    /**
     * Fills the totals bar and then rebuilds fragments according to origin. With total 20 and
     * rechazados 4, the total label reads "16/20".
     */
    public void updateTotals(int total, int rechazados, double original, double actual, int origin) {
        Currency currency = Currency.getInstance("MXN");
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(2);
        format.setCurrency(currency);

        TextView lbl_Total = (TextView)findViewById(R.id.lblTotal);
        TextView lbl_Rechazados = (TextView)findViewById(R.id.lblRechazados);
        TextView lbl_Original = (TextView)findViewById(R.id.lblOriginal);
        TextView lbl_Actual = (TextView)findViewById(R.id.lblActual);

        lbl_Total.setText(String.format(Locale.US, "%d/%d", total - rechazados, total));
        lbl_Rechazados.setText(String.format(Locale.US, "%d", rechazados));
        lbl_Original.setText(format.format(original).replace(currency.getSymbol(), "$"));
        lbl_Actual.setText(format.format(actual).replace(currency.getSymbol(), "$"));

        //Update fragments.
        if (origin == 3 && _adapter._rechazadosSkuSummaryFragment != null
                && _adapter._rechazadosMainFragment != null) {
            _adapter._rechazadosSkuSummaryFragment.updateData();
            _adapter._rechazadosMainFragment.updateData();
        } else if (origin == 1 && _adapter._rechazadosSkuSummaryFragment != null) {
            _adapter._rechazadosSkuSummaryFragment.updateData();
        } else if (origin == 2 && _adapter._rechazadosMainFragment != null) {
            _adapter._rechazadosMainFragment.updateData();
        }
    }
}
