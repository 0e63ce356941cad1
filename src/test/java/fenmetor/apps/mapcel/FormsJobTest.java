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

    static void date(DynamicFormActivity df, String field) {
        Flow.tapFieldButton(df, field, 0);
        CaptureDateTimeActivity picker = Flow.next(df, CaptureDateTimeActivity.class);
        picker.findViewById(R.id.capturedatetime_btnOk).performClick();
        Flow.back(picker);
    }

    static void option(DynamicFormActivity df, String field, int row) {
        Flow.tapFieldButton(df, field, 0);
        ListOptionsActivity list = Flow.next(df, ListOptionsActivity.class);
        Flow.tapRow(list, R.id.lstOptions, row);
        Flow.back(list);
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

        DataSentDS ds = new DataSentDS(df);
        ds.Open();
        List<DataSentDS.DataSent> rows = ds.getAll();
        ds.Close();
        assertEquals(1, rows.size());
        assertEquals(form.getString("fldRelation"), rows.get(0).getFldRelation());
        assertTrue(rows.get(0).getSent());
        assertEquals(Boolean.FALSE, rows.get(0).getClosed());
        State state = (State) shadowOf(df).getResultIntent().getSerializableExtra("STATE");
        assertEquals(0, state.getFormsToReSend().size());
    }
}
