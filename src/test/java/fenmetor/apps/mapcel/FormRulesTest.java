/*
 * Drives the form rules through Robolectric activities and the shared Flow and FormSteps helpers.
 * The rules covered are field validation on Enviar, the PDI checks before and after the location,
 * the onload script engine, routing by dependency rules, the check-in gate, the form definition
 * check, the layout of the sent payload, and the rejected-SKU arithmetic of RechazadosManager.
 * Most tests start from Flow.main(). The script tests instead write their own form XML to the
 * cache and build DynamicFormActivity directly from a STATE and PATH intent. The dependency tests
 * seed DataSent rows with sentCapture first, since the routing depends on earlier captures.
 */
package fenmetor.apps.mapcel;

import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import fenmetor.apps.mapcel.logic.RechazadosManager;
import fenmetor.apps.mapcel.model.SkuRechazados;
import fenmetor.apps.mapcel.model.State;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;
import fenmetor.apps.mapcel.screens.GetLocationActivity;
import fenmetor.apps.mapcel.screens.ListDependencyOptionActivity;
import fenmetor.apps.mapcel.screens.ListFormsActivity;
import fenmetor.apps.mapcel.screens.ListOptionsActivity;
import fenmetor.apps.mapcel.screens.ListPagesActivity;
import fenmetor.apps.mapcel.screens.ListPrevRelationsByForm;
import fenmetor.apps.mapcel.screens.MainActivity;

