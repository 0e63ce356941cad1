package fenmetor.apps.mapcel;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fenmetor.apps.mapcel.logic.ScrollableDatePicker;
import fenmetor.apps.mapcel.logic.ScrollableTimePicker;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.CaptureDateTimeActivity;
import fenmetor.apps.mapcel.screens.CaptureSignatureActivity;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;
import fenmetor.apps.mapcel.screens.GetLocationActivity;
import fenmetor.apps.mapcel.screens.ListDependencyOptionActivity;
import fenmetor.apps.mapcel.screens.ListFormsActivity;
import fenmetor.apps.mapcel.screens.ListOptionsActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.SendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27-29, 41, 42: choose a form, its dependency rules, fill it, validate and send it, abandon it. */
@RunWith(RobolectricTestRunner.class)
public class FormsJobTest {

    /** Main → Formas → a form (through its rule's "NUEVA CAPTURA") → the form screen. */
    static DynamicFormActivity open(MainActivity main, String name) {
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        List<String> rows = Flow.rows(forms, R.id.listforms_optionlist);
        Flow.tapRow(forms, R.id.listforms_optionlist, rows.indexOf(name));
        if (name.equals("Visita a cliente")) {
            ListDependencyOptionActivity dep = Flow.next(forms, ListDependencyOptionActivity.class);
            Flow.tapRow(dep, R.id.listdependencyoption_optionlist, 0);
            Flow.back(dep);
        }
        return Flow.next(forms, DynamicFormActivity.class);
    }

    /** Enviar → location (a GPS fix) → SendActivity against the stand-in → back to the form, which closes. */
    static void send(DynamicFormActivity df) {
        Fixtures.gpsFix(20.669, -103.36, 8);
        Flow.tap(df, "Enviar");
        GetLocationActivity loc = Flow.next(df, GetLocationActivity.class);
        Fixtures.gpsFix(20.669, -103.36, 8);
        Fixtures.waitFor(loc::isFinishing);
        Flow.back(loc);
        SendActivity send = Flow.next(df, SendActivity.class);
        Fixtures.waitFor(send::isFinishing);
        Flow.back(send);
    }

    static void sign(DynamicFormActivity df, String field) {
        Flow.pictureButton(df, field, 0).performClick();
        CaptureSignatureActivity sign = Flow.next(df, CaptureSignatureActivity.class);
        sign.findViewById(R.id.capturesignature_getsign).performClick();
        Flow.back(sign);
    }

    /** The date and time picker of a field, set to 2024/06/10 09:30. */
    static void date(DynamicFormActivity df, String field) {
        Flow.tapFieldButton(df, field, 0);
        CaptureDateTimeActivity picker = Flow.next(df, CaptureDateTimeActivity.class);
        ((ScrollableDatePicker) picker.findViewById(R.id.capturedatetime_date)).updateDate(2024, 5, 10);
        ScrollableTimePicker time = picker.findViewById(R.id.capturedatetime_time);
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        picker.findViewById(R.id.capturedatetime_btnOk).performClick();
        Flow.back(picker);
    }

    static void option(DynamicFormActivity df, String field, int row) {
        Flow.tapFieldButton(df, field, 0);
        ListOptionsActivity list = Flow.next(df, ListOptionsActivity.class);
        Flow.tapRow(list, R.id.lstOptions, row);
        Flow.back(list);
    }

    /** A capture of a form as SendActivity records it in DataSent (sent, open unless closed). */
    static void sentCapture(int formId, String name, String relation, long date, boolean closed) {
        DataSentDS ds = new DataSentDS(Fixtures.app());
        ds.Open();
        ds.Insert(new DataSentDS.DataSent(null, date, 1, relation, null, formId, name, "C1001", relation, "", "",
                date, 20.669, -103.36, 8.0, true, closed));
        ds.Close();
    }

    static List<DataSentDS.DataSent> dataSent() {
        DataSentDS ds = new DataSentDS(Fixtures.app());
        ds.Open();
        List<DataSentDS.DataSent> rows = ds.getAll();
        ds.Close();
        return rows;
    }

