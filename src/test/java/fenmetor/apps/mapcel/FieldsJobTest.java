/*
 * Drives the dynamic form screen through each kind of field under Robolectric, starting from a
 * main screen built by Flow.main and a form opened by FormSteps.open, and checks the text each
 * field shows after the user's taps. Screens started by a field are reached with Flow.next and
 * worked by tapping rows, checks or menu items. Flow.back is called on each child before the
 * form's field is read again. The main looper is idled wherever the form's work is posted or
 * delayed. The nested Gallery provider serves one JPEG as the picture a gallery pick returns.
 */
package fenmetor.apps.mapcel;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fenmetor.apps.mapcel.logic.HttpClient;
import fenmetor.apps.mapcel.screens.CaptureDateTimeActivity;
import fenmetor.apps.mapcel.screens.CodeOptionsActivity;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;
import fenmetor.apps.mapcel.screens.ExternalNavigator;
import fenmetor.apps.mapcel.screens.ListOptionsActivity;
import fenmetor.apps.mapcel.screens.ListPDIsActivity;
import fenmetor.apps.mapcel.screens.ListPicturesActivity;
import fenmetor.apps.mapcel.screens.ListTablaExternaActivity;
import fenmetor.apps.mapcel.screens.MainActivity;
import fenmetor.apps.mapcel.screens.RechazadosMainFragment;
import fenmetor.apps.mapcel.screens.RechazadosMotivosActivity;
import fenmetor.apps.mapcel.screens.RechazadosSkuActivity;
import fenmetor.apps.mapcel.screens.RechazadosSkuSummaryFragment;
import fenmetor.apps.mapcel.screens.ReturnSkuActivity;
import fenmetor.apps.mapcel.screens.ScanListActivity;
import fenmetor.apps.mapcel.screens.ShowPictureActivity;

import static fenmetor.apps.mapcel.FormSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-40: fill a dynamic form, its scripts, and each field kind the form screen builds. */
@RunWith(RobolectricTestRunner.class)
public class FieldsJobTest {

    /**
     * Reads the current text of the form field with that label, as Flow.field finds it; every
     * value check below goes through it.
     */
    private static String text(Activity a, String field) {
        return Flow.field(a, field).getText().toString();
    }

    @Test
    public void job29_fillADynamicForm() throws Exception {
        // C1001 passed to Flow.main is the key the client fields below are expected to be
        // prefilled with.
        DynamicFormActivity df = open(Flow.main(4, "C1001"), "Visita a cliente");
        // The title carries a leading space before the form's name, so the expected string keeps
        // it.
        assertEquals(" Visita a cliente", df.getTitle().toString());
        // Text gathered from the whole window must name three sections of this form and neither
        // "Cobranza" nor "Detener envío"; job30 shows the Cobranza section only after that visit
        // type is picked.
        String shown = Flow.texts(df.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Datos del cliente") && shown.contains("Evidencia") && shown.contains("Se genera automáticamente"));
        assertFalse(shown, shown.contains("Cobranza") || shown.contains("Detener envío"));
        // prefilled from the check-in's PDI
        assertEquals("C1001", text(df, "Clave del cliente"));
        assertEquals("Abarrotes La Esperanza", text(df, "Nombre del cliente"));
        assertTrue(text(df, "Dirección").startsWith("Calle Morelos"));
        EditText relation = Flow.field(df, "Número de visita");
        // The visit number is filled by the form and locked; its length must be 36, and its text
        // is kept to compare after rotation.
        assertFalse(relation.isEnabled());
        assertEquals(36, relation.length());
        // a collapsible section folds from its header
        View header = (View) Flow.titled(df, "Datos del cliente").getParent();
        header.findViewById(R.id.section_button).performClick();
        assertFalse(Flow.field(df, "Clave del cliente").isShown());
        header.findViewById(R.id.section_button).performClick();
        assertTrue(Flow.field(df, "Clave del cliente").isShown());
        Flow.field(df, "Cajas vendidas").setText("7");
        // The screen returned by Flow.rotate is the one to read: the typed "7" and the locked
        // visit number survive, and the arrival date, never set here, is still empty.
        DynamicFormActivity again = Flow.rotate(df);
        assertEquals("7", text(again, "Cajas vendidas"));
        assertEquals(relation.getText().toString(), text(again, "Número de visita"));
        assertEquals("", text(again, "Fecha y hora de llegada"));
    }

    @Test
    public void job30_formScripts() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        // onsend: no visit type chosen, the script stops the send with its message
        Flow.tap(df, "Enviar");
        assertEquals("Seleccione el tipo de visita antes de enviar.", Flow.message());
        assertNull(shadowOf(df).getNextStartedActivityForResult());
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        // onchange of an option: "Cobranza" shows its section
        FormSteps.option(df, "Tipo de visita", 1);
        assertTrue(Flow.field(df, "Monto cobrado").isShown());
        FormSteps.option(df, "Tipo de visita", 0);
        assertFalse(Flow.field(df, "Monto cobrado").isShown());
        // onchange of a number, 1 s after the last key: boxes × 185.50
        Flow.field(df, "Cajas vendidas").setText("3");
        // Idling one second lets the delayed onchange run; with 3 boxes it writes 3 × 185.50 =
        // 556.5, shown with one decimal.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("556.5", text(df, "Importe de la venta"));
    }

