package fenmetor.apps.mapcel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import fenmetor.apps.mapcel.logic.ScrollableDatePicker;
import fenmetor.apps.mapcel.logic.ScrollableTimePicker;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.screens.CaptureDateTimeActivity;
import fenmetor.apps.mapcel.screens.CaptureSignatureActivity;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;
import fenmetor.apps.mapcel.screens.GetLocationActivity;
import fenmetor.apps.mapcel.screens.ListDependencyOptionActivity;
import fenmetor.apps.mapcel.screens.ListFoliosActivity;
import fenmetor.apps.mapcel.screens.ListFormsActivity;
import fenmetor.apps.mapcel.screens.ListOptionsActivity;
import fenmetor.apps.mapcel.screens.ListPrecaptureActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.SendActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The steps the form and folio jobs share, each as a user takes it. */
final class FormSteps {
    private FormSteps() {
    }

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
        send(df, false);
    }

    /** Sends the form; with rotate, the form is rebuilt as after a rotation while its location is taken. */
    static DynamicFormActivity send(DynamicFormActivity df, boolean rotate) {
        Fixtures.gpsFix(20.669, -103.36, 8);
        Flow.tap(df, "Enviar");
        GetLocationActivity loc = Flow.next(df, GetLocationActivity.class);
        if (rotate) df = Flow.rotate(df);
        Fixtures.gpsFix(20.669, -103.36, 8);
        Fixtures.waitFor(loc::isFinishing);
        Flow.back(loc);
        SendActivity send = Flow.next(df, SendActivity.class);
        Fixtures.waitFor(send::isFinishing);
        Flow.back(send);
        return df;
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
    static void sentCapture(int formId, String name, String relation, long date, Boolean closed) {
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

    /** The camera app the form started: it writes its JPEG where EXTRA_OUTPUT points (the form's pictures folder). */
    static void camera(DynamicFormActivity df) throws Exception {
        Intent camera = Flow.started(df);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File pictures = df.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        try (OutputStream os = new FileOutputStream(new File(pictures, out.getLastPathSegment()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Flow.answer(df, camera, Activity.RESULT_OK, new Intent());
    }

    static ListFoliosActivity folios(MainActivity main) {
        Flow.tapRowWith(main, R.id.main_optionlist, "Ordenes de servicio");
        return Flow.next(main, ListFoliosActivity.class);
    }

    /** Main → Ordenes de servicio → a folio → one of its forms → (Main → Formas) → the prefilled form. */
    static DynamicFormActivity captureFromFolio(MainActivity main, int folio, String form) {
        ListFoliosActivity list = folios(main);
        Flow.tapRow(list, R.id.listfolios_list, folio);
        ListPrecaptureActivity precapture = Flow.next(list, ListPrecaptureActivity.class);
        Flow.tapRowWith(precapture, R.id.lvItems, form);
        Flow.back(precapture);
        Flow.back(list);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        return Flow.next(forms, DynamicFormActivity.class);
    }
}
