/*
 * A SAX handler that builds a list of dependency rules, one per form element, and fills each
 * rule's Requires and ClosedBy lists from nested f elements. The most recent form becomes the
 * current rule. A requires or closedby tag chooses which of that rule's lists the following f ids
 * go into. Read the result with getRules after parsing.
 */
package fenmetor.apps.mapcel.logic;

import java.util.ArrayList;

import fenmetor.apps.mapcel.model.DependencyRules;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDependencyRulesHandler extends DefaultHandler {

    // region Properties

    private ArrayList<DependencyRules.DependencyRule> _rules;

    // endregion

    // region Auxiliar

    private DependencyRules.DependencyRule _current;
    /**
     * 0 sends f ids to Requires and 1 sends them to ClosedBy; it starts at 0 and is never cleared
     * when a list ends, so each f goes to the list named by the last requires or closedby tag
     * seen.
     */
    private int _listType;

    // endregion

    // region Handler

    public ArrayList<DependencyRules.DependencyRule> getRules() {
        return _rules;
    }

    @Override
    public void startDocument() throws SAXException {
        _rules = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(uri, localName, qName, atts);

        if (localName.equals("form")) {

            int formid = 0, nodeType = 0;
            boolean allowsMultiple = true;

            formid = Integer.parseInt(atts.getValue("id"));
            nodeType = Integer.parseInt(atts.getValue("nodetype"));
            // A missing allowsmultiple means true; when it is present, only exactly "true" gives
            // true.
            allowsMultiple = (atts.getValue("allowsmultiple") != null) ? (atts.getValue("allowsmultiple").equals("true") ? true : false) : true;

            // Later requires, closedby and f elements attach to this rule until the next form
            // starts.
            _current = new DependencyRules.DependencyRule(formid, nodeType, allowsMultiple);
            _rules.add(_current);

        } else if (localName.equals("requires")) {

            _listType = 0;

        } else if (localName.equals("closedby")) {

            _listType = 1;

        } else if (localName.equals("f")) {

            int fid = Integer.parseInt(atts.getValue("id"));

            if (_listType == 0) {
                _current.Requires.add(fid);
            } else if (_listType == 1) {
                _current.ClosedBy.add(fid);
            }

        }

    }

    // endregion

}