    @Test
    public void job31_pickTheFormsPdi() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        // Button 0 of the client key field opens the code options, and row 2 there leads to the
        // PDI list.
        Flow.tapFieldButton(df, "Clave del cliente", 0);
        CodeOptionsActivity options = Flow.next(df, CodeOptionsActivity.class);
        Flow.tapRow(options, R.id.codeoptions_optionlist, 2);
        ListPDIsActivity pdis = Flow.next(options, ListPDIsActivity.class);
        int row = 0;
        while (!Flow.rows(pdis, R.id.lvItems).get(row).contains("C1002")) row++;
        Flow.tapRow(pdis, R.id.lvItems, row);
        // Both child screens are backed out, innermost first; the picked PDI then fills the key,
        // name and address fields.
        Flow.back(pdis);
        Flow.back(options);
        assertEquals("C1002", text(df, "Clave del cliente"));
        assertEquals("Farmacia San Miguel", text(df, "Nombre del cliente"));
        assertTrue(text(df, "Dirección").startsWith("Av. Revolución"));
    }

    @Test
    public void job32_dateAndTime() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        FormSteps.date(df, "Fecha y hora de llegada");
        assertEquals("2024/06/10 09:30", text(df, "Fecha y hora de llegada"));
        // Cancel keeps the value
        Flow.tapFieldButton(df, "Fecha y hora de llegada", 0);
        CaptureDateTimeActivity picker = Flow.next(df, CaptureDateTimeActivity.class);
        picker.findViewById(R.id.capturedatetime_btnCancel).performClick();
        Flow.back(picker);
        assertEquals("2024/06/10 09:30", text(df, "Fecha y hora de llegada"));
    }

    @Test
    public void job33_pickOptions() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        // Option index 2 is shown as "Servicio".
        FormSteps.option(df, "Tipo de visita", 2);
        assertEquals("Servicio", text(df, "Tipo de visita"));
        Flow.tapFieldButton(df, "Productos ofrecidos", 0);
        ListOptionsActivity list = Flow.next(df, ListOptionsActivity.class);
        // Rows 0 and 3 are checked and confirmed with Ok, so the field shows a count of 2 rather
        // than the names.
        Flow.check(list, R.id.lstOptions, 0);
        Flow.check(list, R.id.lstOptions, 3);
        list.findViewById(R.id.btnOk).performClick();
        Flow.back(list);
        assertEquals("2 opciones seleccionadas", text(df, "Productos ofrecidos"));
    }

    @Test
    public void job34_externalTableRows() throws Exception {
        MainActivity main = Flow.main(4, "C1001");
        DynamicFormActivity df = open(main, "Inventario en anaquel");
        Flow.tapFieldButton(df, "Exhibidores instalados", 0);
        ListTablaExternaActivity table = Flow.next(df, ListTablaExternaActivity.class);
        // For the C1001 form the external table lists 3 rows; checking rows 0 and 2 gives the same
        // count text as the options list in job33.
        assertEquals(3, Flow.rows(table, R.id.listtablaexterna_optionlist).size());
        Flow.check(table, R.id.listtablaexterna_optionlist, 0);
        Flow.check(table, R.id.listtablaexterna_optionlist, 2);
        table.findViewById(R.id.listtablaexterna_btnOk).performClick();
        Flow.back(table);
        assertEquals("2 opciones seleccionadas", text(df, "Exhibidores instalados"));

        // a table nothing filled (no folio, PDI or page gave it values)
        DynamicFormActivity entrega = open(main, "Entrega de pedido");
        Flow.tapFieldButton(entrega, "Forma de pago", 0);
        // A dialog answers the tap instead of the table screen.
        assertEquals("No hay valores asignados a esta tabla.", Flow.message());
    }

    @Test
    public void job35_scanList() throws Exception {
        DynamicFormActivity df = open(Flow.main(4, "C1001"), "Inventario en anaquel");
        // Three codes are expected before any scan.
        assertEquals("0/3 capturados", text(df, "Productos a verificar"));
        Flow.tapFieldButton(df, "Productos a verificar", 0);
        ScanListActivity scan = Flow.next(df, ScanListActivity.class);
        // The same code typed twice: the second entry is refused, and "Código duplicado." appears
        // on screen.
        type(scan, "7501055300075");
        type(scan, "7501055300075");
        assertTrue(Flow.texts(scan.getWindow().getDecorView()).contains("Código duplicado."));
        type(scan, "ABC-1"); // not on the list: added (scan ANY)
        RecyclerView items = scan.findViewById(R.id.lvItems);
        // Worked count: the 3 listed codes plus the added ABC-1 give 4 rows.
        assertEquals(4, items.getAdapter().getItemCount());
        ((androidx.appcompat.widget.SearchView) scan.findViewById(R.id.svSearch)).setQuery("ABC", false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, items.getAdapter().getItemCount());
        scan.findViewById(R.id.btnOk).performClick();
        Flow.back(scan);
        // After Ok the form counts 2 of 4, the first code and ABC-1, and the total and captured
        // fields hold the same numbers.
        assertEquals("2/4 capturados", text(df, "Productos a verificar"));
        assertEquals("4", text(df, "Total de productos"));
        assertEquals("2", text(df, "Productos capturados"));
    }

    /**
     * Sets the code box and fires the Done editor action, which is how each code is submitted
     * here; idling runs whatever the action posted before the next check.
     */
    private static void type(ScanListActivity scan, String code) {
        EditText txt = scan.findViewById(R.id.txtCode);
        txt.setText(code);
        txt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void job36_barcodeIntoATextField() throws Exception {
        DynamicFormActivity df = open(Flow.main(4, "C1001"), "Inventario en anaquel");
        Flow.tapFieldButton(df, "Código de barras de producto nuevo", 0);
        CaptureActivity scanner = Flow.next(df, CaptureActivity.class);
        // The scanner is asked for EAN-13 codes through the SCAN_FORMATS extra.
        assertEquals("EAN_13", scanner.getIntent().getStringExtra("SCAN_FORMATS"));
        android.view.ViewGroup content = scanner.findViewById(android.R.id.content);
        // The scanner's content view holds an EditText as the first child of its first child; the
        // test types there and taps OK, and the cast fails if that layout changes.
        EditText typed = (EditText) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        typed.setText("7501031311309");
        Flow.tap(scanner, scanner.getString(android.R.string.ok));
        Flow.back(scanner);
        assertEquals("7501031311309", text(df, "Código de barras de producto nuevo"));
    }

    @Test
    public void job37_fieldsFromAWebPage() throws Exception {
        DynamicFormActivity df = open(Flow.main(4, "C1001"), "Inventario en anaquel");
        Flow.tapFieldButton(df, "Precio sugerido", 0);
        ExternalNavigator nav = Flow.next(df, ExternalNavigator.class);
        WebView web = nav.findViewById(R.id.webview);
        // The web view's last loaded URL is the query built for this field.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://ws.example/MapCELWS/consulta?codigo=", url);
        // Robolectric runs no page script: the stand-in's page is read and its "Usar precio" call made
        String page = HttpClient.get("TEST", url);
        // The regex takes the single-quoted argument of the first Android.selectModel call in the
        // page; &quot; is turned back into double quotes because the page carries the argument
        // HTML-escaped.
        Matcher m = Pattern.compile("Android\\.selectModel\\('([^']*)'\\)").matcher(page);
        assertTrue(m.find());
        // The bridge is fetched from the shadow by its registered name "Android" and called by
        // reflection, so the test needs no compile-time reference to its class.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("selectModel", String.class).invoke(bridge, m.group(1).replace("&quot;", "\""));
        Flow.back(nav);
        // The value handed to the bridge ends in the field as 18.50.
        assertEquals("18.50", text(df, "Precio sugerido"));
    }

    @Test
    public void job38_rejectedSkusOfAnOrder() throws Exception {
        MainActivity main = Flow.main();
        // Capturing from the first folio gives the form an order, which the rejected-SKU field
        // needs; the same form opened from Formas at the end has none.
        DynamicFormActivity df = FormSteps.captureFromFolio(main, 0, "Entrega de pedido");
        assertEquals("0/46 rechazados", text(df, "Productos rechazados"));
        Flow.tapFieldButton(df, "Productos rechazados", 0);
        ReturnSkuActivity sku = Flow.next(df, ReturnSkuActivity.class);
        // Worked numbers: 46 units and none rejected, so the total reads 46/46 and falls by each
        // unit rejected below.
        assertEquals("46/46", label(sku, R.id.lblTotal));
        // "Estatus" tab: a reason → the SKUs rejected under it
        Flow.tapRowWith(tab(sku, RechazadosMainFragment.class), "MDV01");
        RechazadosSkuActivity byReason = Flow.next(sku, RechazadosSkuActivity.class);
        ((EditText) Flow.rowWith(byReason.findViewById(R.id.list), "REF-600").findViewById(R.id.txtRechazo)).setText("2");
        shadowOf(byReason).clickMenuItem(R.id.mnSave);
        Flow.back(byReason);
        assertEquals("44/46", label(sku, R.id.lblTotal));
        // "SKUs" tab: a SKU → the reasons it is rejected for
        Flow.tapRowWith(tab(sku, RechazadosSkuSummaryFragment.class), "AGU-1L");
        RechazadosMotivosActivity bySku = Flow.next(sku, RechazadosMotivosActivity.class);
        ((EditText) Flow.rowWith(bySku.findViewById(R.id.list), "MDA03").findViewById(R.id.txtRechazo)).setText("1");
        shadowOf(bySku).clickMenuItem(R.id.mnSave);
        Flow.back(bySku);
        assertEquals("43/46", label(sku, R.id.lblTotal));
        assertEquals("3", label(sku, R.id.lblRechazados));
        // Saving the SKU screen itself carries the 3 rejections back to the form, which then fills
        // its count, pieces and both amounts.
        shadowOf(sku).clickMenuItem(R.id.mnSave);
        Flow.back(sku);
        assertEquals("3/46 rechazados", text(df, "Productos rechazados"));
        assertEquals("3", text(df, "Piezas rechazadas"));
        assertEquals("615.800000", text(df, "Monto a cobrar con IVA"));
        assertEquals("37.000000", text(df, "Rechazado con IVA"));
        // the same form opened from Formas has no order to reject from
        DynamicFormActivity plain = open(main, "Entrega de pedido");
        Flow.tapFieldButton(plain, "Productos rechazados", 0);
        // With no order behind it, the field answers with this dialog.
        assertEquals("No hay valores asignados a la orden.", Flow.message());
    }

    private static String label(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The list of a tab of the rejected-SKU screen. */
    private static android.widget.ListView tab(ReturnSkuActivity sku, Class<?> type) {
        // Idling first lets the screen attach its fragments; the first fragment of that type wins,
        // and an AssertionError names the tab when none is attached.
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : sku.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.list);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void job39_photos() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        // the camera (a choice between camera and gallery): Robolectric has none, so the test writes its JPEG
        Flow.pictureButton(df, "Foto del anaquel", 0).performClick();
        Flow.pickItem(0);
        FormSteps.camera(df);
        View view = Flow.pictureButton(df, "Foto del anaquel", 1);
        assertTrue(view.isEnabled());
        // the gallery
        Flow.pictureButton(df, "Foto del anaquel", 0).performClick();
        Flow.pickItem(1);
        // Item 1 starts an ACTION_PICK intent, which the test answers itself.
        Intent pick = Flow.started(df);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpeg = new File(df.getCacheDir(), "galeria.jpg");
        try (OutputStream os = new FileOutputStream(jpeg)) {
            // A 320×240 bitmap compressed to JPEG at quality 90 gives a real image file for the
            // form to read.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Gallery.file must be set before the provider is registered and queried, since query and
        // openFile both read it.
        Gallery.file = jpeg;
        Robolectric.setupContentProvider(Gallery.class, "galeria");
        // The authority of the returned URI, "galeria", matches the provider registered just
        // above.
        Flow.answer(df, pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        File pictures = df.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // viewed and one deleted
        view.performClick();
        ListPicturesActivity list = Flow.next(df, ListPicturesActivity.class);
        assertTrue(Flow.rows(list, R.id.listpictures_optionlist).toString(), Flow.rows(list, R.id.listpictures_optionlist).get(0).startsWith("Foto: 1"));
        // Two pictures are listed now, the first starting "Foto: 1".
        assertEquals(2, Flow.rows(list, R.id.listpictures_optionlist).size());
        Flow.tapRow(list, R.id.listpictures_optionlist, 1);
        ShowPictureActivity show = Flow.next(list, ShowPictureActivity.class);
        // The list is rotated while the picture screen is open, and the rotated list is the one
        // that must show the deletion.
        list = Flow.rotate(list);
        show.findViewById(R.id.showpicture_btnDelete).performClick();
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        Flow.back(show);
        List<String> left = Flow.rows(list, R.id.listpictures_optionlist);
        assertEquals(1, left.size());
        assertTrue(left.toString(), left.get(0).startsWith("Foto: 1"));
        list.onBackPressed();
        Flow.back(list);
        // One file is left on disk after the delete.
        assertEquals(1, pictures.listFiles().length);
        // a camera that saved nothing
        Flow.pictureButton(df, "Foto de la fachada", 0).performClick();
        // Both a null result intent here and an empty one below come back RESULT_OK and still give
        // the same save-failed message.
        Flow.answer(df, Flow.started(df), Activity.RESULT_OK, null);
        assertEquals("No se ha podido guardar la imagen, por favor inténtelo nuevamente.", Flow.message());
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        Flow.pictureButton(df, "Foto de la fachada", 0).performClick();
        Flow.answer(df, Flow.started(df), Activity.RESULT_OK, new Intent());
        assertEquals("No se ha podido guardar la imagen, por favor inténtelo nuevamente.", Flow.message());
    }

    @Test
    public void job40_signature() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        FormSteps.sign(df, "Firma del cliente");
        File pictures = df.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        File[] files = pictures.listFiles();
        assertEquals(1, files.length);
        // The signature is the only file saved, and its name ends in -2-1.jpg.
        assertTrue(files[0].getName(), files[0].getName().endsWith("-2-1.jpg"));
        Flow.pictureButton(df, "Firma del cliente", 1).performClick();
        ListPicturesActivity list = Flow.next(df, ListPicturesActivity.class);
        assertEquals("[Firma: 1]", Flow.rows(list, R.id.listpictures_optionlist).toString());
        Flow.tapRow(list, R.id.listpictures_optionlist, 0);
        ShowPictureActivity show = Flow.next(list, ShowPictureActivity.class);
        show.findViewById(R.id.showpicture_btnDelete).performClick();
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        Flow.back(show);
        Flow.back(list);
        // Deleting the only signature disables the view button and removes its file.
        assertFalse(Flow.pictureButton(df, "Firma del cliente", 1).isEnabled());
        assertEquals(0, pictures.listFiles().length);
    }

    /** The gallery app: one picture, with the _data column the form reads. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every instance
         * reads the same file.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file.getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens that same file read-only for any URI and mode, so reading by stream and by
            // path give the same bytes.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider takes no writes: insert answers null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
