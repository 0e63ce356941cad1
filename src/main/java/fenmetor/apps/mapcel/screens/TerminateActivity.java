/*
 * Lets the user close their current activity: it builds an event record and hands it, inside a
 * copy of the app State, to NewActivity. onCreate reads the State from the "STATE" extra and reads
 * the TRANS_* preference flags. ChooseActivity then turns the current activity into a change code
 * (_activity) and sets up the form, and FillStatusCombo fills the status spinner from Status.xml.
 * OK runs a status check, then Validate, then an optional step that marks the point of interest as
 * processed, and then SendEvent. An OK result from NewActivity is passed back to the caller; back
 * and Cancel return the current State with RESULT_CANCELED.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.adapters.SimpleListAdapter;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLStatusHandler;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.State;

public class TerminateActivity extends AppCompatActivity {

    /**
     * Change code chosen by ChooseActivity. It stays NONE if no branch matches or there is no
     * action bar, and then the status spinner is never filled.
     */
    private int _activity = Activities.NONE;
    private State _state;
    /**
     * Preference flags read once in onCreate. The force flags make fields required, but only for
     * CHANGE_TRANSACTION in Validate. The validate flags switch the quantity and total inputs to
     * decimal number entry.
     */
    private boolean _force_total;
    private boolean _force_quantity;
    private boolean _force_status;
    private boolean _validate_quantity;
    private boolean _validate_total;

    /**
     * Request codes that onActivityResult uses to tell the NewActivity return apart from the
     * PDIProcessedActivity return.
     */
    private final int ACTIVITY_NEW_ACTIVITY = 100;
    private final int ACTIVITY_PDI_PROCESSED = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminate);
        // The caller must supply a State under "STATE". Every later step reads the current event
        // from it.
        _state = (State) this.getIntent().getSerializableExtra("STATE");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _force_quantity = prefs.getBoolean("TRANS_FORCE_QUANTITY", false);
        _force_total = prefs.getBoolean("TRANS_FORCE_TOTAL", false);
        _force_status = prefs.getBoolean("TRANS_FORCE_STATUS", false);
        _validate_quantity = prefs.getBoolean("TRANS_VALIDATE_QUANTITY", false);
        _validate_total = prefs.getBoolean("TRANS_VALIDATE_TOTAL", false);

        // ChooseActivity must run first, because FillStatusCombo depends on the _activity value it
        // sets.
        ChooseActivity();
        FillStatusCombo(_activity);

        Button ok = findViewById(R.id.terminate_btnOk);
        ok.setOnClickListener(v -> HandleBtnOk());
        Button cancel = findViewById(R.id.terminate_btnCancel);
        cancel.setOnClickListener(v -> HandleBtnCancel());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void HandleBtnOk() {
        // An empty spinner or a blank selected item does not block sending. The user is asked to
        // confirm, and confirming resumes at InititateSendProcess.
        if (validateStatus()) {
            InititateSendProcess();
        } else {
            ConfirmCorruptStatus();
        }
    }

    private void InititateSendProcess() {
        if (Validate()) {
            // Only a TRANSACTION activity goes through the processed-marking step. Other
            // activities send as soon as Validate passes.
            if (_state.getCurrentEventData().getActivity() == Activities.TRANSACTION) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                int category_id = prefs.getInt("CATPDI_CURRENT_CATEGORY", 0);
                EditText code = findViewById(R.id.terminate_txtCode);
                PointOfInterestDS dswh = new PointOfInterestDS(this);
                dswh.open();
                // Looks up the point of interest by the trimmed-free code text as typed, passing 0
                // as the first argument.
                PointOfInterestDS.PDI pdi = dswh.getPDIByCode(0, code.getText().toString());
                dswh.close();
                // Sends directly when no point of interest matches the code, or when it is already
                // processed and a current category is set. Otherwise the user is asked, so
                // setProcessed is reached only with a non-null pdi.
                if (pdi == null || (pdi.isProcessed() && category_id != 0)) {
                    SendEvent();
                } else {
                    ConfirmProcessed();
                }
            } else {
                SendEvent();
            }
        }
    }

    private boolean validateStatus() {
        Spinner cmb = findViewById(R.id.terminate_cmbStatus);
        Object item = cmb.getSelectedItem();
        if (item == null) {
            return false;
        }
        // Re-reads the selection; the null case has already returned false.
        return cmb.getSelectedItem().toString().trim().length() > 0;
    }

    private void ConfirmCorruptStatus() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Su listado de estatus está corrupto y hay un Estatus inválido para este evento. Debe volver a sincronizar los datos de la aplicación desde el menú principal del programa. ¿Desea continuar con el envío de su evento?");
        // "Si" skips the status check and goes straight to Validate and sending.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si", (dialog, which) -> {
            dialog.dismiss();
            InititateSendProcess();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    private void ConfirmProcessed() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Desea marcar este PDI como procesado en la categoría actual?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si", (dialog, which) -> {
            dialog.dismiss();
            setProcessed();
        });
        // Declining the marking still sends the event, just without touching the processed flag.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> {
            dialog.dismiss();
            SendEvent();
        });
        alertDialog.show();
    }

    private void setProcessed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int category_id = prefs.getInt("CATPDI_CURRENT_CATEGORY", 0);
        EditText code = findViewById(R.id.terminate_txtCode);
        PointOfInterestDS dswh = new PointOfInterestDS(this);
        dswh.open();
        PointOfInterestDS.PDI pdi = dswh.getPDIByCode(0, code.getText().toString());
        // Category 0 means no current category. With several categories the user chooses in
        // PDIProcessedActivity, and the event is sent when it returns. With exactly one, that
        // category is marked directly; with none, the event is sent.
        if (category_id == 0) {
            // Looks up the categories linked to this point of interest, and the count decides the
            // branch below.
            ArrayList<PointOfInterestDS.Category> categories = dswh.getCategoriesForPdi(pdi.getId());
            Log.d("TEST", "TOTAL CATEGORIES: " + categories.size());
            if (categories.size() > 1) {
                dswh.close();
                Intent next = new Intent(this, PDIProcessedActivity.class);
                next.putExtra("ID", pdi.getId());
                // The event is not sent here. onActivityResult calls SendEvent when this request
                // returns, whatever the result code.
                startActivityForResult(next, ACTIVITY_PDI_PROCESSED);
            } else if (categories.size() == 1) {
                PointOfInterestDS.Category cat = categories.get(0);
                dswh.setProcessed(cat.getId(), pdi.getId(), true);
                dswh.close();
                SendEvent();
            } else {
                dswh.close();
                SendEvent();
            }
        } else {
            dswh.setProcessed(category_id, pdi.getId(), true);
            dswh.close();
            SendEvent();
        }
    }

    private void SendEvent() {

        EditText code = findViewById(R.id.terminate_txtCode);
        EditText comments = findViewById(R.id.terminate_txtComments);
        Spinner status = findViewById(R.id.terminate_cmbStatus);
        EditText transNumber = findViewById(R.id.terminate_txtTransNumber);


        // Builds the closing event from the form. The id comes from the current event, and the
        // type is the change code rather than the original activity.
        DataHolder evt = new DataHolder();
        evt.setId(_state.getCurrentEventData().getId());
        evt.setActivity(_activity);
        // The code is trimmed, but comments and the transaction number are stored exactly as
        // typed.
        evt.setCode(code.getText().toString().trim());
        Object selectedStatus = status.getSelectedItem();
        evt.setStatus(selectedStatus != null ? selectedStatus.toString() : "");
        evt.setComments(comments.getText().toString());

        // Quantity and total are included only when closing a transaction, which is the only case
        // where ChooseActivity shows those fields.
        if (_activity == Activities.CHANGE_TRANSACTION) {
            EditText quantity = findViewById(R.id.terminate_txtQuantity);
            EditText total = findViewById(R.id.terminate_txtTotal);
            evt.setQuantity(quantity.getText().toString());
            evt.setTotal(total.getText().toString());
        }

        evt.setTransactionNumber(transNumber.getText().toString());

        evt.setBatteryLevel(GetBatteryLevel());

        // The event is added to a clone, so _state keeps no pending entry until a State comes back
        // from NewActivity.
        State s = _state.Clone();
        s.getDataToSend().add(evt);

        Intent next = new Intent(this, NewActivity.class);
        next.putExtra("STATE", s);
        startActivityForResult(next, ACTIVITY_NEW_ACTIVITY);
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver and returns a percentage:
     * level 45 with scale 100 gives 45.0. It returns 0 when no broadcast is available.
     */
    public float GetBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            return ((float) (level * 100)) / ((float) scale);
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success, the State returned by NewActivity is passed back to this screen's caller and
        // the screen closes.
        if (requestCode == ACTIVITY_NEW_ACTIVITY && resultCode == RESULT_OK) {
            _state = (State) data.getSerializableExtra("STATE");
            Intent next = this.getIntent();
            next.putExtra("STATE", _state);
            setResult(RESULT_OK, next);
            finish();
        }

        // Runs for every NewActivity return, including the OK case above. It adopts the returned
        // State and clears its pending list, so a later send starts from an empty list.
        if (requestCode == ACTIVITY_NEW_ACTIVITY) {
            _state = (State) data.getSerializableExtra("STATE");
            _state.getDataToSend().clear();

        } else if (requestCode == ACTIVITY_PDI_PROCESSED) {
            SendEvent();
        }

    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel: the caller gets whatever _state currently holds, under
        // RESULT_CANCELED.
        Intent next = this.getIntent();
        next.putExtra("STATE", _state);
        setResult(RESULT_CANCELED, next);
        finish();
    }

    private void HandleBtnCancel() {
        Intent next = this.getIntent();
        next.putExtra("STATE", _state);
        setResult(RESULT_CANCELED, next);
        finish();
    }

    /**
     * Returns false at the first missing required field, after showing a message that moves focus
     * to that field. Non-transaction closes always pass.
     */
    private boolean Validate() {
        if (_activity == Activities.CHANGE_TRANSACTION) {
            if (_force_status) {
                Spinner status = findViewById(R.id.terminate_cmbStatus);
                // Position 0 is the "Seleccione una opción" placeholder, which FillStatusCombo
                // adds only when status is forced for a transaction, so index 0 means nothing real
                // was chosen.
                if (status.getSelectedItemPosition() == 0) {
                    MessageBox("El campo Estatus es requerido.", status);
                    return false;
                }
            }

            if (_force_quantity) {
                EditText quantity = findViewById(R.id.terminate_txtQuantity);
                // A value made only of spaces counts as empty.
                if (quantity.getText().toString().trim().length() == 0) {
                    MessageBox("El campo Cantidad es requerido.", quantity);
                    return false;
                }
            }

            if (_force_total) {
                EditText total = findViewById(R.id.terminate_txtTotal);
                if (total.getText().toString().trim().length() == 0) {
                    MessageBox("El campo Total es requerido.", total);
                    return false;
                }
            }
        } //end of Transaccion

        return true;
    }

    private void FillStatusCombo(int activity) {
        // Each change code maps to the key of its status list in Status.xml. Any other code leaves
        // the key empty and the spinner untouched.
        String eventType = "";

        if (activity == Activities.CHANGE_WORKING) {
            eventType = "CambiarTrabajo";
        }

        if (activity == Activities.CHANGE_TRANSIT) {
            eventType = "CambiarYendoA";
        }

        if (activity == Activities.CHANGE_TRANSACTION) {
            eventType = "CambiarTransaccion";
        }

        if (activity == Activities.CHANGE_MEAL) {
            eventType = "CambiarComida";
        }

        if (activity == Activities.CHANGE_PERSONAL) {
            eventType = "CambiarPersonal";
        }

        if (activity == Activities.CHANGE_SLEEP) {
            eventType = "CambiarDescansar";
        }

        if (eventType.length() > 0) {
            // The XML file is parsed again on every call.
            ArrayList<XMLStatusHandler.NameValue> data = ReadStatus(eventType);
            ArrayList<String> list = new ArrayList<>();
            if (_force_status && activity == Activities.CHANGE_TRANSACTION) {
                list.add("Seleccione una opción");
            }
            if (data != null) {
                for (XMLStatusHandler.NameValue nv : data) {
                    // Each entry is shown as "name - value", and SendEvent stores that same
                    // combined text as the status.
                    list.add(nv.getName() + " - " + nv.getValue());
                }
            }
            SimpleListAdapter adapter = new SimpleListAdapter(this, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner cmb = findViewById(R.id.terminate_cmbStatus);
            cmb.setAdapter(adapter);
        }
    }

    /**
     * Returns the list for key from Status.xml in the app's files directory. It returns null when
     * the file is missing, when parsing throws (the error is logged), or when the key is absent.
     */
    private ArrayList<XMLStatusHandler.NameValue> ReadStatus(String key) {
        Map<String, ArrayList<XMLStatusHandler.NameValue>> data = null;
        ContextWrapper c = new ContextWrapper(getApplicationContext());
        File statusFile = new File(c.getFilesDir(), "Status.xml");
        if (statusFile.exists()) {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser;
            try {
                parser = parserFactory.newSAXParser();
                XMLStatusHandler handle = new XMLStatusHandler();
                parser.parse(statusFile, handle);
                data = handle.GetData();
            } catch (Exception ex) {
                data = null;
                Logger.AppendLog("Cannot read Status XML: " + ex.getMessage());
            }
        }
        if (data != null) {
            // Map lookup, so a key with no entry yields null, which FillStatusCombo treats as an
            // empty list.
            return data.get(key);
        } else {
            return null;
        }
    }

    /**
     * Shows a modal message that cannot be dismissed without its button. OK moves focus to the
     * given view so the user lands on the field to fix.
     */
    private void MessageBox(String message, final View view) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            dialog.dismiss();
            view.requestFocus();
        });
        alertDialog.show();
    }

    // Maps the current activity to the event type that closes it and sets up the form.
    private void ChooseActivity() {
        EditText code = findViewById(R.id.terminate_txtCode);
        EditText accum = findViewById(R.id.terminate_txtAcum);
        ActionBar bar = getSupportActionBar();
        // Without an action bar the method returns before setting _activity or the elapsed time,
        // which leaves the form in its layout defaults.
        if (bar == null) {
            return;
        }

        // The checks are independent ifs on the same activity value, so at most one matches.
        if (_state.getCurrentEventData().getActivity() == Activities.WORKING) {
            _activity = Activities.CHANGE_WORKING;
            setTitle(" Cambiar Act: TRABAJANDO");
            bar.setLogo(R.mipmap.trabajo_big);
            code.setText(_state.getCurrentEventData().getCode());
        }
        if (_state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO) {
            _activity = Activities.CHANGE_TRANSIT;
            setTitle(" Cambiar Act: YENDO A");
            bar.setLogo(R.mipmap.transito_big);
            code.setText(_state.getCurrentEventData().getCode());
            // A transaction number starting with "FI:" is copied into the form and locked so it
            // cannot be edited.
            if (_state.getCurrentEventData().getTransactionNumber().startsWith("FI:")) {
                EditText txtTransactionNumber = findViewById(R.id.terminate_txtTransNumber);
                txtTransactionNumber.setText(_state.getCurrentEventData().getTransactionNumber());
                txtTransactionNumber.setEnabled(false);
            }
        }
        if (_state.getCurrentEventData().getActivity() == Activities.TRANSACTION) {
            _activity = Activities.CHANGE_TRANSACTION;
            setTitle(" Cambiar Act: TRANSACCION");
            bar.setLogo(R.mipmap.transaction_big);
            code.setText(_state.getCurrentEventData().getCode());

            EditText transNumber = findViewById(R.id.terminate_txtTransNumber);
            EditText quantity = findViewById(R.id.terminate_txtQuantity);
            EditText total = findViewById(R.id.terminate_txtTotal);
            // The transaction number, quantity and total inputs are made visible only in the
            // transaction branch.
            transNumber.setVisibility(View.VISIBLE);
            quantity.setVisibility(View.VISIBLE);
            total.setVisibility(View.VISIBLE);

            if (_state.getCurrentEventData().getTransactionNumber().startsWith("FI:")) {
                transNumber.setText(_state.getCurrentEventData().getTransactionNumber());
                transNumber.setEnabled(false);
            }

            // The required markers mirror the force flags that Validate enforces.
            if (_force_quantity) {
                ImageView cantidad = findViewById(R.id.terminate_reqQuantity);
                cantidad.setVisibility(View.VISIBLE);
            }
            if (_force_total) {
                ImageView req = findViewById(R.id.terminate_reqTotal);
                req.setVisibility(View.VISIBLE);
            }
            if (_force_status) {
                ImageView req = findViewById(R.id.terminate_reqStatus);
                req.setVisibility(View.VISIBLE);
            }
            if (_validate_quantity) {
                quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            if (_validate_total) {
                total.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
        // An immediate activity also closes as CHANGE_WORKING, but its code field is hidden.
        if (_state.getCurrentEventData().getActivity() == Activities.INMEDIATE) {
            _activity = Activities.CHANGE_WORKING;
            setTitle(" Cambiar Act: TRABAJANDO");
            bar.setLogo(R.mipmap.trabajo_big);
            code.setVisibility(View.GONE);
        }
        if (_state.getCurrentEventData().getActivity() == Activities.MEAL) {
            _activity = Activities.CHANGE_MEAL;
            setTitle(" Cambiar Act: COMIDA");
            bar.setLogo(R.mipmap.meal_big);
            code.setVisibility(View.GONE);
        }
        if (_state.getCurrentEventData().getActivity() == Activities.PERSONAL) {
            _activity = Activities.CHANGE_PERSONAL;
            setTitle(" Cambiar Act: PERSONAL");
            bar.setLogo(R.mipmap.personal_big);
            code.setVisibility(View.GONE);
        }

        if (_state.getCurrentEventData().getActivity() == Activities.SLEEP) {
            _activity = Activities.CHANGE_SLEEP;
            setTitle(" Cambiar Act: DESCANSAR");
            bar.setLogo(R.mipmap.sleep_big);
            code.setVisibility(View.GONE);
        }

        // Elapsed time runs from the State's change time to now.
        long delta = System.currentTimeMillis() - _state.getChangeAt();
        accum.setText(TimeSpan(delta));
    }

    // Formats elapsed milliseconds as "[Nd ]H:MM:SS".
    private static String TimeSpan(long delta) {
        // Hours are not zero-padded. For example, 90061000 ms gives s=90061, m=1501, h=25, d=1,
        // reduced to 1, 1 and 1, which formats as "1d 1:01:01".
        long s = delta / 1000L;
        long m = s / 60L;
        long h = m / 60L;
        long d = h / 24L;
        s = s % 60L;
        m = m % 60L;
        h = h % 24L;
        String sec = String.valueOf(s);
        String min = String.valueOf(m);
        String hou = String.valueOf(h);
        if (s < 10L) {
            sec = "0" + s;
        }
        if (m < 10L) {
            min = "0" + m;
        }
        String day = "";
        // The day prefix appears only for one day or more, so 3725000 ms gives "1:02:05".
        if (d > 0L) {
            day = d + "d ";
        }
        return day + hou + ":" + min + ":" + sec;
    }
}
