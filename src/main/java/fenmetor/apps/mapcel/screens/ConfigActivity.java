/*
 * Shows the settings declared in the configuration XML resource and checks one value before it is
 * saved. A change listener on "SEND_NOPOSITION_TIME" passes the new value to the range check. A
 * value the check rejects is not stored, and a dialog explains the allowed range.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import fenmetor.apps.mapcel.R;

public class ConfigActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configuration);

        Preference.OnPreferenceChangeListener onNoPositionTimeChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return NoPositionTimeRangeValidator(newValue);
            }
        };

        // The preference with this key must exist in the XML, or the next line fails.
        Preference preference = getPreferenceScreen().findPreference("SEND_NOPOSITION_TIME");
        preference.setOnPreferenceChangeListener(onNoPositionTimeChange);

    };

    /**
     * Accepts 0, which disables sending events without a position, and any value of 10 or more.
     * Values from 1 to 9 and negative values are rejected with a dialog. Returning false makes the
     * preference framework discard the change. Text that is not an integer makes parseInt throw.
     */
    private boolean NoPositionTimeRangeValidator(Object newValue) {
        int seconds = Integer.parseInt(newValue.toString());

        if (seconds == 0) {
            return true;
        }
        else if (seconds < 10) {
            MessageBox("Los segundos a esperar para permitir el envío de eventos sin posición debe de ser un valor entero mayor a 10 o 0 para no permitir el envío de eventos sin posición.");
            return false;
        }

        return true;
    }

    /**
     * Shows a modal dialog with one OK button that only dismisses it; it cannot be closed by
     * tapping outside or pressing Back.
     */
    private void MessageBox(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
