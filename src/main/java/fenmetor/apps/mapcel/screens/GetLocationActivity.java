/*
 * Obtains one location fix and returns it to the caller as a model Location under "LOCATION" with
 * RESULT_OK. onCreate first requires the GPS provider to be on, then reads "STATE" and checks two
 * equipment flags in the default shared preferences; a false flag shows a message and finishes.
 * Inside a building, the state's stored building location is reused with its times moved to now.
 * Otherwise fused location updates arrive every 300 ms until one has an accuracy of 50 or better.
 * Cancel, back and onDestroy remove the update callback.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.model.State;

public class GetLocationActivity extends AppCompatActivity {

    /**
     * Caller's state; only read here, to choose the building path and to get the stored building
     * location.
     */
    private State _state;
    /**
     * Latest fix delivered by the update callback.
     */
    private Location _location;
    /**
     * Set only by initiateLoop, so it stays null on the building path and when GPS is off.
     */
    private FusedLocationProviderClient _fusedLocationClient;
    private LocationCallback _locationCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_getlocation);

        // When GPS is off, validateGPS has already shown its dialog; returning here skips the rest
        // of setup, and the dialog's Ok button finishes the screen with RESULT_CANCELED.
        if(!validateGPS()) return;

        setTitle(" Obteniendo ubicación");
        getSupportActionBar().setLogo(R.mipmap.resend);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        _state = (State)intent.getSerializableExtra("STATE");
        Button btnCancel = findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBtnCancel();
            }
        });

        initiateProcess();

    }

    @Override
    public void onBackPressed() {
        handleBtnCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed while it waits, e.g. by a rotation, stops its own updates.
        if (_fusedLocationClient != null)
            _fusedLocationClient.removeLocationUpdates(_locationCallback);
    }

    /**
     * Stops updates before finishing, so the callback cannot deliver a fix after the result has
     * been set to cancelled.
     */
    private void handleBtnCancel(){

        _fusedLocationClient.removeLocationUpdates(_locationCallback);

        Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    @SuppressWarnings( "deprecation" )
    private void initiateProcess(){

        boolean equipmentAvailable, equipmentActive;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags default to true, so a device with no stored status goes on to locate.
        equipmentAvailable = sharedPreferences.getBoolean("EQ_STATUS_AVAILABLE", true);
        equipmentActive = sharedPreferences.getBoolean("EQ_STATUS_ACTIVE", true);

        if(!equipmentAvailable){

            String message = "Su equipo no está dado de alta en el Portal de " +
                    getString(R.string.app_name) +
                    ". Por favor solicite el alta a quien le instaló la aplicación.";

            messageBoxToFinish(message);
            return;
        }

        if(!equipmentActive){

            String message = "Su licencia está inactiva." +
                    " Verifique con su distribuidor y sincronice nuevamente.";

            messageBoxToFinish(message);
            return;
        }

        // _state must not be null here.
        if(_state.isInsideBuilding()){
            initiateInsideBuildingLoop();
        }
        else
        {
            initiateLoop();
        }


    }

    /**
     * Copies the platform fix into the model type. Accuracy goes into HDOP, obtainedAt is the
     * current wall-clock time, time is the fix's own time, and satellites come from the
     * "satellites" extra, or 0 when there are no extras.
     */
    private void onLocationObtained(Location obtainedLocation){

        Log.i("TEST", "RDY TO SEND: " + obtainedLocation);

        fenmetor.apps.mapcel.model.Location loc = new fenmetor.apps.mapcel.model.Location();
        loc.setLatitude(obtainedLocation.getLatitude());
        loc.setLongitude(obtainedLocation.getLongitude());
        loc.setHDOP( obtainedLocation.getAccuracy() );
        loc.setObtainedAt(new Date().getTime());
        loc.setTime(obtainedLocation.getTime());
        loc.setProvider(obtainedLocation.getProvider());

        loc.setSatellites( (obtainedLocation.getExtras() != null ? obtainedLocation.getExtras().getInt("satellites", 0) : 0));

        Intent intent = getIntent();
        intent.putExtra("LOCATION", loc);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Example: a stored obtainedAt of 1000 and time of 900, with now at 5000, give diff 4000, time
     * 4900 and obtainedAt 5000. Only the shifted time travels on, because onLocationObtained sets
     * obtainedAt again.
     */
    private void initiateInsideBuildingLoop(){

        // Se reutiliza la ubicación guardada del edificio, desplazando sus tiempos al momento actual
        fenmetor.apps.mapcel.model.Location buildingLoc = _state.getBuildingLocation().Clone();
        long diff = new Date().getTime() - buildingLoc.getObtainedAt();
        buildingLoc.setTime(buildingLoc.getTime() + diff);
        buildingLoc.setObtainedAt(buildingLoc.getObtainedAt() + diff);

        // Wraps the building location in a platform Location with provider "BUILDING" and a
        // satellites extra, so onLocationObtained reads it the same way as a real fix.
        Location mimic = new Location("BUILDING");
        mimic.setLatitude(buildingLoc.getLatitude());
        mimic.setLongitude(buildingLoc.getLongitude());
        mimic.setTime(buildingLoc.getTime());
        mimic.setAccuracy((float) buildingLoc.getHDOP());
        // A newly built Location has no extras bundle, so one is created before storing the
        // satellite count.
        if(mimic.getExtras() == null) mimic.setExtras(new Bundle());
        mimic.getExtras().putInt("satellites", buildingLoc.getSatellites());

        onLocationObtained(mimic);

    }

    private void initiateLoop(){

        // Creates the client and callback here, so cancel and onDestroy can remove the same
        // callback instance that was registered.
        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Ignores a null result rather than failing on it.
                if (locationResult == null) {
                    return;
                }

                _location = locationResult.getLastLocation();

                // The formatter and the formatted string are used only for the log line.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss", Locale.US);

                final Date locationTime = new Date(_location.getTime());
                final Date dt = new Date( new Date().getTime() );

                final String debugLoc = String.format(
                        Locale.US,
                        "PROVIDER: %s LAT: %f LON: %f DATE: %s ACCU: %f AT: %s",
                        _location.getProvider(), _location.getLatitude(), _location.getLongitude(),
                        dateFormat.format(locationTime), _location.getAccuracy(), dateFormat.format(dt));

                Log.i("TEST", debugLoc);

                final float dop = _location.getAccuracy();

                // Shows every fix's accuracy, including rejected ones, e.g. 40.0 is shown as
                // "HDOP: 40/50" and 7.25 as "HDOP: 7.25/50".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView lblQuality = findViewById(R.id.lblQuality);

                        String accuText = String.format(Locale.US
                                , "HDOP: %s/50"
                                , new DecimalFormat("#.##").format(dop));
                        lblQuality.setText(accuText);

                    }
                });

                // Se espera hasta obtener una precisión de 50 o mejor
                if(_location.getAccuracy() > 50.0f)
                    return;

                // Removes the callback before finishing, so later updates cannot produce a second
                // result.
                _fusedLocationClient.removeLocationUpdates(_locationCallback);

                onLocationObtained(_location);
            }
        };


        // Asks for high-accuracy fixes every 300 ms. With a null Looper, callbacks run on the
        // calling thread's looper, which here is the thread running onCreate.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(300);
        locationRequest.setFastestInterval(300);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        _fusedLocationClient.requestLocationUpdates(locationRequest,
                _locationCallback,
                null /* Looper */);

    }


    /**
     * Checks only the GPS provider. If it is off, shows a non-cancelable warning and returns
     * false; Ok opens the system location settings and finishes with RESULT_CANCELED.
     */
    @SuppressWarnings( "deprecation" )
    private boolean validateGPS(){

        LocationManager locMgr = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );

        if( !locMgr.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

            AlertDialog msgBox = new AlertDialog.Builder(this).create();

            msgBox.setCancelable(false);
            msgBox.setIcon(android.R.drawable.stat_sys_warning);
            msgBox.setTitle("Atención GPS");
            msgBox.setMessage("El GPS de su teléfono está apagado y no se pueden enviar sus datos sin él. Por favor enciéndalo en la siguiente pantalla usando la opción 'Usar Satélites GPS' y vuelva a intentarlo.");
            msgBox.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                    Intent intent = getIntent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });

            msgBox.show();

            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Shows a non-cancelable message whose OK finishes the screen without calling setResult, so
     * the caller gets RESULT_CANCELED and no data.
     */
    @SuppressWarnings( "deprecation" )
    private void messageBoxToFinish(String text){

        AlertDialog msgBox = new AlertDialog.Builder(this).create();
        msgBox.setCancelable(false);
        msgBox.setMessage(text);
        msgBox.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int j) {
                dialog.dismiss();
                finish();
            }
        });
        msgBox.show();

    }

}
