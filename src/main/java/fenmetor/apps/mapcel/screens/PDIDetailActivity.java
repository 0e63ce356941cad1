/*
 * Shows one point of interest as a stack of titled rows and lets the user toggle its processed
 * state, open its location in a map app and open its contacts. onCreate loads the record using the
 * "ID" extra and the category saved in default preferences under CATPDI_CURRENT_CATEGORY. It then
 * adds a row for each non-empty value through addIfNotEmpty and wires icon buttons to the toggle,
 * map and contacts handlers. Each database access opens a fresh PointOfInterestDS and closes it
 * when the reads or writes are done.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.PDIFieldControl;
import fenmetor.apps.mapcel.model.PointOfInterestDS;

public class PDIDetailActivity extends AppCompatActivity {

    /**
     * Request codes for the child activities; onActivityResult acts only on
     * ACTIVITY_PDI_PROCESSED, and the other two only tag their launches.
     */
    private final int ACTIVITY_LIST_CONTACTS = 100;
    private final int ACTIVITY_CONTACT_DETAIL = 101;
    private final int ACTIVITY_PDI_PROCESSED = 102;

    /**
     * Loaded in onCreate and reloaded when the category picker returns. The direct toggle paths
     * flip its processed flag in memory, so the icon matches without a reload.
     */
    private PointOfInterestDS.PDI _pdi;
    /**
     * Category read from preferences; 0, which is also the value when the key is unset, makes the
     * toggle work through the PDI's own categories.
     */
    private int _catId;
    private PDIFieldControl _claveControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdidetail);

        int pdiId = getIntent().getIntExtra("ID", 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _catId = preferences.getInt("CATPDI_CURRENT_CATEGORY", 0);

        PointOfInterestDS dataSource = new PointOfInterestDS(this);
        dataSource.open();
        _pdi = dataSource.getPDIById(_catId, pdiId);
        dataSource.close();

        setTitle(" Detalles: " + _pdi.getCode());
        getSupportActionBar().setLogo(R.mipmap.contacts);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout pnlMain = (LinearLayout) findViewById(R.id.pnlMain);
        LinearLayout pnlFields = (LinearLayout) findViewById(R.id.pnlFields);

        int imgId = _pdi.isProcessed() ? R.drawable.ic_check_24_on : R.drawable.ic_close_24_off;
        // Kept in a field because its icon is the processed toggle and is repainted after every
        // change. An empty code gives no row (addIfNotEmpty returns null), and so no toggle.
        _claveControl = addIfNotEmpty("Clave", _pdi.getCode(), imgId, pnlMain);
        if (_claveControl != null) _claveControl.getIconButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProcessedButton();
            }
        });

        addIfNotEmpty("Nombre", _pdi.getName(), 0, pnlMain);

        // The address row's icon opens the map; an empty address gives no row and so no map
        // button.
        PDIFieldControl ctl = addIfNotEmpty("Domicilio", _pdi.getAddress(), R.drawable.ic_place_24dp, pnlMain);
        if (ctl != null) {
            ctl.getIconButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMapButton();
                }
            });
        }

        addIfNotEmpty("Correo electrónico", _pdi.getEmail(), 0, pnlFields);
        addIfNotEmpty("URL", _pdi.getURL(), 0, pnlFields);
        addIfNotEmpty("Comentarios", _pdi.getComments(), 0, pnlFields);
        // The accuracy code is turned into a label first, and every code maps to a non-empty
        // label, so this row is always added.
        addIfNotEmpty("Dirección confirmada", getDirExactitud(_pdi.getDirExactitud()), 0, pnlFields);
        addIfNotEmpty("Observaciones domicilio", _pdi.getAddressComments(), 0, pnlFields);

        // Reused for the contacts row and reset here, so an empty contact list leaves it null and
        // no listener is set.
        ctl = null;

        // No contacts gives no row, one gives "1 contacto", and three give "3 contactos".
        if (_pdi.getContacts().size() == 1) {
            ctl = addIfNotEmpty("Contactos", "1 contacto", R.drawable.ic_person_24dp, pnlFields);
        } else if (_pdi.getContacts().size() > 1) {
            ctl = addIfNotEmpty("Contactos", _pdi.getContacts().size() + " contactos", R.drawable.ic_person_24dp, pnlFields);
        }

        if (ctl != null) {
            ctl.getIconButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContactsButton();
                }
            });
        }

        addIfNotEmpty("Estatus", _pdi.getStatus(), 0, pnlFields);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from the database on any return from the picker, whatever the result code,
        // because each tap there writes straight to storage. It then repaints the toggle icon.
        if (requestCode == ACTIVITY_PDI_PROCESSED) {
            PointOfInterestDS dataSource = new PointOfInterestDS(this);
            dataSource.open();
            _pdi = dataSource.getPDIById(_catId, _pdi.getId());
            dataSource.close();

            _claveControl.getIconButton().setImageResource(_pdi.isProcessed() ? R.drawable.ic_check_24_on : R.drawable.ic_close_24_off);
        }
    }

    /**
     * How the flag is stored depends on the category. With a selected category it is flipped
     * there. With category 0 the PDI's categories are fetched: two or more open
     * PDIProcessedActivity so the user picks one, exactly one is toggled directly, and none
     * changes nothing.
     */
    private void onProcessedButton() {
        int imgId = R.drawable.ic_check_24_on;
        PointOfInterestDS dataSource = new PointOfInterestDS(this);
        dataSource.open();

        if (_catId == 0) {
            ArrayList<PointOfInterestDS.Category> categories = dataSource.getCategoriesForPdi(_pdi.getId());
            if (categories.size() > 1) {
                Intent intent = new Intent(this, PDIProcessedActivity.class);
                intent.putExtra("ID", _pdi.getId());
                startActivityForResult(intent, ACTIVITY_PDI_PROCESSED);
            } else if (categories.size() == 1) {
                // setProcessed needs a concrete category, so the PDI's only category is used; a
                // PDI in no category has none to mark.
                dataSource.setProcessed(categories.get(0).getId(), _pdi.getId(), !_pdi.isProcessed());
                _pdi.setProcessed(!_pdi.isProcessed());
                _claveControl.getIconButton().setImageResource(_pdi.isProcessed() ? imgId : R.drawable.ic_close_24_off);
            }
        } else {
            // Writes the flipped value to storage before flipping the in-memory copy, so both hold
            // the same value when the icon is repainted.
            dataSource.setProcessed(_catId, _pdi.getId(), !_pdi.isProcessed());
            _pdi.setProcessed(!_pdi.isProcessed());
            _claveControl.getIconButton().setImageResource(_pdi.isProcessed() ? imgId : R.drawable.ic_close_24_off);
        }

        dataSource.close();
    }

    private void onMapButton() {
        // Only an accuracy code of exactly 0 asks for confirmation before opening the map; any
        // other code goes straight to it.
        if (_pdi.getDirExactitud() == 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            dialog.setMessage("Esta ubicación no está confirmada físicamente. Está seguro de que desea continuar?");

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continuar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Builds the same URI as the direct path below. Locale.ENGLISH keeps the
                    // decimal point a dot and %f gives six decimals. For example, latitude 19.5,
                    // longitude -99.25 and name "Tienda Uno" become
                    // geo:19.500000,-99.250000?q=19.500000,-99.250000(Tienda+Uno).
                    String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", _pdi.getLatitude(), _pdi.getLongitude(), _pdi.getLatitude(), _pdi.getLongitude(), URLEncoder.encode(_pdi.getName()));

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
                    startActivity(intent);
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // NADA
                }
            });

            dialog.show();
        } else {
            String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", _pdi.getLatitude(), _pdi.getLongitude(), _pdi.getLatitude(), _pdi.getLongitude(), URLEncoder.encode(_pdi.getName()));
            Log.d("TEST", "URI: " + uriString);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
            startActivity(intent);
        }
    }

    private void onContactsButton() {
        // One contact opens its detail screen directly and passes the contact object itself; any
        // other count opens the list, which gets only the PDI id.
        if (_pdi.getContacts().size() == 1) {
            Intent intent = new Intent(PDIDetailActivity.this, ContactDetailActivity.class);
            intent.putExtra("CONTACT", _pdi.getContacts().get(0));
            startActivityForResult(intent, ACTIVITY_CONTACT_DETAIL);
        } else {
            Intent intent = new Intent(PDIDetailActivity.this, ListContactsActivity.class);
            intent.putExtra("ID", _pdi.getId());
            startActivityForResult(intent, ACTIVITY_LIST_CONTACTS);
        }
    }

    /**
     * Returns the new row so callers can attach icon listeners, or null when text is empty, in
     * which case the panel is left untouched. An iconId of 0 leaves the row without an icon.
     */
    private PDIFieldControl addIfNotEmpty(String title, String text, int iconId, LinearLayout panel) {
        PDIFieldControl ctl = null;

        if (text.length() > 0) {
            ctl = new PDIFieldControl(this);
            ctl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ctl.setTitle(title);
            ctl.setText(text);
            if (iconId != 0) {
                ctl.setIcon(iconId);
            }

            // Only the first row added to each panel gets hideDivider; later rows keep theirs.
            if (panel.getChildCount() == 0) {
                ctl.hideDivider();
            }

            panel.addView(ctl);
        }

        return ctl;
    }

    /**
     * Codes 1 to 9 each get their own label; every other value, 0 and negatives included, falls
     * through to the not-confirmed label.
     */
    public String getDirExactitud(int exactitud) {
        if (exactitud == 1)
            return "CF: Confirmada físicamente";
        else if (exactitud == 2)
            return "CV: Confirmada visualmente";
        else if (exactitud == 3)
            return "CA: Confirmada alejada";
        else if (exactitud == 4)
            return "CVP: Conf. visual precisa";
        else if (exactitud == 5)
            return "CVC: Conf. visual cercana";
        else if (exactitud == 6)
            return "CVA: Conf. visual alejada";
        else if (exactitud == 7)
            return "BAP: Busq. autom. precisa";
        else if (exactitud == 8)
            return "BAC: Busq. autom. cercana";
        else if (exactitud == 9)
            return "BAA: Busq. autom. alejada";
        else
            return "NC: No confirmada";
    }
}
