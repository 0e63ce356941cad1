/*
 * Collects name/value statuses grouped by category while a SAX parser walks the document.
 * startElement opens or reuses the list of the named category and appends each status to it, and
 * endElement leaves the category, so the handler keeps state between callbacks and one instance
 * serves one parse. GetData returns the live map, not a copy.
 */
package fenmetor.apps.mapcel.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Status.xml:
 * &lt;estatuslist&gt;&lt;category name=".."&gt;&lt;status name=".." value=".."/&gt;...&lt;/category&gt;...&lt;/estatuslist&gt;.
 * The statuses of each category are kept by category name, in document order.
 */
public class XMLStatusHandler extends DefaultHandler {

    // region Properties

    private final Map<String, ArrayList<NameValue>> _data = new HashMap<>();
    /**
     * Null outside a category, so a status element with no enclosing category is dropped.
     */
    private ArrayList<NameValue> _current;

    // endregion

    // region Handler

    public Map<String, ArrayList<NameValue>> GetData() {
        return _data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(uri, localName, qName, atts);

        // Callers use non-namespace-aware parsers, which may leave localName empty.
        String name = localName.isEmpty() ? qName : localName;

        if (name.equals("category")) {
            String category = atts.getValue("name");
            // A repeated category name reuses its list, so the statuses of both blocks end up in
            // one list in document order. A category without a name attribute is stored under the
            // null key.
            _current = _data.get(category);
            if (_current == null) {
                _current = new ArrayList<>();
                _data.put(category, _current);
            }
        } else if (name.equals("status") && _current != null) {
            NameValue status = new NameValue();
            // Missing attributes are stored as null; this NameValue, unlike Form.NameValue, does
            // not turn null into an empty string.
            status.setName(atts.getValue("name"));
            status.setValue(atts.getValue("value"));
            _current.add(status);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);

        String name = localName.isEmpty() ? qName : localName;

        if (name.equals("category"))
            _current = null;
    }

    // endregion

    public static class NameValue {

        private String _name;
        private String _value;

        public NameValue() {
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public String getValue() {
            return _value;
        }

        public void setValue(String value) {
            _value = value;
        }
    }

}