    @Test
    public void job27_chooseAForm() throws Exception {
        MainActivity main = Flow.main(2, "*EN-LA-CALLE*");
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        assertEquals("[Cierre de visita, Entrega de pedido, Inventario en anaquel, Visita a cliente]",
                Flow.rows(forms, R.id.listforms_optionlist).toString());
        // a check-in form, while working in the street
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Inventario en anaquel");
        assertEquals("Para capturar la forma 'Inventario en anaquel' es necesario que inicie una transacción (Check-in) "
                + "o use la actividad para ingresar a Sucursales.", Flow.message());
        assertNull(shadowOf(forms).getNextStartedActivityForResult());
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Entrega de pedido");
        DynamicFormActivity df = Flow.next(forms, DynamicFormActivity.class);
        assertEquals(" Entrega de pedido", df.getTitle().toString());
    }

    @Test
    public void job28_attachACaptureToItsRelation() throws Exception {
        MainActivity main = Flow.main();
        sentCapture(1, "Visita a cliente", "V-100", System.currentTimeMillis() - 3600000, false);
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Cierre de visita");
        ListDependencyOptionActivity dep = Flow.next(forms, ListDependencyOptionActivity.class);
        List<String> options = Flow.rows(dep, R.id.listdependencyoption_optionlist);
        assertEquals(2, options.size());
        assertTrue(options.get(1), options.get(1).startsWith("ANTERIORES / CERRADAS"));
        Flow.tapRowWith(dep, R.id.listdependencyoption_optionlist, "V-100");
        Flow.back(dep);
        DynamicFormActivity df = Flow.next(forms, DynamicFormActivity.class);
        assertEquals("V-100", Flow.field(df, "Número de visita").getText().toString());
        assertFalse(Flow.field(df, "Número de visita").isEnabled());
        date(df, "Hora de salida");
        send(df);
        // the closing form closed the visit it belongs to
        List<DataSentDS.DataSent> rows = dataSent();
        assertEquals(2, rows.size());
        for (DataSentDS.DataSent row : rows) {
            assertEquals("V-100", row.getFldRelation());
            assertTrue(row.getClosed());
        }
    }

    @Test
    public void job41_validateAndSendAForm() throws Exception {
        MainActivity main = Flow.main();
        int forms = Fixtures.received("forms").size(), pictures = Fixtures.received("pictures").size();
        DynamicFormActivity df = open(main, "Visita a cliente");
        Flow.field(df, "Clave del cliente").setText("C1001");
        option(df, "Tipo de visita", 0);
        sign(df, "Firma del cliente");

        Flow.tap(df, "Enviar");
        assertEquals("El campo 'Fecha y hora de llegada' es obligatorio, por favor ingréselo.", Flow.message());
        Flow.press(DialogInterface.BUTTON_POSITIVE);

        date(df, "Fecha y hora de llegada");
        send(df);
        assertEquals(Activity.RESULT_OK, shadowOf(df).getResultCode());

        List<String> sent = Fixtures.received("forms");
        assertEquals(forms + 1, sent.size());
        JSONObject form = new JSONObject(sent.get(sent.size() - 1)).getJSONObject("body");
        assertEquals(1, form.getInt("formId"));
        assertEquals("C1001", form.getString("pdi"));
        assertTrue(form.getString("data"), form.getString("data").startsWith("1|3|"));
        assertEquals(1, form.getInt("pictures"));
        assertEquals(pictures + 1, Fixtures.received("pictures").size());

        List<DataSentDS.DataSent> rows = dataSent();
        assertEquals(1, rows.size());
        assertEquals(form.getString("fldRelation"), rows.get(0).getFldRelation());
        assertTrue(rows.get(0).getSent());
        assertEquals(Boolean.FALSE, rows.get(0).getClosed());
        State state = (State) shadowOf(df).getResultIntent().getSerializableExtra("STATE");
        assertEquals(0, state.getFormsToReSend().size());
    }

    @Test
    public void job42_abandonACapture() throws Exception {
        MainActivity main = Flow.main();
        DynamicFormActivity df = open(main, "Visita a cliente");
        sign(df, "Firma del cliente");
        java.io.File pictures = df.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        assertEquals(1, pictures.listFiles().length);
        df.onBackPressed();
        assertEquals("Está seguro de que desea cancelar la captura de esta forma?", Flow.message());
        Flow.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(df.isFinishing());
        Flow.tap(df, "Cancelar");
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(df).getResultCode());
        assertEquals(0, pictures.listFiles().length);
        State state = (State) shadowOf(df).getResultIntent().getSerializableExtra("STATE");
        assertEquals(0, state.getFormsToSend().size() + state.getFormsToReSend().size());
        assertTrue(dataSent().isEmpty());
    }
}
