/*
 * Lays out the contact's fields as PDIFieldControl rows. The name, department and position go in
 * the main panel; other details and each phone go in the fields panel. Every row is created
 * through addIfNotEmpty, whose null return lets the phone loop skip empty numbers.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.PDIFieldControl;
import fenmetor.apps.mapcel.model.PointOfInterestDS;

/**
 * View of the contact passed in the serializable "CONTACT" extra; a phone's icon dials it. Empty fields add no
 * row.
 */
public class ContactDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        // The contact comes only from the intent extra; it must be present, because its fields are
        // read directly.
        PointOfInterestDS.Contact contact = (PointOfInterestDS.Contact) getIntent().getSerializableExtra("CONTACT");
        PointOfInterestDS poiDS = new PointOfInterestDS(this);
        poiDS.open();
        poiDS.close();

        LinearLayout pnlMain = (LinearLayout)findViewById(R.id.pnlMain);
        LinearLayout pnlFields = (LinearLayout)findViewById(R.id.pnlFields);

        addIfNotEmpty("Nombre", contact.getName(), R.drawable.ic_person_24dp, pnlMain);
        addIfNotEmpty("Área o departamento", contact.getDepartment(), 0, pnlMain);
        addIfNotEmpty("Puesto", contact.getPosition(), 0, pnlMain);
        addIfNotEmpty("Correo electrónico", contact.getEmail(), 0, pnlFields);
        addIfNotEmpty("Su jefe", contact.getSupervisor(), 0, pnlFields);
        addIfNotEmpty("Asistente", contact.getAsistName(), 0, pnlFields);
        addIfNotEmpty("Asistente mensajería instantánea", contact.getAsisMsg(), 0, pnlFields);
        addIfNotEmpty("Observaciones", contact.getComments(), 0, pnlFields);

        // Each phone's type becomes the row title, and its formatted number the row text.
        for (PointOfInterestDS.Phone entry : contact.getPhones())
        {
            PDIFieldControl ctl = addIfNotEmpty(entry.getType(), getPhoneStr(entry), R.drawable.ic_phone_24dp, pnlFields);
            if (ctl != null) {
                // The phone's icon dials it.
                final Uri tel = Uri.parse("tel:" + entry.getLada() + entry.getNumber().trim());
                ctl.getIconButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in; the call is not
                        // placed without the user.
                        startActivity(new Intent(Intent.ACTION_DIAL, tel));
                    }
                });
            }
        }

        setTitle(" Contacto: " + contact.getName());
        getSupportActionBar().setLogo(R.drawable.ic_person_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Example: area code "55" and number "1234 " give "(55) 1234". With an empty area code, only
     * the trimmed number is returned.
     */
    private String getPhoneStr(PointOfInterestDS.Phone phone)
    {
        String lada = (phone.getLada().length() > 0 ? "(" + phone.getLada() + ") " : "");
        String phoneStr = lada + phone.getNumber();
        return phoneStr.trim();
    }

    /**
     * Returns the added control, or null when the text is empty so that nothing is added. The text
     * must be non-null.
     */
    private PDIFieldControl addIfNotEmpty(String title, String text, int icon, LinearLayout panel)
    {
        PDIFieldControl control = null;
        if (text.length() > 0 )
        {
            control = new PDIFieldControl(this);
            // Rows fill the panel's width and take only the height they need.
            control.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            control.setTitle(title);
            control.setText(text);
            if (icon != 0) {
                control.setIcon(icon);
            }

            // The first control in a panel is shown without a divider
            if (panel.getChildCount() == 0) {
                control.hideDivider();
            }

            panel.addView(control);
        }

        return control;
    }
}