import static fenmetor.apps.mapcel.FormSteps.date;
import static fenmetor.apps.mapcel.FormSteps.open;
import static fenmetor.apps.mapcel.FormSteps.option;
import static fenmetor.apps.mapcel.FormSteps.sentCapture;
import static fenmetor.apps.mapcel.FormSteps.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the form jobs rest on: field validation, PDI checks, scripts, dependency routing, check-in gate, payload. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    /** Enviar; the message shown (then dismissed), or null when the form went on to the location. */
    private static String enviar(DynamicFormActivity df) {
        // Every refusal on Enviar appears as a dialog. Pressing its positive button dismisses it
        // before the caller's next edit. A null message means no dialog appeared, and callers then
        // expect the location screen to have been started.
        Flow.tap(df, "Enviar");
        String message = Flow.message();
        if (message != null) Flow.press(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /**
     * Each Enviar reports only one problem at a time. The test fixes the fields one by one and
     * checks that each next send names the next failing field.
     */
    @Test
    public void validationStopsAtTheFirstBadFieldWithItsMessage() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Visita a cliente");
        option(df, "Tipo de visita", 1); // Cobranza: its section, with a required field, shows
        // Only spaces are entered, yet the message says the field is required, so blank text
        // counts as missing.
        Flow.field(df, "Clave del cliente").setText("   ");
        assertEquals("El campo 'Clave del cliente' es obligatorio, por favor ingréselo.", enviar(df));
        Flow.field(df, "Clave del cliente").setText("C1001");
        date(df, "Fecha y hora de llegada");
        // An integer field rejects "1.5".
        Flow.field(df, "Cajas vendidas").setText("1.5");
        assertEquals("El campo 'Cajas vendidas' no es un número entero válido.", enviar(df));
        Flow.field(df, "Cajas vendidas").setText("2");
        // "12,5" is refused with the same integer message, while "12.5" passes on the next send,
        // so a point is the accepted separator here.
        Flow.field(df, "Importe de la venta").setText("12,5");
        assertEquals("El campo 'Importe de la venta' no es un número entero válido.", enviar(df));
        Flow.field(df, "Importe de la venta").setText("12.5");
        // The form then reaches the required field of the Cobranza section, which option 1 made
        // visible.
        assertEquals("El campo 'Monto cobrado' es obligatorio, por favor ingréselo.", enviar(df));
        option(df, "Tipo de visita", 0); // Venta: the section hides and its required field is not checked
        assertEquals("El campo 'Firma del cliente' es obligatorio, por favor ingréselo.", enviar(df));
        sign(df, "Firma del cliente");
        // One photo is taken, and then its file, whose name contains "-1-", is deleted from the
        // pictures folder, so the send has to find the image missing on disk.
        Flow.pictureButton(df, "Foto de la fachada", 0).performClick();
        FormSteps.camera(df);
        for (File f : df.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles())
            if (f.getName().contains("-1-")) f.delete();
        assertEquals("No se encuentra una de las imágenes que capturó para el campo 'Foto de la fachada'. Por favor vuelva a tomarla.", enviar(df));
        // After the missing-image refusal the second picture button of the field is still
        // disabled, and the next send passes with no dialog.
        assertFalse(Flow.pictureButton(df, "Foto de la fachada", 1).isEnabled());
        assertNull(enviar(df));
        assertNotNull(Flow.next(df, GetLocationActivity.class));
    }

    /**
     * The PDI code is checked against the customer data before the location is taken, and the
     * distance to it after the location is taken.
     */
    @Test
    public void pdiChecksBeforeAndAfterTheLocation() throws Exception {
        DynamicFormActivity df = open(Flow.main(), "Entrega de pedido");
        date(df, "Hora de entrega");
        sign(df, "Firma de recibido");
        Flow.field(df, "Clave del cliente").setText("C9999");
        // C9999 matches no PDI, so the send is refused before any location screen starts.
        assertEquals("El PDI no existe y deberá crearlo para continuar.", enviar(df));
        Flow.field(df, "Clave del cliente").setText("C1002"); // location not confirmed
        assertEquals("Debe actualizar la ubicación física del PDI a 'CF' para continuar.", enviar(df));
        // C1001 has a confirmed location, so the send goes on to the location screen.
        Flow.field(df, "Clave del cliente").setText("C1001");
        Fixtures.gpsFix(20.70, -103.30, 8); // some 7 km away
        assertNull(enviar(df));
        GetLocationActivity loc = Flow.next(df, GetLocationActivity.class);
        // A second fix is delivered while GetLocationActivity waits, and the test waits until that
        // screen finishes by itself.
        Fixtures.gpsFix(20.70, -103.30, 8);
        Fixtures.waitFor(loc::isFinishing);
        // Back on the form, the fix some 7 km from the PDI is refused. The message only has to
        // start with the fixed text, and no further screen such as SendActivity is started.
        Flow.back(loc);
        assertTrue(Flow.message(), Flow.message().startsWith("No puede enviar esta forma alejado del PDI, acérquese."));
        assertNull(shadowOf(df).getNextStartedActivityForResult());
    }

    /**
     * A form whose onload attribute names event 1, so the script runs as soon as the activity is
     * set up. @-names are script variables, $-names are fields, and #-names are jump labels. The
     * script computes values into the R fields, hides section S2, selects options in OPC_A and
     * copies them to OPC_B, and shows a message. It then assigns a string to an int variable, and
     * the expected empty R6 shows that this error ends the event before its last row.
     */
    private static final String RULES_FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<form id=\"90\" name=\"Reglas\" version=\"1\" subversion=\"0\" code=\"REGLAS\" onload=\"1\">\n"
            + "<section id=\"1\" name=\"Resultados\" code=\"S1\">\n"
            + field(1, "R1") + field(2, "R2") + field(3, "R3") + field(4, "R4") + field(5, "R5") + field(6, "R6")
            + options(7, "OPC_A") + options(8, "OPC_B") + "</section>\n"
            + "<section id=\"2\" name=\"Oculta\" code=\"S2\">" + field(9, "R9") + "</section>\n"
            + "<event id=\"1\">\n"
            + row("declare", "@i", "int", "") + row("declare", "@d", "double", "") + row("declare", "@b", "boolean", "")
            + row("declare", "@s", "string", "") + row("declare", "@n", "int", "") + row("declare", "@k", "int", "")
            + row("add", "7", "5", "@i") + row("subtract", "@i", "2", "@i") + row("divide", "@i", "4", "@i")
            + row("multiply", "2.5", "4", "@d") + row("divide", "@d", "4", "@d")
            + row("assign", "@i", "", "$R1") + row("assign", "@d", "", "$R2")
            + row("declare", "@t", "string", "")
            + row("less", "@i", "3", "@b") + row("concat", "@t", "@b", "@t") + row("not", "@b", "", "@b") + row("concat", "@t", "@b", "@t")
            + row("or", "@b", "true", "@b") + row("concat", "@t", "@b", "@t") + row("greater", "@d", "3", "@b") + row("concat", "@t", "@b", "@t")
            + row("and", "true", "@b", "@b") + row("concat", "@t", "@b", "@t") + row("equals", "a", "a", "@b") + row("concat", "@t", "@b", "@t")
            + row("assign", "@t", "", "$R3")
            + row("concat", "Hola ", "mundo", "@s") + row("contains", "@s", "mun", "@b") + row("jumpif", "@b", "", "#largo")
            + row("assign", "no", "", "$R4") + row("label", "#largo", "", "") + row("length", "@s", "", "@n")
            + row("assign", "@n", "", "$R4")
            + row("label", "#vuelta", "", "") + row("add", "@k", "1", "@k") + row("equals", "@k", "3", "@b")
            + row("jumpif", "@b", "", "#fin") + row("goto", "#vuelta", "", "") + row("label", "#fin", "", "")
            + row("assign", "@k", "", "$R5") + row("hidesection", "S2", "", "")
            + row("assign", "A|C", "", "$OPC_A") + row("assign", "$OPC_A", "", "$OPC_B")
            + row("message", "@s", "", "")
            + row("assign", "x", "", "@i") + row("assign", "no se llega", "", "$R6")
            + "</event>\n</form>\n";

    /**
     * A type 1 field whose name and nombreInterno are the same, so $R1 in the script and a lookup
     * by label in the test reach the same field.
     */
    private static String field(int id, String name) {
        return "<field id=\"" + id + "\" type=\"1\" name=\"" + name + "\" nombreInterno=\"" + name + "\"/>\n";
    }

    /**
     * A type 12 multi-option field with the options a, b and c and the values A, B and C. The
     * script selects among them by value.
     */
    private static String options(int id, String name) {
        return "<field id=\"" + id + "\" type=\"12\" name=\"" + name + "\" nombreInterno=\"" + name + "\">"
                + "<options defaultIndex=\"0\" useIndicativeText=\"false\"><option name=\"a\" value=\"A\"/>"
                + "<option name=\"b\" value=\"B\"/><option name=\"c\" value=\"C\"/></options></field>\n";
    }

    /**
     * One script step: an action, two operands and a result target. Unused parts are left as empty
     * strings.
     */
    private static String row(String action, String o1, String o2, String result) {
        return "<row action=\"" + action + "\" oper1=\"" + o1 + "\" oper2=\"" + o2 + "\" result=\"" + result + "\"/>\n";
    }

    @Test
    public void scriptActionsAndOperators() throws Exception {
        // The form is written to the app cache and opened by path with an empty State, so none of
        // the main-screen flow is involved.
        File form = new File(Fixtures.app().getCacheDir(), "reglas.xml");
        Files.write(form.toPath(), RULES_FORM.getBytes(StandardCharsets.UTF_8));
        Intent i = new Intent(Fixtures.app(), DynamicFormActivity.class).putExtra("STATE", new State()).putExtra("PATH", form.getPath());
        DynamicFormActivity df = Robolectric.buildActivity(DynamicFormActivity.class, i).setup().get();
        // The int path: 7 + 5 = 12, 12 − 2 = 10, and 10 / 4 = 2 once the fraction is dropped.
        assertEquals("2", Flow.field(df, "R1").getText().toString());       // int arithmetic
        // The double path: 2.5 × 4 = 10.0 and 10.0 / 4 = 2.5, so the fraction is kept.
        assertEquals("2.5", Flow.field(df, "R2").getText().toString());     // double arithmetic
        // With @i = 2 and @d = 2.5, the steps give 2 < 3 true, not gives false, or true gives
        // true, 2.5 > 3 false, and true and false gives false. "a" equals "a" gives true, and each
        // result is appended to @t.
        assertEquals("truefalsetruefalsefalsetrue", Flow.field(df, "R3").getText().toString()); // less not or greater and equals
        // "Hola mundo" contains "mun", so jumpif skips the assignment of "no", and length gives
        // 10.
        assertEquals("10", Flow.field(df, "R4").getText().toString());      // concat, contains, jumpif, length
        // The loop adds 1 to @k until equals 3 sends it to #fin, so @k leaves the loop at 3.
        assertEquals("3", Flow.field(df, "R5").getText().toString());       // label, goto, equals: a loop
        assertFalse(Flow.field(df, "R9").isShown());                          // hidesection
        // The multi-option shows a count rather than values: "A|C" selects two of the three
        // options.
        assertEquals("2 opciones seleccionadas", Flow.field(df, "OPC_A").getText().toString());
        assertEquals("2 opciones seleccionadas", Flow.field(df, "OPC_B").getText().toString()); // a multi-option copied
        assertEquals("Hola mundo", Flow.message());                           // message
        // Because assigning "x" to the int @i stops the event, the later assignment to R6 never
        // happens and the field keeps its empty text.
        assertEquals("", Flow.field(df, "R6").getText().toString());        // a type error stops the event
    }

    @Test
    public void integerDivisionByZeroStopsTheEvent() throws Exception {
        File form = new File(Fixtures.app().getCacheDir(), "division.xml");
        Files.write(form.toPath(), RULES_FORM.replace(row("divide", "@i", "4", "@i"), row("divide", "@i", "0", "@i")).getBytes(StandardCharsets.UTF_8));
        Intent i = new Intent(Fixtures.app(), DynamicFormActivity.class).putExtra("STATE", new State()).putExtra("PATH", form.getPath());
        DynamicFormActivity df = Robolectric.buildActivity(DynamicFormActivity.class, i).setup().get();
        assertEquals("", Flow.field(df, "R1").getText().toString());
    }

    @Test
    public void dependencyRuleRouting() throws Exception {
        MainActivity main = Flow.main();
        // "requires": nothing captured of the form it needs
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        // Cierre de visita depends on Visita a cliente, and no capture of that form exists yet.
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Cierre de visita");
        assertEquals("Para capturar esta forma es necesario haber capturado previamente la forma: Visita a cliente", Flow.message());
        Flow.press(DialogInterface.BUTTON_POSITIVE);
        // "closed by": an open visit must be closed before another; "Reenviar" offers it again
        sentCapture(1, "Visita a cliente", "V-7", 1718031600000L, false);
        // 150 closed captures, one minute apart and all dated before the open V-7, make 151
        // captures of the form in total. That is enough to need a second page.
        for (int n = 0; n < 150; n++) sentCapture(1, "Visita a cliente", "V-" + (1000 + n), 1717000000000L + n * 60000L, true);
        // The open V-7 blocks a new visit. The message shows its date, formatted in the default
        // time zone, its relation, and the form that closes it.
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Visita a cliente");
        assertEquals("Para capturar esta forma es necesario que cierre la anterior que capturó el día: "
                + new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(1718031600000L)
                + " con el número de relación: V-7.\nPuede cerrarla con la forma: Cierre de visita", Flow.message());
        // The neutral button leads to the dependency options instead of dismissing the refusal.
        Flow.press(DialogInterface.BUTTON_NEUTRAL);
        ListDependencyOptionActivity dep = Flow.next(forms, ListDependencyOptionActivity.class);
        assertEquals(2, Flow.rows(dep, R.id.listdependencyoption_optionlist).size());
        // previous captures, 100 a page, page picked from the page list
        Flow.tapRowWith(dep, R.id.listdependencyoption_optionlist, "ANTERIORES / CERRADAS");
        Flow.back(dep);
        ListPrevRelationsByForm prev = Flow.next(forms, ListPrevRelationsByForm.class);
        // 151 captures at 100 a page: the first page holds 100 rows, and the next-page label
        // points to page 2.
        assertEquals(100, Flow.rows(prev, R.id.listdatasent_optionlist).size());
        assertEquals("Pag. 2", ((android.widget.TextView) prev.findViewById(R.id.listdatasent_next)).getText().toString());
        // Tapping the current-page label opens the list of pages, one row per page.
        prev.findViewById(R.id.listdatasent_current).performClick();
        ListPagesActivity pages = Flow.next(prev, ListPagesActivity.class);
        assertEquals(2, Flow.rows(pages, R.id.listpages_optionlist).size());
        Flow.tapRow(pages, R.id.listpages_optionlist, 1);
        Flow.back(pages);
        List<String> page2 = Flow.rows(prev, R.id.listdatasent_optionlist);
        // The second page holds the remaining 151 − 100 = 51 captures.
        assertEquals(51, page2.size());
        Flow.tapRowWith(prev, R.id.listdatasent_optionlist, "V-1000");
        Flow.back(prev);
        DynamicFormActivity df = Flow.next(forms, DynamicFormActivity.class);
        // Choosing V-1000 prefills the relation field of the new visit.
        assertEquals("V-1000", Flow.field(df, "Número de visita").getText().toString());
        assertEquals(1, df.getIntent().getIntExtra("OVERRIDE_CLOSURE", 0)); // a closed relation: the send keeps it closed
        // a capture whose closed flag was never recorded counts as open
        sentCapture(1, "Visita a cliente", "V-8", 1716000000000L, null);
        // V-8 was stored with a null closed flag. The same route through the dependency list, the
        // previous captures and page 2 reaches it.
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Visita a cliente");
        Flow.press(DialogInterface.BUTTON_NEUTRAL);
        dep = Flow.next(forms, ListDependencyOptionActivity.class);
        Flow.tapRowWith(dep, R.id.listdependencyoption_optionlist, "ANTERIORES / CERRADAS");
        Flow.back(dep);
        prev = Flow.next(forms, ListPrevRelationsByForm.class);
        prev.findViewById(R.id.listdatasent_current).performClick();
        pages = Flow.next(prev, ListPagesActivity.class);
        Flow.tapRow(pages, R.id.listpages_optionlist, 1);
        Flow.back(pages);
        Flow.tapRowWith(prev, R.id.listdatasent_optionlist, "V-8");
        Flow.back(prev);
        // The null flag gives OVERRIDE_CLOSURE 2, while the closed V-1000 gave 1, so the form
        // opened from V-8 is treated as open.
        assertEquals(2, Flow.next(forms, DynamicFormActivity.class).getIntent().getIntExtra("OVERRIDE_CLOSURE", 0));
    }

    @Test
    public void checkInGate() throws Exception {
        Flow.main();
        // Each case is an event activity, an event code, and whether the check-in form may open. A
        // null activity means no current event is set. Only activity 2 with S01 and activity 4
        // with C1001 open it.
        Object[][] cases = {{null, null, false}, {3, "C1001", false}, {2, "*EN-LA-CALLE*", false}, {2, "S01", true}, {4, "C1001", true}};
        for (Object[] c : cases) {
            State state = new State();
            if (c[0] != null) {
                fenmetor.apps.mapcel.model.DataHolder event = new fenmetor.apps.mapcel.model.DataHolder();
                event.setActivity((int) c[0]);
                event.setCode((String) c[1]);
                state.setCurrentEventData(event);
            }
            // Each case builds a new ListFormsActivity around its own State, so no case sees the
            // event of the case before it.
            ListFormsActivity forms = Robolectric.buildActivity(ListFormsActivity.class,
                    new Intent(Fixtures.app(), ListFormsActivity.class).putExtra("STATE", state)).setup().get();
            Flow.tapRowWith(forms, R.id.listforms_optionlist, "Inventario en anaquel");
            // The form counts as opened only if the list started an activity for result. Otherwise
            // the refusal dialog is dismissed before the next case.
            boolean opened = shadowOf(forms).getNextStartedActivityForResult() != null;
            assertEquals(c[0] + " " + c[1], c[2], opened);
            if (!opened) Flow.press(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void formDefinitionCheck() throws Exception {
        MainActivity main = Flow.main();
        // The form file is placed in the FORMS directory before the list opens, so the list
        // includes it.
        File bad = new File(main.getDir("FORMS", 0), "99.xml");
        Files.write(bad.toPath(), ("<form id=\"99\" name=\"Alta mal definida\" version=\"1\" subversion=\"0\"><section id=\"1\" name=\"S\">"
                + "<field id=\"1\" type=\"1\" name=\"Clave\" ispdi=\"true\" maxLength=\"30\"/>"
                + "<field id=\"2\" type=\"7\" name=\"Ilo\" ispdi=\"true\"/></section></form>").getBytes(StandardCharsets.UTF_8));
        shadowOf(main).clickMenuItem(R.id.mnForms);
        ListFormsActivity forms = Flow.next(main, ListFormsActivity.class);
        Flow.tapRowWith(forms, R.id.listforms_optionlist, "Alta mal definida");
        // Every definition error is reported in one numbered message: a PDI field longer than 20
        // characters (maxLength 30), a PDI field of type 7, and two PDI fields at once. The form
        // does not open.
        assertEquals("Se han encontrado algunos errores en la forma 'Alta mal definida' y no puede ser abierta. Por favor contacte a su administrador. Errores:\n"
                + "1 El campo 'Clave' está marcado como PDI y tiene asignado un tamaño mayor a 20 caracteres.\n"
                + "2 El campo 'Ilo' está marcado como PDI y no es de tipo entero o texto.\n"
                + "3 Hay más de un campo marcado como PDI: Clave e Ilo\n", Flow.message());
        assertNull(shadowOf(forms).getNextStartedActivityForResult());
    }

    @Test
    public void payloadLayout() throws Exception {
        // The main screen starts with activity 4 and code C1001, the pair checkInGate lets
        // through. The count of picture uploads is taken before any capture, so only this send's
        // packs are counted later.
        MainActivity main = Flow.main(4, "C1001");
        int before = Fixtures.received("pictures").size();
        DynamicFormActivity df = open(main, "Visita a cliente");
        option(df, "Tipo de visita", 0);
        Flow.tapFieldButton(df, "Productos ofrecidos", 0);
        ListOptionsActivity list = Flow.next(df, ListOptionsActivity.class);
        // Rows 0 and 3 are checked in the option list, and they appear in the data as "REF,BOT".
        Flow.check(list, R.id.lstOptions, 0);
        Flow.check(list, R.id.lstOptions, 3);
        list.findViewById(R.id.btnOk).performClick();
        Flow.back(list);
        date(df, "Fecha y hora de llegada");
        Flow.field(df, "Cajas vendidas").setText("3");
        // Tasks posted to the main looper and due within one second run before the photos are
        // taken.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        for (int n = 0; n < 2; n++) {
            Flow.pictureButton(df, "Foto de la fachada", 0).performClick();
            FormSteps.camera(df);
        }
        sign(df, "Firma del cliente");
        String relation = Flow.field(df, "Número de visita").getText().toString();
        String address = Flow.field(df, "Dirección").getText().toString();
        FormSteps.send(df);
        List<String> sent = Fixtures.received("forms");
        JSONObject form = new JSONObject(sent.get(sent.size() - 1)).getJSONObject("body");
        // The data field holds the values in field order, joined and ended by '|'. The relation
        // and address are read back from the screen because they are not typed in the test.
        assertEquals("1|3|" + relation + "|C1001|Abarrotes La Esperanza|" + address + "|V|2024-06-10 09:30:00|REF,BOT|3|556.5|||0|2|1|FALSE|",
                form.getString("data"));
        assertTrue(form.getString("rawData"), form.getString("rawData").startsWith("Número de visita: " + relation + "\nClave del cliente: C1001\n"));
        assertEquals(relation, form.getString("fldRelation"));
        // The latitude is the 20.669 of the fix that FormSteps.send delivers.
        assertEquals(20.669, form.getJSONObject("location").getDouble("latitude"), 1e-9);
        // pictures in packs of FORMS_PICTURE_PACKSIZE (2): the two photos, then the signature
        List<String> packs = Fixtures.received("pictures");
        // Two photos and one signature make three images, and they arrive as two uploads.
        assertEquals(before + 2, packs.size());
        JSONArray first = new JSONObject(packs.get(before)).getJSONArray("body");
        JSONArray second = new JSONObject(packs.get(before + 1)).getJSONArray("body");
        assertEquals(2, first.length());
        // Field 13 is the photo field and field 14 the signature field, so the first pack holds
        // both photos and the second the signature.
        assertEquals(13, first.getJSONObject(0).getInt("fieldId"));
        assertEquals(14, second.getJSONObject(0).getInt("fieldId"));
        // The path of each pack ends with the number of the sent form.
        assertTrue(new JSONObject(packs.get(before)).getString("path").endsWith("forms/" + form.getString("number") + "/pictures"));
        byte[] jpeg = android.util.Base64.decode(second.getJSONObject(0).getString("image"), 0);
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the signature is
        // sent as JPEG data.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void rejectedSkusOfCodesTheOrderLacks() {
        // The order holds only REF-600. The rejection list has REF-600 under MDV01 with 2 units,
        // GAL-200 under MDV01 with 1, and REF-600 under XX99 with 1.
        String order = "{\"total\":652.8,\"tax\":76.8,\"skus\":[{\"code\":\"REF-600\",\"description\":\"Refresco\",\"price\":12.5,\"tax\":0.16,\"total\":24,\"unit\":\"PZA\"}]}";
        RechazadosManager rm = new RechazadosManager(order, "[{\"code\":\"REF-600\",\"motivo\":\"MDV01\",\"total\":2},"
                + "{\"code\":\"GAL-200\",\"motivo\":\"MDV01\",\"total\":1},{\"code\":\"REF-600\",\"motivo\":\"XX99\",\"total\":1}]");
        // The expected total of 2 means only the REF-600 MDV01 entry is kept. GAL-200, which the
        // order lacks, and the XX99 entry are not counted.
        assertEquals(2, rm.getTotalRechazados());
        assertEquals(1, rm.getDetailsBySku("REF-600").size());
        assertEquals(1, rm.getDetailsByMotivo("MDV01").size());
        rm.returnAll(1);
        // After returnAll(1) the rejected total is 24, which equals the order's total for REF-600.
        assertEquals(24, rm.getTotalRechazados());
    }

    @Test
    public void rejectedSkusOfAnOrderListingACodeTwice() {
        String sku = "{\"code\":\"%s\",\"description\":\"%s\",\"price\":%d,\"tax\":0,\"total\":%d,\"unit\":\"PZA\"}";
        // The order lists AGU-100 twice, with totals 2 and 3 at a price of 10, and then GAL-200
        // with total 4 at a price of 5.
        String order = "{\"total\":65,\"tax\":0,\"skus\":[" + String.format(sku, "AGU-100", "Agua", 10, 2) + ","
                + String.format(sku, "AGU-100", "Agua", 10, 3) + "," + String.format(sku, "GAL-200", "Galletas", 5, 4) + "]}";
        RechazadosManager rm = new RechazadosManager(order, "[]");
        // GAL-200 is still found by its code after the repeated AGU-100 entries.
        assertEquals("GAL-200", rm.getSkuByCode("GAL-200").getCode());
        rm.updateCaptureBySku("GAL-200", SkuRechazados.fromJSON("[{\"code\":\"GAL-200\",\"motivo\":\"MDV01\",\"total\":1}]").getRechazados());
        // After one GAL-200 unit is rejected, the current amount is expected to be 65.0, the value
        // of the order's total field.
        assertEquals(65.0, rm.getMontoActual(), 0.001);
    }
}
