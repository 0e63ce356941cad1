/*
 * Records an intermediate-status event, either for the current activity or for entering or leaving
 * a building, as chosen by the TASK extra (0, 1 or 2). The caller's State arrives in the STATE
 * extra. OK builds a DataHolder from the form, then two child screens run in order:
 * GetLocationActivity for a position, then SendActivity with a cloned state carrying the new
 * record. When sending succeeds, the returned state goes back to the caller with RESULT_OK,
 * updated first if the task was a building entry. Cancel returns RESULT_CANCELED.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import fenmetor.apps.mapcel.logic.XMLStatusHandler.NameValue;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.State;

public class MediumStateActivity extends AppCompatActivity
{
    private State _state;
    /**
     * Drives the title, the prefilled text, where the record id comes from, and whether the state
     * is marked inside a building afterwards.
     */
    private int _task; // 0: trabajo normal, 1: entrar a edificio, 2: salir de edificio
    /**
     * Built when OK is pressed and kept in a field because it is only queued after the location
     * result arrives.
     */
    private DataHolder _dataHolder;
    /**
     * Id of a building-entry record, saved so it can be stored in the state once sending succeeds.
     */
    private String _buildingId;
    /**
     * Position from GetLocationActivity, passed on to SendActivity and, for an entry, stored as
     * the building location.
     */
    private Location _location;

    /**
     * Request codes that tell onActivityResult which child screen replied.
     */
    private final int ACTIVITY_SEND_DATA = 100, ACTIVITY_GET_LOCATION = 101;

    public MediumStateActivity()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediumstate);

        // The status list depends only on Status.xml, so it is filled before the STATE extra is
        // read.
        FillStatusCombo();
        Button btnOk = (Button) findViewById(R.id.mediumstate_btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HandleBtnOk();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.mediumstate_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HandleBtnCancel();
            }
        });

        Intent i = getIntent();
        _state = (State) i.getSerializableExtra("STATE");
        _task = i.getIntExtra("TASK", 0);

        EditText txtCode = (EditText) findViewById(R.id.mediumstate_txtCode);
        EditText txtActAsoc = (EditText) findViewById(R.id.mediumstate_txtActAsoc);
        EditText txtComments = (EditText) findViewById(R.id.mediumstate_txtComments);
        // Building tasks prefill fixed text, while normal work copies the current event's code and
        // shows its activity. An activity value not covered by the switch leaves the default title
        // and logo.
        if (_task == 1) // entrar a edificio
        {
            setTitle(" Ingresando a edificio");
            getSupportActionBar().setLogo(R.mipmap.building_in);
            txtCode.setText("*INGRESANDO EDIFICIO*");
            txtActAsoc.setText("INGRESANDO EDIFICIO");
            txtComments.setText("*INGRESANDO EDIFICIO*");
        }
        else if (_task == 2) // salir de edificio
        {
            setTitle(" Saliendo de edificio");
            getSupportActionBar().setLogo(R.mipmap.building_out);
            txtCode.setText("*SALIENDO EDIFICIO*");
            txtActAsoc.setText("SALIENDO EDIFICIO");
            txtComments.setText("*SALIENDO EDIFICIO*");
        }
        else //trabajo normal
        {
            txtCode.setText(_state.getCurrentEventData().getCode());
            switch (_state.getCurrentEventData().getActivity())
            {
                case Activities.WORKING: // trabajando
                    setTitle(" Est-Interm para: TRABAJANDO");
                    getSupportActionBar().setLogo(R.mipmap.trabajo_big);
                    txtActAsoc.setText("TRABAJANDO");
                    break;
                case Activities.TRANSIT_TO: // yendo
                    setTitle(" Est-Interm para: YENDO A");
                    getSupportActionBar().setLogo(R.mipmap.transito_big);
                    txtActAsoc.setText("YENDO A");
                    break;
                case Activities.TRANSACTION: // transaccion
                    setTitle(" Est-Interm para: TRANSACCION");
                    getSupportActionBar().setLogo(R.mipmap.transaction_big);
                    txtActAsoc.setText("TRANSACCION");
                    break;
                case Activities.MEAL: // comida
                    setTitle(" Est-Interm para: COMIDA");
                    getSupportActionBar().setLogo(R.mipmap.meal_big);
                    txtActAsoc.setText("COMIDA");
                    break;
                case Activities.PERSONAL: // personal
                    setTitle(" Est-Interm para: PERSONAL");
                    getSupportActionBar().setLogo(R.mipmap.personal_big);
                    txtActAsoc.setText("PERSONAL");
                    break;
            }
        }
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void HandleBtnOk()
    {
        EditText txtCode = (EditText) findViewById(R.id.mediumstate_txtCode);
        EditText txtComments = (EditText) findViewById(R.id.mediumstate_txtComments);
        Spinner cmbStatus = (Spinner) findViewById(R.id.mediumstate_cmbStatus);

        _dataHolder = new DataHolder();
        // Picks the record id: for an entry, the id the new DataHolder reports, which is also
        // saved for the state; for an exit, the stored building event id; for normal work, the
        // current event's id.
        if (_task == 1)
            _buildingId = _dataHolder.getId();
        else if (_task == 2)
            _dataHolder.setId(_state.getBuildingEventId());
        else if (_task == 0)
            _dataHolder.setId(_state.getCurrentEventData().getId());

        _dataHolder.setActivity(Activities.MEDIUM);
        _dataHolder.setCode(txtCode.getText().toString());
        _dataHolder.setComments(txtComments.getText().toString());
        _dataHolder.setStatus((String) cmbStatus.getSelectedItem());

        if (_task == 1 || _task == 2) // entrar o salir del edificio
            _dataHolder.setActivityAsoc(Activities.NONE);
        else // trabajo normal
        {
            _dataHolder.setActivityAsoc(_state.getCurrentEventData().getActivity());
            // Only transaction numbers starting with "FI:" are copied into the record.
            if (_state.getCurrentEventData().getTransactionNumber().startsWith("FI:") == true)
                _dataHolder.setTransactionNumber(_state.getCurrentEventData().getTransactionNumber());
        }
        // Battery percentage at the moment OK is pressed.
        _dataHolder.setBatteryLevel(GetBatteryLevel());

        Intent i = new Intent(this, GetLocationActivity.class);
        i.putExtra("STATE", _state.Clone());
        startActivityForResult(i, ACTIVITY_GET_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, such as backing out of either child screen, leaves this
        // screen open so OK can be pressed again, which builds a new record.
        if (requestCode == ACTIVITY_GET_LOCATION && resultCode == Activity.RESULT_OK)
        {
            _location = (Location) data.getSerializableExtra("LOCATION");
            State state = _state.Clone();
            // The record is queued on a clone, so _state stays as received until SendActivity
            // returns its own state.
            state.getDataToSend().add(_dataHolder);
            Intent intent = new Intent(MediumStateActivity.this, SendActivity.class);
            intent.putExtra("STATE", state);
            intent.putExtra("LOCATION", _location);
            // Tells SendActivity when the record is a building exit.
            intent.putExtra("LEAVING_BUILDING", (_task == 2));
            startActivityForResult(intent, ACTIVITY_SEND_DATA);
        }
        else if (requestCode == ACTIVITY_SEND_DATA && resultCode == Activity.RESULT_OK)
        {
            // The state returned by SendActivity replaces the local one. For an entry it is then
            // marked as inside the building, with the saved id and a copy of the location.
            _state = (State) data.getSerializableExtra("STATE");
            if (_task == 1)
            {
                _state.setInsideBuilding(true);
                _state.setBuildingEventId(_buildingId);    // se inserta automáticamente el id de evento de edificio cuando se ingresa al mismo
                _state.setBuildingLocation(_location.Clone());
            }
            // The result reuses the launching intent and overwrites its STATE extra.
            Intent i = getIntent();
            i.putExtra("STATE", _state);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    private void HandleBtnCancel()
    {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * Fills the status spinner with "name - value" entries from the "Intermedia" list. A missing
     * file, a parse failure or a missing key leaves the spinner empty.
     */
    private void FillStatusCombo()
    {
        ArrayList<NameValue> names = ReadStatus("Intermedia");
        ArrayList<String> list = new ArrayList<String>();
        if (names != null)
            for (NameValue nv : names)
                list.add(nv.getName() + " - " + nv.getValue());
        SimpleListAdapter dataAdapter = new SimpleListAdapter(this, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner combo = (Spinner) findViewById(R.id.mediumstate_cmbStatus);
        combo.setAdapter(dataAdapter);
    }

    /**
     * Parses Status.xml from the app's internal files folder with a SAX parser and
     * XMLStatusHandler. Returns the list for the key, or null when the file is absent, parsing
     * fails (which is logged), or the key is missing.
     */
    private ArrayList<NameValue> ReadStatus(String key)
    {
        Map<String, ArrayList<NameValue>> res = null;
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File statusFile = new File(cw.getFilesDir(), "Status.xml");
        if (statusFile.exists())
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            try
            {
                SAXParser sp = spf.newSAXParser();
                XMLStatusHandler xsh = new XMLStatusHandler();
                sp.parse(statusFile, xsh);
                res = xsh.GetData();
            }
            catch (final Exception ex)
            {
                Logger.AppendLog("Cannot read Status XML: " + ex.toString());
            }
        }
        if (res != null)
            return res.get(key);
        return null;
    }

    /**
     * Reads the sticky battery broadcast without registering a receiver and returns
     * level/scale*100, so 3 of 4 gives 75.0. Returns 0 when either extra is missing.
     */
    public float GetBatteryLevel()
    {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1)
            return 0.0f;
        return (level / (float) scale) * 100.0f;
    }
}
