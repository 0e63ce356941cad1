/*
 * A SAX handler that collects one CategoriesFiles entry per category element from its attributes;
 * read the result with GetFiles once the parse has finished.
 */
package fenmetor.apps.mapcel.logic;

import java.util.ArrayList;

import fenmetor.apps.mapcel.model.CategoriesFiles;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCategoriesFileHandler extends DefaultHandler {

    // region Properties

    private ArrayList<CategoriesFiles> _files;

    // endregion

    // region Handler

    public ArrayList<CategoriesFiles> GetFiles(){
        return _files;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new list is created per document, so reusing the handler starts from empty.
        _files = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(uri, localName, qName, atts);

        // Matches on localName, which a SAX parser fills only when it is namespace-aware; other
        // element names are ignored.
        if (localName.equals("category")) {

            CategoriesFiles categoryFile = new CategoriesFiles();
            // id must parse as an integer; def and mod must be present, since equals is called on
            // their values, and each is true only for exactly "1".
            categoryFile.setId(Integer.parseInt(atts.getValue("id")));
            categoryFile.setCode((atts.getValue("cod")));
            categoryFile.setInitial((atts.getValue("ini")));
            categoryFile.setFinal(atts.getValue("fin"));
            categoryFile.setDef(atts.getValue("def").equals("1"));
            categoryFile.setMod(atts.getValue("mod").equals("1"));

            _files.add(categoryFile);

        }

    }

    // endregion

}
