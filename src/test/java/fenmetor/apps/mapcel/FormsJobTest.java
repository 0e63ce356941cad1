/*
 * Follows four user jobs end to end on a fresh main screen: choosing a form, attaching a closing
 * form to the visit it belongs to, validating and sending a form, and abandoning a capture. Each
 * test drives the screens through Flow and FormSteps. It then checks what reached the uploads
 * recorded by Fixtures.received, the DataSent rows, and the STATE returned by the form. The send
 * tests read the counts of uploads before capturing, so only the new uploads are compared.
 */
package fenmetor.apps.mapcel;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;
import fenmetor.apps.mapcel.screens.ListDependencyOptionActivity;
import fenmetor.apps.mapcel.screens.ListFormsActivity;
import fenmetor.apps.mapcel.screens.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27, 28, 41, 42: choose a form, attach it to its relation, validate and send it, abandon it. */
@RunWith(RobolectricTestRunner.class)
public class FormsJobTest {

    @Test
    public void job27_chooseAForm() throws Exception {
        // Activity 2 with the code *EN-LA-CALLE* is a pair that checkInGate refuses, so the
        // check-in form has to stay closed.
        MainActivity main = Flow.main(2, "*EN-LA-CALLE*");
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        assertEquals("[Cierre de visita, Entrega de pedido, Inventario en anaquel, Visita a cliente]",
                Flow.rows(forms, R.id.listforms_optionlist).toString());
        // a check-in form, while working in the street
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Inventario en anaquel");
        // The check-in form is refused with a dialog, and no activity is started. The dialog is
        // dismissed before the next tap.
        assertEquals("Para capturar la forma 'Inventario en anaquel' es necesario que inicie una transacción (Check-in) "
                + "o use la actividad para ingresar a Sucursales.", Flow.message());
        assertNull(shadowOf(forms).getNextStartedActivityForResult());
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Entrega de pedido");
        DynamicFormActivity df = Flow.next(forms, DynamicFormActivity.class);
        // Entrega de pedido has no dependency rule, so it opens directly. Its title starts with a
        // space.
        assertEquals(" Entrega de pedido", df.getTitle().toString());
    }

    @Test
    public void job28_attachACaptureToItsRelation() throws Exception {
        MainActivity main = Flow.main();
        // An open visit with relation V-100, sent an hour ago, is what Cierre de visita needs.
        FormSteps.sentCapture(1, "Visita a cliente", "V-100", System.currentTimeMillis() - 3600000, false);
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Cierre de visita");
        ListDependencyOptionActivity dep = Flow.next(forms, ListDependencyOptionActivity.class);
        List<String> options = Flow.rows(dep, R.id.listdependencyoption_optionlist);
        // The dependency list shows the open visit and an "ANTERIORES / CERRADAS" entry.
        assertEquals(2, options.size());
        assertTrue(options.get(1), options.get(1).startsWith("ANTERIORES / CERRADAS"));
        Flow.tapRowWith(dep, R.id.listdependencyoption_optionlist, "V-100");
        Flow.back(dep);
        DynamicFormActivity df = Flow.next(forms, DynamicFormActivity.class);
        assertEquals("V-100", Flow.field(df, "Número de visita").getText().toString());
        // The relation copied from V-100 is shown in a disabled field.
        assertFalse(Flow.field(df, "Número de visita").isEnabled());
        FormSteps.date(df, "Hora de salida");
        FormSteps.send(df);
        // the closing form closed the visit it belongs to
        List<DataSentDS.DataSent> rows = FormSteps.dataSent();
        // Sending the closing form stores a second row with the same relation and marks both rows
        // closed.
        assertEquals(2, rows.size());
        for (DataSentDS.DataSent row : rows) {
            assertEquals("V-100", row.getFldRelation());
            assertTrue(row.getClosed());
        }
    }

    @Test
    public void job41_validateAndSendAForm() throws Exception {
        MainActivity main = Flow.main();
        // Counts of uploads taken before the capture.
        int forms = Fixtures.received("forms").size(), pictures = Fixtures.received("pictures").size();
        DynamicFormActivity df = FormSteps.open(main, "Visita a cliente");
        Flow.field(df, "Clave del cliente").setText("C1001");
        FormSteps.option(df, "Tipo de visita", 0);
        FormSteps.sign(df, "Firma del cliente");

        Flow.tap(df, "Enviar");
        // The first failing field, the arrival date, is reported on Enviar.
        assertEquals("El campo 'Fecha y hora de llegada' es obligatorio, por favor ingréselo.", Flow.message());
        Flow.press(DialogInterface.BUTTON_POSITIVE);

        FormSteps.date(df, "Fecha y hora de llegada");
        // The form is rebuilt while its location is taken, and the rebuilt instance is the one
        // that carries the result.
        df = FormSteps.send(df, true);
        assertEquals(Activity.RESULT_OK, shadowOf(df).getResultCode());

        List<String> sent = Fixtures.received("forms");
        assertEquals(forms + 1, sent.size());
        JSONObject form = new JSONObject(sent.get(sent.size() - 1)).getJSONObject("body");
        assertEquals(1, form.getInt("formId"));
        assertEquals("C1001", form.getString("pdi"));
        assertTrue(form.getString("data"), form.getString("data").startsWith("1|3|"));
        // Only the signature counts as a picture here, and one picture upload follows.
        assertEquals(1, form.getInt("pictures"));
        assertEquals(pictures + 1, Fixtures.received("pictures").size());

        List<DataSentDS.DataSent> rows = FormSteps.dataSent();
        assertEquals(1, rows.size());
        assertEquals(form.getString("fldRelation"), rows.get(0).getFldRelation());
        assertTrue(rows.get(0).getSent());
        // A sent visit is stored as not closed, with Boolean.FALSE rather than null.
        assertEquals(Boolean.FALSE, rows.get(0).getClosed());
        State state = (State) shadowOf(df).getResultIntent().getSerializableExtra("STATE");
        // After a successful send, nothing is left queued for resending in the returned STATE.
        assertEquals(0, state.getFormsToReSend().size());
    }

    @Test
    public void job42_abandonACapture() throws Exception {
        MainActivity main = Flow.main();
        DynamicFormActivity df = FormSteps.open(main, "Visita a cliente");
        FormSteps.sign(df, "Firma del cliente");
        java.io.File pictures = df.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // The signature wrote one file to the pictures folder.
        assertEquals(1, pictures.listFiles().length);
        df.onBackPressed();
        assertEquals("Está seguro de que desea cancelar la captura de esta forma?", Flow.message());
        // Answering no to the back-press question leaves the capture open.
        Flow.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(df.isFinishing());
        Flow.tap(df, "Cancelar");
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(df).getResultCode());
        // Cancelling with a yes removes the capture's picture files, queues nothing in the
        // returned STATE, and writes no DataSent row.
        assertEquals(0, pictures.listFiles().length);
        State state = (State) shadowOf(df).getResultIntent().getSerializableExtra("STATE");
        assertEquals(0, state.getFormsToSend().size() + state.getFormsToReSend().size());
        assertTrue(FormSteps.dataSent().isEmpty());
    }
}
