/*
 * Records a new activity event of the kind passed in the intent. The form is shaped for that kind,
 * filled from the branch and status XML files in app storage, and checked against preferences and
 * the local PDI and folio stores. OK runs the status check, Validate and the PDI or branch rules;
 * SendEvent then builds a DataHolder and starts GetLocationActivity. Its result may trigger a
 * distance check before SendActivity gets a State clone holding a closing event for the running
 * activity followed by the new one. After a successful send the returned State is updated, saved
 * and handed back; a transit with a folio may first send SMS and report to the server through
 * SyncTransitTo. _eventData, _location, _lastFolio and the two validation flags carry data between
 * these asynchronous steps, so each must be set before the child screen whose result reads it is
 * started.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.adapters.SimpleListAdapter;
import fenmetor.apps.mapcel.logic.HttpClient;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.PdiEntities;
import fenmetor.apps.mapcel.logic.XMLStatusHandler;
import fenmetor.apps.mapcel.logic.XMLSucursalesHandler;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.State;

import org.json.JSONObject;

public class InitiateActivity extends AppCompatActivity {
    /**
     * Activity kind being started, taken from the ACTIVITY extra; it decides which panels show,
     * which checks run and which status role fills the spinner.
     */
    private int _activity = Activities.NONE;
    private State _state;
    /**
     * Preference flags read once in onCreate: the force flags make status, quantity and total
     * required for immediate transactions, and the validate flags only switch quantity and total
     * to decimal input.
     */
    private boolean _force_quantity;
    private boolean _force_total;
    private boolean _force_status;
    private boolean _validate_quantity;
    private boolean _validate_total;
    private Location _location;
    /**
     * Event built by SendEvent; it waits here while the location and send screens run, then gets
     * the location and final kind and becomes the state's current event.
     */
    private DataHolder _eventData;
    /**
     * Branches parsed from Sucursales.xml. The spinner shows a placeholder at position 0, so
     * spinner position p maps to index p - 1 here; position 3 is element 2.
     */
    private ArrayList<XMLSucursalesHandler.NameValue> _sucursales;
    /**
     * Request codes that tell onActivityResult which child screen answered.
     */
    private final int ACTIVITY_SEND_DATA = 100;
    private final int ACTIVITY_SELECT_CODE = 101;
    private final int ACTIVITY_SELECT_SUCURSAL = 102;
    private final int ACTIVITY_LIST_FOLIOS = 103;
    private final int ACTIVITY_GET_LOCATION = 104;
    private final int ACTIVITY_PDI_PROCESSED = 105;
    /**
     * Folio picked from the folio list or restored from a transit's FI: number; while the code
     * field equals its PDI code, the transaction number stays locked to this folio.
     */
    private PrecaptureDS.Folio _lastFolio = null;
    /**
     * Set by InititateSendProcess and read when the location comes back: the first asks for the
     * distance check, the second makes that check use the selected branch instead of the code
     * field.
     */
    private boolean _validateDistance = false;
    private boolean _validateSucursal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initiate);

        // The caller passes the current State and the activity kind; without an ACTIVITY extra the
        // kind stays NONE and no kind-specific setup runs.
        Intent intent = getIntent();
        _state = (State)intent.getSerializableExtra("STATE");
        _activity = intent.getIntExtra("ACTIVITY", Activities.NONE);

        // Preferences are read before chooseActivity and fillStatusCombo because both use the
        // force flags, for the required markers and for the status placeholder.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _force_quantity = sharedPreferences.getBoolean("TRANS_FORCE_QUANTITY", false);
        _force_total = sharedPreferences.getBoolean("TRANS_FORCE_TOTAL", false);
        _force_status = sharedPreferences.getBoolean("TRANS_FORCE_STATUS", false);
        _validate_quantity = sharedPreferences.getBoolean("TRANS_VALIDATE_QUANTITY", false);
        _validate_total = sharedPreferences.getBoolean("TRANS_VALIDATE_TOTAL", false);

        chooseActivity();
        fillStatusCombo(_activity);

        Button btnOk = findViewById(R.id.initiate_btnOk);
        btnOk.setOnClickListener(v -> HandleBtnOk());

        Button btnCancel = findViewById(R.id.initiate_btnCancel);
        btnCancel.setOnClickListener(view -> HandleBtnCancel());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * A missing or blank status does not block sending: the user is asked and may still go on with
     * InititateSendProcess.
     */
    private void HandleBtnOk(){
        if(validateStatus()) {
            InititateSendProcess();
        }
        else {
            ConfirmCorruptStatus();
        }
    }

    /**
     * Runs Validate and the PDI or branch rules, sets the distance flags, then either asks about
     * marking the PDI processed or goes straight to SendEvent; each failing rule shows a message
     * and returns without sending.
     */
    private void InititateSendProcess(){

        if(Validate()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean pdiAfterCheckin = sharedPreferences.getBoolean("FORCE_PDI_AF_CHECKIN", false);
            boolean validatePdiAfterCheckin = sharedPreferences.getBoolean("VALDISTPDI_CHECKIN", false);
            boolean sucursalForCheck = sharedPreferences.getBoolean("USE_SUC_AS_CHECKIN", false);
            int catPdiCurrentCategory = sharedPreferences.getInt("CATPDI_CURRENT_CATEGORY",0);

            // Entities for the typed code: a PDI, a pending update and a folio, any of which may
            // be null.
            PdiEntities entities = PdiEntities.fromCode(this, ((TextInputEditText) findViewById(R.id.initiate_txtCode)).getText().toString());
            // Reset on every attempt so that a rule from an earlier try cannot reach the location
            // result of this one.
            _validateDistance = false;
            _validateSucursal = false;

            if(_activity == Activities.INMEDIATE || _activity == Activities.TRANSACTION) {
                if(pdiAfterCheckin || validatePdiAfterCheckin) {

                    // With either preference on, a code that matches no PDI, no update and no
                    // folio is rejected.
                    if(entities.getPdi() == null && entities.getUpdate() == null && entities.getFolio() == null){
                        MessageBox("El PDI no existe y deber\u00e1 crearlo para continuar.");
                        return;
                    }

                    // A pending update skips this test; otherwise a PDI needs accuracy value 1,
                    // and a folio needs a 'CF' confirmation and coordinates that are not both
                    // zero, so latitude 0 with longitude 5 passes.
                    if(pdiAfterCheckin && entities.getUpdate() == null) {
                        if (entities.getPdi() != null) {
                            if(entities.getPdi().getDirExactitud() != 1) {
                                MessageBox("Debe actualizar la ubicaci\u00f3n f\u00edsica del PDI a 'CF' para continuar.");
                                return;
                            }
                        } else if (entities.getFolio() != null) {
                            if(!entities.getFolio().getPdiConfim().equalsIgnoreCase("CF") || (entities.getFolio().getPdiLatitude() == 0 && entities.getFolio().getPdiLongitude() == 0)) {
                                MessageBox("Debe actualizar la ubicaci\u00f3n f\u00edsica del PDI a 'CF' para continuar.");
                                return;
                            }
                        }
                    }

                    // Only the distance preference turns on the check made once the location
                    // arrives.
                    _validateDistance = validatePdiAfterCheckin;
                }
            }
            else if (sucursalForCheck && (_activity == Activities.INITIATE_DAY || _activity == Activities.RE_INITIATE_WORK)) {
                Spinner cmbSucursal = findViewById(R.id.initiate_cmbSucursal);
                XMLSucursalesHandler.NameValue sucursal = _sucursales.get(cmbSucursal.getSelectedItemPosition() - 1);
                entities = PdiEntities.fromCode(this, sucursal.getName());

                if(entities.getPdi() == null) {
                    MessageBox("La sucursal no ha sido asignada, por favor solic\u00edtelo a su administrador.");
                    return;
                }

                if(pdiAfterCheckin){
                    if(entities.getPdi().getDirExactitud() != 1) {
                        MessageBox("Debe actualizar la ubicaci\u00f3n f\u00edsica de la sucursal a 'CF' para continuar.");
                        return;
                    }
                }
                // Both flags follow the distance preference, so the later check looks the branch
                // up again rather than the code field.
                _validateDistance = validatePdiAfterCheckin;
                _validateSucursal = validatePdiAfterCheckin;
            }

            // Only immediate transactions can ask about marking processed. With no categories, no
            // PDI, or a processed PDI while a current category is set, the event is sent directly.
            if(_activity == Activities.INMEDIATE){
                if(entities.getCategories().size() == 0 ){
                    SendEvent();
                }
                else {
                    if (entities.getPdi() != null && (!entities.getPdi().isProcessed() || catPdiCurrentCategory == 0)) {
                        ConfirmProcessed();
                    }
                    else {
                        SendEvent();
                    }
                }
            }
            else {
                SendEvent();
            }
        }
    }

    /**
     * Fails when the status spinner has no items or the selected entry is blank; the placeholder
     * added by fillStatusCombo passes here and is caught by Validate instead.
     */
    private boolean validateStatus(){
        Spinner spnStatus = findViewById(R.id.initiate_cmbStatus);
        if(spnStatus.getSelectedItem() == null) return false;
        if(spnStatus.getSelectedItem().toString().trim().length() == 0) return false;
        return true;
    }

    /**
     * Non-cancelable prompt: yes goes on with InititateSendProcess, so Validate and the PDI rules
     * still run; cancel leaves the form open.
     */
    private void ConfirmCorruptStatus(){
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setCancelable(false);
        alert.setMessage("Su listado de estatus est\u00e1 corrupto y hay un Estatus inv\u00e1lido para este evento. Debe volver a sincronizar los datos de la aplicaci\u00f3n desde el men\u00fa principal del programa. \u00bfDesea continuar con el env\u00edo de su evento?");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Si",(dialog, which) -> {
            dialog.dismiss();
            InititateSendProcess();
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",(dialog, which) -> dialog.dismiss());

        alert.show();
    }

    /**
     * Yes goes through setProcessed, which ends in SendEvent either directly or after the category
     * screen; No sends the event without marking anything.
     */
    private void ConfirmProcessed() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setCancelable(false);
        alert.setMessage("Desea marcar este PDI como procesado en la categor\u00eda actual?");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Si",(dialog, which) -> {
            dialog.dismiss();
            setProcessed();
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No",(dialog, which) -> {
            dialog.dismiss();
            SendEvent();
        });

        alert.show();
    }

    /**
     * Marks the code field's PDI as processed: in the current category when preferences set one,
     * else in its only category, or through PDIProcessedActivity when it has several.
     */
    private void setProcessed(){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int catPdiCurrentCategory = sharedPreferences.getInt("CATPDI_CURRENT_CATEGORY",0);

        TextInputEditText txtCode = findViewById(R.id.initiate_txtCode);

        PointOfInterestDS pointOfInterestDS = new PointOfInterestDS(this);
        pointOfInterestDS.open();

        // ConfirmProcessed is only offered when PdiEntities found a PDI for this code, which is
        // the code looked up here.
        PointOfInterestDS.PDI pdi = pointOfInterestDS.getPDIByCode(0, txtCode.getText() == null? "" : txtCode.getText().toString());

        if(catPdiCurrentCategory == 0){
            ArrayList<PointOfInterestDS.Category> categories = pointOfInterestDS.getCategoriesForPdi(pdi.getId());
            // The store is closed before the child screen starts. Its return arrives as
            // ACTIVITY_PDI_PROCESSED and sends the event whatever the result code.
            if(categories.size() > 1){
                pointOfInterestDS.close();

                Intent intent = new Intent(this, PDIProcessedActivity.class);
                intent.putExtra("ID", pdi.getId());

                startActivityForResult(intent, ACTIVITY_PDI_PROCESSED);
            }
            else {
                if(categories.size() == 1){
                    PointOfInterestDS.Category cat = categories.get(0);
                    // A single category is marked without asking, then the event goes out.
                    pointOfInterestDS.setProcessed(cat.getId(), pdi.getId(), true);
                    pointOfInterestDS.close();

                    SendEvent();
                }
                else {
                    // A PDI in no category has nothing to mark: the event is sent as it is.
                    pointOfInterestDS.close();
                    SendEvent();
                }
            }
        }
        else {
            pointOfInterestDS.setProcessed(catPdiCurrentCategory, pdi.getId(), true);
            pointOfInterestDS.close();

            SendEvent();
        }
    }

    /**
     * Builds the event from the form and parks a copy in _eventData, then starts
     * GetLocationActivity; nothing is sent here, the rest happens in onActivityResult.
     */
    private void SendEvent() {
        TextInputEditText txtCode = findViewById(R.id.initiate_txtCode);
        TextInputEditText txtComments = findViewById(R.id.initiate_txtComments);
        Spinner cmbStatus = findViewById(R.id.initiate_cmbStatus);
        Spinner cmbSucursal = findViewById(R.id.initiate_cmbSucursal);
        TextInputEditText txtTransactionNumber = findViewById(R.id.initiate_txtTransNumber);
        TextInputEditText txtQuantity = findViewById(R.id.initiate_txtQuantity);
        TextInputEditText txtTotal = findViewById(R.id.initiate_txtTotal);

        DataHolder holder = new DataHolder();

        // End of day carries the id of the current work record, so it relies on the state having
        // current work data.
        if(_activity == Activities.END_DAY) {
            holder.setId(_state.getCurrentWorkData().getId());
        }

        holder.setActivity(_activity);

        // Day start and re-entry take the code from the selected branch name, other kinds from the
        // code field; spinner position 2 gives _sucursales element 1.
        if(_activity == Activities.INITIATE_DAY || _activity == Activities.RE_INITIATE_WORK){
            XMLSucursalesHandler.NameValue sucursal = _sucursales.get(cmbSucursal.getSelectedItemPosition() - 1);
            holder.setCode(sucursal.getName());
        }
        else {
            holder.setCode(txtCode.getText() == null ? "" : txtCode.getText().toString());
        }

        holder.setStatus(cmbStatus.getSelectedItem() == null? "" : cmbStatus.getSelectedItem().toString());
        holder.setComments(txtComments.getText() == null ? "" : txtComments.getText().toString());

        // Quantity and total are only set for immediate transactions; other kinds leave them as
        // the DataHolder has them.
        if(_activity == Activities.INMEDIATE) {
            holder.setQuantity(txtQuantity.getText() == null ? "" : txtQuantity.getText().toString());
            holder.setTotal(txtTotal.getText() == null ? "" : txtTotal.getText().toString());
        }

        holder.setTransactionNumber(txtTransactionNumber.getText() == null? "" : txtTransactionNumber.getText().toString());
        holder.setBatteryLevel(Common.getBatteryLevel(this));

        _eventData = holder.Clone();

        Intent intent = new Intent(this, GetLocationActivity.class);
        // The location comes back as ACTIVITY_GET_LOCATION, where the distance check and the send
        // are started.
        intent.putExtra("STATE", _state.Clone());
        startActivityForResult(intent, ACTIVITY_GET_LOCATION);
    }

    /**
     * Builds the event that closes the running activity before the new one. Each kind maps to its
     * change counterpart (WORKING and INMEDIATE both give CHANGE_WORKING); any other kind stays
     * NONE and then gets an empty status.
     */
    private DataHolder getTerminateEvent(){

        int activity = Activities.NONE;

        if(_state.getCurrentEventData().getActivity() == Activities.WORKING){
            activity = Activities.CHANGE_WORKING;
        }

        if(_state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO){
            activity = Activities.CHANGE_TRANSIT;
        }

        if(_state.getCurrentEventData().getActivity() == Activities.TRANSACTION){
            activity = Activities.CHANGE_TRANSACTION;
        }

        if(_state.getCurrentEventData().getActivity() == Activities.INMEDIATE){
            activity = Activities.CHANGE_WORKING;
        }

        if(_state.getCurrentEventData().getActivity() == Activities.MEAL){
            activity = Activities.CHANGE_MEAL;
        }

        if(_state.getCurrentEventData().getActivity() == Activities.PERSONAL){
            activity = Activities.CHANGE_PERSONAL;
        }

        if(_state.getCurrentEventData().getActivity() == Activities.SLEEP){
            activity = Activities.CHANGE_SLEEP;
        }

        DataHolder holder = new DataHolder();
        holder.setId(_state.getCurrentEventData().getId());
        holder.setActivity(activity);
        holder.setBatteryLevel(Common.getBatteryLevel(this));

        holder.setCode(_state.getCurrentEventData().getCode());
        // Status is the first entry listed for the change role, in the form 'name - value'.
        holder.setStatus(getStatusForActivity(activity));
        holder.setComments("");

        holder.setQuantity("");
        holder.setTotal("");

        //Conservar el numero de transaccion generado por un folio al cerrar las actividades de YENDO A y TRANSACCION.
        if((_state.getCurrentEventData().getTransactionNumber().startsWith("FI:"))
                && (activity == Activities.CHANGE_TRANSIT
                || activity == Activities.CHANGE_TRANSACTION)
        ) {
            // A transit opened with 'FI:57' closes with 'FI:57' too; any other closing event gets
            // an empty number.
            holder.setTransactionNumber(_state.getCurrentEventData().getTransactionNumber());
        }
        else {
            holder.setTransactionNumber("");
        }

        return  holder;
    }

    /**
     * Returns the first status of the change role for the kind, joined as 'name - value'; an
     * unmapped kind, a missing file or role, or an empty list give an empty string.
     */
    private String getStatusForActivity(int activity){
        String role = "";

        if(activity == Activities.CHANGE_WORKING)
            role = "CambiarTrabajo";
        else if(activity == Activities.CHANGE_TRANSIT)
            role = "CambiarYendoA";
        else if(activity == Activities.CHANGE_TRANSACTION)
            role = "CambiarTransaccion";
        else if(activity == Activities.CHANGE_MEAL)
            role = "CambiarComida";
        else if(activity == Activities.CHANGE_PERSONAL)
            role = "CambiarPersonal";
        else if(activity == Activities.CHANGE_SLEEP)
            role = "CambiarDescansar";

        if(role.length() > 0){
            ArrayList<XMLStatusHandler.NameValue> status = readStatus(role);
            if(status != null){
                if(status.size() > 0){
                    return status.get(0).getName() + " - " + status.get(0).getValue();
                }
            }
        }

        return "";
    }

    /**
     * Drives the flow after each child screen. Results other than RESULT_OK are ignored, except
     * for the processed-category screen, whose return always sends the event.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACTIVITY_GET_LOCATION && resultCode == RESULT_OK){
            // Location from GetLocationActivity, kept for the send step and stored into the event
            // once the send succeeds.
            _location = (Location) data.getSerializableExtra("LOCATION");
            Double distance = null;
            double maxDistance = 0d;

            // The check-in distance test set up by InititateSendProcess; it must pass before
            // anything is sent.
            if(_validateDistance){
                Log.d("TEST", "SE ESTA VALIDANDO DISTANCIA");

                // Entities are looked up again (the selected branch for activities 1 and 9, else
                // the code field), since only the flags survive the trip to GetLocationActivity.
                PdiEntities entities = PdiEntities.fromCode(this, _validateSucursal ? _sucursales.get(((Spinner) findViewById(R.id.initiate_cmbSucursal)).getSelectedItemPosition() - 1).getName() : ((TextInputEditText) findViewById(R.id.initiate_txtCode)).getText().toString());
                // Reference point priority: pending update, then PDI, then folio. The limit is
                // twice the point's maximum visit distance, or 100 when that is zero or less; 40
                // gives 80 and 0 gives 100.
                if(entities.getUpdate() != null) {
                    distance = Common.distance(_location.getLatitude(), _location.getLongitude(), entities.getUpdate().getLatitude(), entities.getUpdate().getLongitude());
                    maxDistance = (entities.getUpdate().getVisDistMax() <= 0 ) ? 100 : entities.getUpdate().getVisDistMax() * 2;
                }
                else if(entities.getPdi() != null) {
                    distance = Common.distance(_location.getLatitude(), _location.getLongitude(), entities.getPdi().getLatitude(), entities.getPdi().getLongitude());
                    maxDistance = (entities.getPdi().getVisDistMax() <= 0 ) ? 100 : entities.getPdi().getVisDistMax() * 2;
                }
                else if (entities.getFolio() != null) {
                    distance = Common.distance(_location.getLatitude(), _location.getLongitude(), entities.getFolio().getPdiLatitude(), entities.getFolio().getPdiLongitude());
                    maxDistance = (entities.getFolio().getPdiVisMaxDist() <= 0 ) ? 100 : entities.getFolio().getPdiVisMaxDist() * 2;
                }

                Log.d("VALIDA", "D: " + distance + " M: " + maxDistance );

                // No reference point leaves distance null and blocks sending; a distance equal to
                // the limit passes, so 80 against 80 is accepted.
                if(distance != null && !(distance > maxDistance)) {
                    // The closing event for the running activity is queued before the new event.
                    State state = _state.Clone();
                    if (_state.getCurrentEventData() != null) {
                        state.getDataToSend().add(getTerminateEvent());
                    }
                    state.getDataToSend().add(_eventData.Clone());
                    Intent sendActivity = new Intent(this, SendActivity.class);
                    sendActivity.putExtra("STATE", state);
                    sendActivity.putExtra("LOCATION", _location);
                    startActivityForResult(sendActivity, ACTIVITY_SEND_DATA);
                } else {
                    // Branch failures get their own message; PDI failures differ only in whether
                    // the state says the user is inside a building.
                    if(_validateSucursal){
                        MessageBox("No puede iniciar a trabajar en la sucursal alejado de ella. ac\u00e9rquese.");
                    }
                    else if(_state.isInsideBuilding()) {
                        MessageBox("No puede iniciar la transacci\u00f3n (Check-in) alejado del PDI, ac\u00e9rquese. La ubicaci\u00f3n es dentro de un edificio y podr\u00eda ser de la visita anterior, por favor verif\u00edquela. De ser necesario modifique la ubicaci\u00f3n del PDI. Su supervisor ser\u00e1 notificado.");
                    }
                    else {
                        MessageBox("No puede iniciar la transacci\u00f3n (Check-in) alejado del PDI, ac\u00e9rquese. De ser necesario modifique la ubicaci\u00f3n del PDI. Su supervisor ser\u00e1 notificado.");
                    }
                }
            }
            else {
                // Without the check-in test, leaving a running transaction is still measured
                // against that transaction's PDI, but a failure only asks for confirmation.
                if(_state.getCurrentEventData() != null && _state.getCurrentEventData().getActivity() == Activities.TRANSACTION) {
                    //VALIDACION DE FIN DE TRANSACCION AUTOMATICO.
                    PdiEntities entities = PdiEntities.fromCode(this, _state.getCurrentEventData().getCode());
                    // Same reference point priority and limit rule as the check-in test above.
                    if (entities.getUpdate() != null) {
                        distance = Common.distance(_location.getLatitude(), _location.getLongitude(), entities.getUpdate().getLatitude(), entities.getUpdate().getLongitude());
                        maxDistance = (entities.getUpdate().getVisDistMax() <= 0 ) ? 100 : entities.getUpdate().getVisDistMax() * 2;
                    }
                    else if (entities.getPdi() != null) {
                        distance = Common.distance(_location.getLatitude(), _location.getLongitude(), entities.getPdi().getLatitude(), entities.getPdi().getLongitude());
                        maxDistance = (entities.getPdi().getVisDistMax() <= 0 ) ? 100 : entities.getPdi().getVisDistMax() * 2;
                    }
                    else if (entities.getFolio() != null) {
                        distance = Common.distance(_location.getLatitude(), _location.getLongitude(), entities.getFolio().getPdiLatitude(), entities.getFolio().getPdiLongitude());
                        maxDistance = (entities.getFolio().getPdiVisMaxDist() <= 0 ) ? 100 : entities.getFolio().getPdiVisMaxDist() * 2;
                    }

                    Log.d("VALIDA", "D: " + distance + " M: " + maxDistance );

                    // Here a missing reference point counts as too far and raises the prompt
                    // instead of blocking.
                    if(distance == null || distance > maxDistance) {
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setCancelable(false);
                        alert.setMessage("Se est\u00e1 haciendo un fin de transacci\u00f3n autom\u00e1tico (check-out) y no est\u00e1s en la ubicaci\u00f3n del PDI o cliente.\nDeseas continuar?");
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Si", (dialog, which) -> {
                            dialog.dismiss();

                            State state = _state.Clone();
                            if (_state.getCurrentEventData() != null) {
                                state.getDataToSend().add(getTerminateEvent());
                            }
                            state.getDataToSend().add(_eventData.Clone());
                            Intent sendActivity = new Intent(this, SendActivity.class);
                            sendActivity.putExtra("STATE", state);
                            sendActivity.putExtra("LOCATION", _location);
                            startActivityForResult(sendActivity, ACTIVITY_SEND_DATA);
                        });

                        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> {
                            dialog.dismiss();
                        });

                        alert.show();
                    }
                    else {
                        State state = _state.Clone();
                        if (_state.getCurrentEventData() != null) {
                            state.getDataToSend().add(getTerminateEvent());
                        }
                        state.getDataToSend().add(_eventData.Clone());
                        Intent sendActivity = new Intent(this, SendActivity.class);
                        sendActivity.putExtra("STATE", state);
                        sendActivity.putExtra("LOCATION", _location);
                        startActivityForResult(sendActivity, ACTIVITY_SEND_DATA);
                    }
                }
                else {
                    // No distance rule applies, so the closing event and the new event are sent at
                    // once.
                    State state = _state.Clone();
                    if (_state.getCurrentEventData() != null) {
                        state.getDataToSend().add(getTerminateEvent());
                    }
                    state.getDataToSend().add(_eventData.Clone());
                    Intent sendActivity = new Intent(this, SendActivity.class);
                    sendActivity.putExtra("STATE", state);
                    sendActivity.putExtra("LOCATION", _location);
                    startActivityForResult(sendActivity, ACTIVITY_SEND_DATA);
                }
            }
        }
        else if(requestCode == ACTIVITY_SEND_DATA && resultCode == RESULT_OK){
            // The state returned by SendActivity replaces _state; every update below is made on
            // that object.
            _state = (State) data.getSerializableExtra("STATE");

            _eventData.setLocation(_location);

            // A day start becomes WORKING and also opens a new work record; a re-entry becomes
            // WORKING but keeps the existing work record.
            boolean newWork = false;
            if(_eventData.getActivity() == Activities.INITIATE_DAY) {
                _eventData.setActivity(Activities.WORKING);
                newWork = true;
            }

            if(_eventData.getActivity() == Activities.RE_INITIATE_WORK){
                _eventData.setActivity(Activities.WORKING);
            }

            // For code-based kinds, when the PDI exists in the local store, its trimmed code is
            // saved as the last PDI and its name is copied into the event.
            if(_activity == Activities.INMEDIATE || _activity == Activities.TRANSACTION || _activity == Activities.TRANSIT_TO) {
                TextInputEditText txtCode = findViewById(R.id.initiate_txtCode);

                PointOfInterestDS pointOfInterestDS = new PointOfInterestDS(this);
                pointOfInterestDS.open();

                //Guardar último PDI seleccionado
                PointOfInterestDS.PDI pdi = pointOfInterestDS.getPDIByCode(0, txtCode.getText() == null? "" : txtCode.getText().toString());
                pointOfInterestDS.close();

                if(pdi != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edt = sharedPreferences.edit();
                    edt.putString("CATPDI_LAST_PDI_CODE", ((TextInputEditText) findViewById(R.id.initiate_txtCode)).getText().toString().trim());
                    edt.apply();

                    _eventData.setPdiName(pdi.getName());
                }
            }

            // The sent event becomes the current one. End of day then clears both current event
            // and current work; this is tested on _eventData, whose END_DAY kind is not rewritten
            // above.
            _state.setCurrentEventData(_eventData.Clone());
            if(newWork) {
                _state.setCurrentWorkData(_eventData.Clone());
            }

            if(_eventData.getActivity() == Activities.END_DAY) {
                _state.setCurrentWorkData(null);
                _state.setCurrentEventData(null);
            }

            // Change time and save happen before any SMS or server report, so the state is stored
            // even when those fail.
            _state.setChangeAt(System.currentTimeMillis());
            _state.Save(getApplicationContext());

            // After a transit, the folio is the one picked from the list if its PDI code still
            // matches the code field, else the first folio stored for that PDI.
            if (_activity == Activities.TRANSIT_TO) {
                TextInputEditText txtCode = findViewById(R.id.initiate_txtCode);

                PrecaptureDS.Folio folio = null;
                if(_lastFolio != null && _lastFolio.getPdiCode().equals(txtCode.getText() == null ? "" : txtCode.getText().toString())) {
                    folio = _lastFolio;
                }
                else{
                    PrecaptureDS precaptureDS = new PrecaptureDS(this);
                    precaptureDS.open();
                    ArrayList<PrecaptureDS.Folio> foliosToSend = precaptureDS.getFoliosByPdi(txtCode.getText() == null ? "" : txtCode.getText().toString());
                    precaptureDS.close();

                    if (foliosToSend.size() > 0) {
                        folio = foliosToSend.get(0);
                    }
                }

                Log.w("TEST", "ANTES DEL FOLIO " + txtCode.getText() );
                if(folio != null) {
                    Log.d("TEST", String.format("FOLIO: %s", folio.getId()));
                    Log.d("TEST", String.format("TELS: %s", folio.getSMSTelsTransit()));
                    Log.d("TEST", String.format("MSGS: %s", folio.getSMSMsgTransit()));

                    // SMS and the server report only run when the folio has both phone numbers and
                    // a message text; otherwise the screen closes at once.
                    if (TextUtils.getTrimmedLength(folio.getSMSTelsTransit()) > 0 && TextUtils.getTrimmedLength(folio.getSMSMsgTransit()) > 0) {
                        try {
                            //Enviar el SMS
                            SmsManager smsManager = SmsManager.getDefault();
                            ArrayList<String> parts = smsManager.divideMessage(folio.getSMSMsgTransit());
                            // Numbers are comma separated and each one gets every part of the
                            // divided message, so 'a,b' gives two sends.
                            String[] phones = folio.getSMSTelsTransit().split(",");
                            for (String phone : phones) {
                                smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
                            }
                            Toast.makeText(getApplicationContext(), "SMS Folio b2b enviado", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            // A failed SMS is logged and shown, but the server report below still
                            // runs.
                            Logger.e("INITIATE", String.format(Locale.getDefault(), "Cannot send SMS. Folio: %d Error: %s", folio.getId(), e.getMessage()));
                            Toast.makeText(getApplicationContext(), "No se pudo enviar SMS Folio b2b", Toast.LENGTH_LONG).show();
                        }

                        // The screen stays open until SyncTransitTo finishes, then closes through
                        // onTransitToReported whatever the server answered.
                        SyncTransitTo sync = new SyncTransitTo(this, folio.getRutaId(), folio.getIdInterno());
                        sync.execute();
                    }
                    else{
                        Intent intent = getIntent();
                        intent.putExtra("STATE", _state);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                else{
                    Intent intent = getIntent();
                    intent.putExtra("STATE", _state);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            else {
                Intent intent = getIntent();
                intent.putExtra("STATE", _state);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else if(requestCode == ACTIVITY_SELECT_CODE && resultCode == RESULT_OK){
            // A code picked from the PDI list. Setting it fires the code watcher, which clears the
            // number unless the code matches _lastFolio; the field is then enabled in every case.
            String code = data.getStringExtra("CODE");
            if(code != null){
                ((TextInputEditText) findViewById(R.id.initiate_txtCode)).setText(code);
                ((TextInputEditText) findViewById(R.id.initiate_txtTransNumber)).setEnabled(true);
            }
        }
        else if(requestCode == ACTIVITY_LIST_FOLIOS && resultCode == RESULT_OK) {
            // The code is set first, so the watcher runs with the old _lastFolio; the number is
            // then forced to 'FI:<id>' and locked (folio 57 gives 'FI:57'). _lastFolio is updated
            // last, so later code edits compare against this folio. A missing extra gives
            // Long.MIN_VALUE.
            String pdiCode = data.getStringExtra("PDI_CODE");
            long id = data.getLongExtra("FOLIO_ID", Long.MIN_VALUE);
            ((TextInputEditText) findViewById(R.id.initiate_txtCode)).setText(pdiCode);

            TextInputEditText txtPolizaId = (TextInputEditText) findViewById(R.id.initiate_txtTransNumber);
            txtPolizaId.setText(String.format(Locale.US, "FI:%d", id));
            txtPolizaId.setEnabled(false);

            _lastFolio = getFolioByIdInterno(id);
        }
        else if(requestCode == ACTIVITY_SELECT_SUCURSAL && resultCode == RESULT_OK){
            // Selection is i + 1 to skip the placeholder; a code not in the list leaves the
            // spinner unchanged, and a null code matches nothing.
            String code = data.getStringExtra("SELECTED_CODE");
            // The event code of activities 1 and 9 is taken from the branch spinner.
            for (int i = 0; _sucursales != null && i < _sucursales.size(); i++)
                if (_sucursales.get(i).getName().equals(code)) ((Spinner) findViewById(R.id.initiate_cmbSucursal)).setSelection(i + 1);
        }
        else if(requestCode == ACTIVITY_PDI_PROCESSED) {
            // Sent whether the category screen returned OK or was cancelled.
            SendEvent();
        }
    }

    /**
     * Called by SyncTransitTo when the report ends; returns the saved state as RESULT_OK, like the
     * other exits after a send.
     */
    private void onTransitToReported() {
        Intent intent = getIntent();
        intent.putExtra("STATE", _state);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back and Cancel both hand back the current state with RESULT_CANCELED, so the caller
        // still gets the state object.
        Intent intent = getIntent();
        intent.putExtra("STATE", _state);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Parses the numeric part of an 'FI:' number, such as '57'; text that is not a number gives
     * null instead of an exception.
     */
    private PrecaptureDS.Folio getFolioByIdInterno(String folioStr) {
        try {
            long id = Long.parseLong(folioStr);
            return getFolioByIdInterno(id);
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Opens the folio store for a single lookup and closes it again; the result may be null when
     * no folio has that id.
     */
    private PrecaptureDS.Folio getFolioByIdInterno(long id) {
        PrecaptureDS pds = new PrecaptureDS(this);
        pds.open();
        PrecaptureDS.Folio folio = pds.getFolioByIdInterno(id);
        pds.close();

        return folio;
    }

    private void HandleBtnCancel(){
        Intent intent = getIntent();
        intent.putExtra("STATE", _state);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Checks the required fields for the kind and focuses the first bad one through MessageBox.
     * The code is required for every kind not listed, such as transit and both transaction kinds.
     */
    private boolean Validate(){
        if (_activity != Activities.MEAL &&
                _activity != Activities.END_DAY &&
                _activity != Activities.PERSONAL &&
                _activity != Activities.RE_INITIATE_WORK &&
                _activity != Activities.INITIATE_DAY &&
                _activity != Activities.SLEEP) {
            TextInputEditText txtCode = findViewById(R.id.initiate_txtCode);
            if (txtCode.getText().toString().trim().length() == 0) {
                MessageBox("El campo c\u00f3digo es requerido.", txtCode);
                return false;
            }
        }

        if(_activity == Activities.INITIATE_DAY || _activity == Activities.RE_INITIATE_WORK){
            Spinner cmbSucursal = findViewById(R.id.initiate_cmbSucursal);
            // Position 0 is the placeholder added by fillSucursalesCombo.
            if(cmbSucursal.getSelectedItemPosition() == 0){
                MessageBox("Por favor seleccione una sucursal.", cmbSucursal);
                return false;
            }
        }

        // The status placeholder only exists for immediate transactions with forced status, which
        // is the one case checked here; text made only of spaces counts as empty.
        if (_activity == Activities.INMEDIATE) {
            if(_force_status) {
                Spinner cmbStatus = findViewById(R.id.initiate_cmbStatus);
                if (cmbStatus.getSelectedItemPosition() == 0) {
                    MessageBox("El campo Estatus es requerido.", cmbStatus);
                    return false;
                }
            }

            if (_force_quantity) {
                TextInputEditText txtQuantity = findViewById(R.id.initiate_txtQuantity);
                if (txtQuantity.getText().toString().trim().length() == 0) {
                    MessageBox("El campo Cantidad es requerido.", txtQuantity);
                    return false;
                }
            }

            if (_force_total) {
                TextInputEditText txtTotal = findViewById(R.id.initiate_txtTotal);
                if (txtTotal.getText().toString().trim().length() == 0) {
                    MessageBox("El campo Total es requerido.", txtTotal);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Fills the status spinner with 'name - value' entries of the XML role for the kind. A kind
     * with no role leaves the spinner as the layout has it, and a missing file gives an empty or
     * placeholder-only list.
     */
    private void fillStatusCombo(int activity) {
        String role = "";
        if(activity == Activities.INITIATE_DAY) role = "IniciarTrabajo";
        else if(activity == Activities.TRANSIT_TO) role = "YendoA";
        else if(activity == Activities.TRANSACTION) role = "Transaccion";
        else if(activity == Activities.INMEDIATE) role = "TransaccionInmediata";
        else if(activity == Activities.RE_INITIATE_WORK) role = "ReIngresarTrabajo";
        else if(activity == Activities.MEAL) role = "Comida";
        else if(activity == Activities.PERSONAL) role = "Personal";
        else if(activity == Activities.SLEEP) role = "Descansar";
        else if(activity == Activities.END_DAY) role = "TerminarTrabajo";

        if(role.length() > 0){
            ArrayList<XMLStatusHandler.NameValue> status = readStatus(role);
            ArrayList<String> states = new ArrayList<>();

            // With forced status on an immediate transaction a placeholder goes to position 0,
            // where Validate rejects it.
            if(_force_status == true && activity == Activities.INMEDIATE) states.add("Seleccione una opci\u00f3n");

            if(status != null){
                for(XMLStatusHandler.NameValue nv : status){
                    states.add(nv.getName() + " - " + nv.getValue());
                }
            }

            SimpleListAdapter statesAdapter = new SimpleListAdapter(this, states);
            statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner sp = findViewById(R.id.initiate_cmbStatus);
            sp.setAdapter(statesAdapter);
        }
    }

    /**
     * Parses Status.xml from app files on each call and returns the list for one role; a missing
     * file, a parse error (logged) or an unknown role give null.
     */
    private ArrayList<XMLStatusHandler.NameValue> readStatus(String role){
        Map<String, ArrayList<XMLStatusHandler.NameValue>> data = null;
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getFilesDir();
        File statusFile = new File(directory, "Status.xml");

        if(statusFile.exists()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                SAXParser parser = factory.newSAXParser();
                XMLStatusHandler xmlStatusHandler = new XMLStatusHandler();
                parser.parse(statusFile, xmlStatusHandler);

                data = xmlStatusHandler.GetData();
            }
            catch(Exception e){
                Logger.AppendLog("Cannot read Status XML: " + e.getMessage());
            }
        }

        if(data != null) {
            return data.get(role);
        }
        return null;
    }

    /**
     * Opens a picker for the code: the branch list for day start and re-entry, otherwise folios or
     * PDIs depending on what the stores hold.
     */
    private void HandleBtnCode() {
        if(_activity == Activities.INITIATE_DAY || _activity == Activities.RE_INITIATE_WORK){
            Intent intent = new Intent(this, ListSucursalesActivity.class);
            startActivityForResult(intent, ACTIVITY_SELECT_SUCURSAL);
        }
        else {
            PrecaptureDS precaptureDS = new PrecaptureDS(this);
            precaptureDS.open();
            ArrayList<PrecaptureDS.Folio> foliosToSend = precaptureDS.getActiveFolios();
            precaptureDS.close();

            //Validar si existen PDIs capturados para mostrar opcion.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int catPdiCurrentCategory = sharedPreferences.getInt("CATPDI_CURRENT_CATEGORY", 0);

            PointOfInterestDS pointOfInterestDS = new PointOfInterestDS(this);
            pointOfInterestDS.open();

            ArrayList<PointOfInterestDS.PDI> pdis;
            // PDIs are counted from the current category when preferences set one, else from all
            // PDIs.
            ArrayList<PointOfInterestDS.Category> categories = pointOfInterestDS.getCategoriesAsignadas();

            if(catPdiCurrentCategory == 0){
                pdis = pointOfInterestDS.getPdis();
            }
            else {
                pdis = pointOfInterestDS.getPdisByCategory(catPdiCurrentCategory);
            }

            pointOfInterestDS.close();

            // The chooser only shows when folios, PDIs and assigned categories all exist;
            // otherwise folios win over PDIs, and with neither a message is shown.
            if(foliosToSend.size() > 0 && pdis.size() > 0 && categories.size() > 0) {
                CharSequence[] values = {"Ordenes de servicio", "Listado de PDIs"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Listar c\u00f3digos");
                builder.setItems(values, (dialog, which) -> {
                    if(which == 0){
                        Intent intent = new Intent(this, ListFoliosActivity.class);
                        intent.putExtra("SELECTPDI", true);
                        startActivityForResult(intent, ACTIVITY_LIST_FOLIOS);
                    }
                    else if(which == 1){
                        Intent intent = new Intent(this, CodeOptionsActivity.class);
                        startActivityForResult(intent, ACTIVITY_SELECT_CODE);
                    }
                });
                builder.show();
            }
            else {
                if(foliosToSend.size() > 0){
                    Intent intent = new Intent(this, ListFoliosActivity.class);
                    intent.putExtra("SELECTPDI", true);
                    startActivityForResult(intent, ACTIVITY_LIST_FOLIOS);
                }
                else if(pdis.size() > 0){
                    Intent intent = new Intent(this, CodeOptionsActivity.class);
                    startActivityForResult(intent, ACTIVITY_SELECT_CODE);
                }
                else {
                    MessageBox("No tiene Pdis disponibles.");
                }
            }
        }
    }

    /**
     * Modal, non-cancelable message with a single OK button.
     */
    private void MessageBox(String msg){
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setCancelable(false);
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",(dialog, which) -> dialog.dismiss());
        alert.show();
    }

    /**
     * Like the one-argument version, but moves focus to the offending control once OK is pressed.
     */
    private void MessageBox(String msg, final View ctrl){
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setCancelable(false);
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",(dialog, which) -> {
            dialog.dismiss();
            ctrl.requestFocus();
        });
        alert.show();
    }

    /**
     * Loads branches from Sucursales.xml into _sucursales and the spinner behind a placeholder at
     * position 0, preselecting the file's default; with no match, or a missing or unreadable file,
     * the placeholder stays selected.
     */
    private void fillSucursalesCombo() {
        String defaultGuid = "";

        _sucursales = null;
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getFilesDir();
        File sucursalesFile = new File(directory, "Sucursales.xml");

        if(sucursalesFile.exists()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                SAXParser parser = factory.newSAXParser();
                XMLSucursalesHandler xmlSucursalesHandler = new XMLSucursalesHandler();
                parser.parse(sucursalesFile, xmlSucursalesHandler);
                _sucursales = xmlSucursalesHandler.getSucursales();

                defaultGuid = xmlSucursalesHandler.getDefault();
            }
            catch(Exception e){
                Logger.AppendLog("Cannot read Sucursales XML: " + e.getMessage());
            }
        }

        int selected = 0;
        ArrayList<String> sucs = new ArrayList<>();
        sucs.add("Seleccione una opci\u00f3n");

        if(_sucursales != null){
            for(int i = 0; i < _sucursales.size(); i++){
                XMLSucursalesHandler.NameValue nv = _sucursales.get(i);
                sucs.add(nv.getName() + " - " + nv.getValue());

                // Names match the default ignoring case; the selection is i + 1 for the
                // placeholder, and with repeated matches the last one wins.
                if(nv.getName().equalsIgnoreCase(defaultGuid)){
                    selected = i+1;
                }
            }
        }

        SimpleListAdapter sucAdapter = new SimpleListAdapter(this, sucs);
        sucAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sp = findViewById(R.id.initiate_cmbSucursal);
        sp.setAdapter(sucAdapter);
        sp.setSelection(selected);
    }

    /**
     * Shapes the form for the activity kind: title, logo, which of the code and branch panels
     * show, prefilled values and input rules. It runs before the status spinner is filled.
     */
    private void chooseActivity() {
        TextInputEditText txtTransNumber;

        TextView lblStatus = findViewById(R.id.initiate_lblStatus);
        TextInputEditText txtCode = findViewById(R.id.initiate_txtCode);
        ImageButton btnCodeOptions = findViewById(R.id.initiate_btnCodeOptions);
        LinearLayout pnlCode = findViewById(R.id.initiate_pnlCode);
        LinearLayout pnlSucursal = findViewById(R.id.initiate_pnlSucursal);

        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the method returns before the code button and the code watcher are
        // attached and before any panel changes.
        if(actionBar == null) return;

        pnlCode.setVisibility(View.VISIBLE);
        pnlSucursal.setVisibility(View.GONE);

        btnCodeOptions.setOnClickListener(view -> HandleBtnCode()
        );

        // Keeps the transaction number tied to the code: when the code equals _lastFolio's PDI
        // code the number shows 'FI:<internal id>' and is locked, such as 'FI:57'; any other code
        // clears and unlocks it.
        txtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                TextInputEditText txtPolizaId = (TextInputEditText) findViewById(R.id.initiate_txtTransNumber);
                if(_lastFolio == null || !editable.toString().equals(_lastFolio.getPdiCode())){
                    txtPolizaId.setText("");
                    txtPolizaId.setEnabled(true);
                }
                else {
                    txtPolizaId.setText(String.format(Locale.US,"FI:%d", _lastFolio.getIdInterno()));
                    txtPolizaId.setEnabled(false);
                }
            }
        });

        if(_activity == Activities.INITIATE_DAY) {
            setTitle(" Iniciar actividad laboral en:");
            actionBar.setLogo(R.mipmap.sol_big);
            pnlCode.setVisibility(View.GONE);
            pnlSucursal.setVisibility(View.VISIBLE);

            fillSucursalesCombo();

        } else if(_activity == Activities.RE_INITIATE_WORK) {
            setTitle(" Nueva Actividad: TRABAJAR");
            actionBar.setLogo(R.mipmap.trabajo_big);
            pnlCode.setVisibility(View.GONE);
            pnlSucursal.setVisibility(View.VISIBLE);
            fillSucursalesCombo();

        } else if(_activity == Activities.TRANSIT_TO) {
            setTitle(" Nueva Actividad: YENDO A");
            actionBar.setLogo(R.mipmap.transito_big);

        } else if(_activity == Activities.TRANSACTION) {
            setTitle(" Nueva Actividad: TRANSACCION");
            actionBar.setLogo(R.mipmap.transaction_big);
            lblStatus.setText("Tipo de Actividad");

            // A transaction right after a transit reuses the transit's code and any folio number
            // it has; the number is set after the code so that the watcher does not clear it.
            if (_state.getCurrentEventData() != null && _state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO) {
                txtCode.setText(_state.getCurrentEventData().getCode());

                if(_state.getCurrentEventData().getTransactionNumber().startsWith("FI:")) {
                    _lastFolio = getFolioByIdInterno(_state.getCurrentEventData().getTransactionNumber().replace("FI:",""));
                    txtTransNumber = findViewById(R.id.initiate_txtTransNumber);
                    txtTransNumber.setText(_state.getCurrentEventData().getTransactionNumber());
                    txtTransNumber.setEnabled(false);
                }
            }

        } else if(_activity == Activities.INMEDIATE) {
            setTitle(" Nueva Actividad: TRANS INMEDIATA");
            actionBar.setLogo(R.mipmap.transaction_big);
            lblStatus.setText("Tipo de Actividad");

            txtTransNumber = findViewById(R.id.initiate_txtTransNumber);
            TextInputEditText txtQuantity = findViewById(R.id.initiate_txtQuantity);
            TextInputEditText txtTotal = findViewById(R.id.initiate_txtTotal);
            txtTransNumber.setVisibility(View.VISIBLE);
            txtQuantity.setVisibility(View.VISIBLE);
            txtTotal.setVisibility(View.VISIBLE);

            // Same prefill as for a transaction, with the number again set after the code for the
            // same reason.
            if (_state.getCurrentEventData() != null && _state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO) {
                txtCode.setText(_state.getCurrentEventData().getCode());

                if(_state.getCurrentEventData().getTransactionNumber().startsWith("FI:")) {
                    _lastFolio = getFolioByIdInterno(_state.getCurrentEventData().getTransactionNumber().replace("FI:",""));
                    txtTransNumber.setText(_state.getCurrentEventData().getTransactionNumber());
                    txtTransNumber.setEnabled(false);
                }
            }

            // These required markers match the force flags that Validate checks.
            if(_force_quantity) {
                ImageView reqQuantity = findViewById(R.id.initiate_reqQuantity);
                reqQuantity.setVisibility(View.VISIBLE);
            }

            if(_force_total) {
                ImageView reqTotal = findViewById(R.id.initiate_reqTotal);
                reqTotal.setVisibility(View.VISIBLE);
            }

            if(_force_status) {
                ImageView reqStatus = findViewById(R.id.initiate_reqStatus);
                reqStatus.setVisibility(View.VISIBLE);
            }

            // The validate flags only switch the keyboard to decimal numbers; no value check is
            // made on send.
            if(_validate_quantity){
                txtQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            if(_validate_total) {
                txtTotal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

        } else if(_activity == Activities.MEAL) {
            setTitle(" Nueva Actividad: COMER");
            actionBar.setLogo(R.mipmap.meal_big);
            pnlCode.setVisibility(View.GONE);

        } else if(_activity == Activities.PERSONAL) {
            setTitle(" Nueva Actividad: PERSONAL");
            actionBar.setLogo(R.mipmap.personal_big);
            pnlCode.setVisibility(View.GONE);

        } else if(_activity == Activities.SLEEP) {
            setTitle(" Nueva Actividad: DESCANSAR");
            actionBar.setLogo(R.mipmap.sleep_big);
            pnlCode.setVisibility(View.GONE);

        } else if (_activity == Activities.END_DAY) {
            setTitle(" Nueva Actividad: FIN DEL DIA");
            actionBar.setLogo(R.mipmap.luna_big);
            pnlCode.setVisibility(View.GONE);
        }
    }

    /**
     * Reports to the server the transit to a folio and then closes the activity.
     */
    private static class SyncTransitTo extends AsyncTask<Void, Void, Integer> {
        /**
         * Server base address and device token come from preferences at construction; the route
         * and folio ids go into the JSON body.
         */
        private final String _server;
        private final String _token;
        private final long _routeId;
        private final long _folioId;

        /**
         * Weak reference so the task does not keep a closed screen alive.
         */
        private final WeakReference<InitiateActivity> _parentReference;

        public SyncTransitTo(InitiateActivity parent, long routeId, long folioId) {
            _parentReference = new WeakReference<>(parent);
            _routeId = routeId;
            _folioId = folioId;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parent);
            _server = sharedPreferences.getString("USER_SERVER_AUX1", "https://www.server.example/MapCELWS");
            _token = sharedPreferences.getString("LOGIN_TOKEN",  "");
        }

        /**
         * Posts {routeId, folioId} to '<server>/api/v1.0/devices/<token>/confirmtransit'. Returns
         * 0 only when HttpClient.post gives back '200', and -1 for a JSON error, a null reply or
         * any other answer.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            String url;
            String responseStr;
            JSONObject data = new JSONObject();
            try {
                data.put("routeId", _routeId);
                data.put("folioId", _folioId);
            }
            catch(Exception e){
                Logger.e("LOGIN", "no se puede crear post para reporte transit_to: " + e.getMessage());
                return -1;
            }

            Logger.d("TEST", "POST DATA:" + data);

            url = String.format("%s/api/v1.0/devices/%s/confirmtransit", _server, _token);
            responseStr = HttpClient.post("TRANSITTO", url, data.toString());

            if (responseStr != null) {
                if (responseStr.equals("200")) {
                    Logger.d("TEST", "TRANSITTO CONFIRMED");
                    return 0;
                } else {
                    Logger.e("TEST", "Respuesta desconocida al reportar transit_to: " + responseStr);
                    return -1;
                }
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The result is not inspected: the screen closes for 0 and -1 alike, unless it is
            // already finishing or gone.
            InitiateActivity activity = _parentReference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onTransitToReported();
            }
        }
    }
}
