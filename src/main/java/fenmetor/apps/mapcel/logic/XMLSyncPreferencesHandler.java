package fenmetor.apps.mapcel.logic;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the preferences body:
 * &lt;preferences&gt;&lt;pref name="KEY" value="VALUE"/&gt;...&lt;/preferences&gt;.
 * The map is never null; a repeated key keeps its last value.
 */
public class XMLSyncPreferencesHandler extends DefaultHandler {

    // region Properties

    private final Map<String, String> _data = new HashMap<>();

    // endregion

    // region Handler

    public Map<String, String> GetData() {
        return _data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(uri, localName, qName, atts);

        // Callers use non-namespace-aware parsers, which may leave localName empty.
        String name = localName.isEmpty() ? qName : localName;

        if (name.equals("pref"))
            _data.put(atts.getValue("name"), atts.getValue("value"));
    }

    // endregion

}
