package fenmetor.apps.mapcel.logic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Sucursales.xml:
 * &lt;sucursales default=".."&gt;&lt;sucursal name=".." value=".."/&gt;...&lt;/sucursales&gt;.
 * name is the branch code, value its display text; default is null when absent.
 */
public class XMLSucursalesHandler extends DefaultHandler {

    // region Properties

    private final ArrayList<NameValue> _sucursales = new ArrayList<>();
    private String _default;

    // endregion

    // region Handler

    public ArrayList<NameValue> getSucursales() {
        return _sucursales;
    }

    public String getDefault() {
        return _default;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(uri, localName, qName, atts);

        // Callers use non-namespace-aware parsers, which may leave localName empty.
        String name = localName.isEmpty() ? qName : localName;

        if (name.equals("sucursales")) {
            _default = atts.getValue("default");
        } else if (name.equals("sucursal")) {
            NameValue sucursal = new NameValue();
            sucursal.setName(atts.getValue("name"));
            sucursal.setValue(atts.getValue("value"));
            _sucursales.add(sucursal);
        }
    }

    // endregion

    /** A branch: name is its code, value the text shown. */
    public static class NameValue extends XMLStatusHandler.NameValue {
    }

}
