/*
 * Builds a Form from its XML with SAX. Form attributes fill the Form, sections nest into a tree,
 * fields go into the innermost open section, options and option go into the latest field, and row
 * actions go into the latest event. A stack of open sections tracks the nesting: startElement
 * pushes each section, and endElement pops it and restores its parent as current. Results
 * therefore depend on element order, as each child attaches to whatever section, field or event
 * was started last; call getForm after the parse.
 */
package fenmetor.apps.mapcel.logic;

import java.util.Stack;

import fenmetor.apps.mapcel.model.Form;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLFormHandler extends DefaultHandler {

    // region Properties

    private Form _form;

    // endregion

    // region Auxiliar

    private Form.Section _section;
    private Form.Event _event;
    private Form.Field _field;

    /**
     * Holds the sections still open, innermost on top; when it is empty, the next section is
     * top-level.
     */
    private Stack<Form.Section> _sectionStack;

    // endregion

    // region Handler

    public Form getForm() {
        return _form;
    }

    @Override
    public void startDocument() throws SAXException {

        // All state is reset per document, so the same handler can parse again.
        _form = new Form();

        _section = null;
        _field = null;
        _event = null;

        _sectionStack = new Stack<>();

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(uri, localName, qName, atts);

        if (localName.equals("form")) { // INICIO DE FORMA

            // name and the integer attributes version, id and subversion are always read; code,
            // onload, onsend and checkin are set only when present.
            _form.setName(atts.getValue("name"));
            _form.setVersion(Integer.parseInt(atts.getValue("version")));
            _form.setId(Integer.parseInt(atts.getValue("id")));
            _form.setSubversion(Integer.parseInt(atts.getValue("subversion")));

            if (atts.getValue("code") != null) {
                _form.setCode(atts.getValue("code"));
            }

            if (atts.getValue("onload") != null) {
                _form.setOnLoad(Integer.parseInt(atts.getValue("onload")));
            }

            if (atts.getValue("onsend") != null) {
                _form.setOnSend(Integer.parseInt(atts.getValue("onsend")));
            }

            if (atts.getValue("checkin") != null) {
                // Boolean attributes here and below are true only for exactly "true".
                _form.setCheckinOnly(atts.getValue("checkin").equals("true"));
            }

        } else if (localName.equals("section")) { // INICIO DE SECCION

            _section = new Form.Section();

            _section.setId(Integer.parseInt(atts.getValue("id")));
            _section.setName(atts.getValue("name"));

            if (atts.getValue("showTitle") != null) {
                _section.setShowTitle(atts.getValue("showTitle").equals("true"));
            }

            if (atts.getValue("collapsed") != null) {
                _section.setCollapsed(atts.getValue("collapsed").equals("true"));
            }

            if (atts.getValue("collapsable") != null) {
                _section.setCollapsable(atts.getValue("collapsable").equals("true"));
            }

            if (atts.getValue("show") != null) {
                _section.setShow((atts.getValue("show").equals("true")));
            }

            if (atts.getValue("code") != null) {
                _section.setCode(atts.getValue("code"));
            }

            // A section with no open parent becomes a top-level section of the form; otherwise it
            // becomes a child of the innermost open one.
            if (_sectionStack.empty()) {
                _form.getSections().add(_section);
            } else {
                _sectionStack.peek().getChildrens().add(_section);
            }

            // The section is pushed after linking, so the fields and subsections that follow
            // attach to it until its end tag.
            _sectionStack.push(_section);

        } else if (localName.equals("field")) { // DATO

            _field = new Form.Field();
            _field.setId(Integer.parseInt(atts.getValue("id")));

            _field.setName(atts.getValue("name"));
            _field.setType(Integer.parseInt(atts.getValue("type")));

            // required and ispdi default to false when absent.
            _field.setRequired((atts.getValue("required") == null ? false : atts.getValue("required").equals("true")));
            _field.setPDI((atts.getValue("ispdi") == null ? false : atts.getValue("ispdi").equals("true")));
            _field.setHelp(atts.getValue("help"));

            if (atts.getValue("maxLength") != null) {
                _field.setMaxLength(Integer.parseInt(atts.getValue("maxLength")));
            }

            if (atts.getValue("nombreInterno") != null) {
                _field.setInternalName(atts.getValue("nombreInterno"));
            }

            // A present assignCte, even an empty one, is stored; when the attribute is absent,
            // setAssignCte is not called.
            if (atts.getValue("assignCte") != null) {
                if (atts.getValue("assignCte").length() > 0) {
                    _field.setAssignCte(atts.getValue("assignCte"));
                } else {
                    _field.setAssignCte("");
                }
            }

            if (atts.getValue("autogenerate") != null) {
                _field.setAutoGenerate(atts.getValue("autogenerate").equals("true"));
            }

            if (atts.getValue("readonly") != null) {
                _field.setReadOnly(atts.getValue("readonly").equals("true"));
            }

            if (atts.getValue("onchange") != null) {
                _field.setOnChange(Integer.parseInt(atts.getValue("onchange")));
            }

            if (atts.getValue("attributes") != null) {
                _field.setAttributes(atts.getValue("attributes"));
            }

            // A field joins the innermost open section, so it must appear inside a section
            // element.
            _section.getChildrens().add(_field);

        } else if (localName.equals("options")) { // RUBROS DE OPCIONES

            Form.FieldOptions fo = new Form.FieldOptions();

            // defaultIndex and useIndicativeText are required; these options belong to the field
            // started most recently.
            fo.setDefaultIndex(Integer.parseInt(atts.getValue("defaultIndex")));
            fo.setUseIndicativeText(atts.getValue("useIndicativeText").equals("true"));
            fo.setIndicativeText(atts.getValue("indicativeText"));

            _field.setOptions(fo);

        } else if (localName.equals("option")) { // OPCION

            Form.NameValue nv = new Form.NameValue();

            nv.setName(atts.getValue("name"));
            nv.setValue(atts.getValue("value"));

            // Each option is appended to the item list of the latest field's options.
            _field.getOptions().getItems().add(nv);

        } else if (localName.equals("event")) { // EVENTOS

            _event = new Form.Event();

            _event.setId(Integer.parseInt(atts.getValue("id")));

            // Events go straight to the form, whatever section is open; the row elements that
            // follow attach to this event.
            _form.getEvents().add(_event);

        } else if (localName.equals("row")) { // FILA DE EVENTO

            // Each row becomes one action on the latest event; oper1, oper2 and result are kept as
            // text.
            Form.Action item = new Form.Action();

            item.setOperator1(atts.getValue("oper1"));
            item.setOperator2(atts.getValue("oper2"));
            item.setResult(atts.getValue("result"));
            item.setAction(Form.Action.getActionForText(atts.getValue("action")));

            _event.getActions().add(item);

        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);

        // Example: for form > section A > section B > field, the field joins B; closing B pops it
        // and makes A current, and closing A empties the stack and sets _section to null.
        if (localName.equals("section")) {

            // An end tag with no open section just clears the current one.
            if (_sectionStack.empty()) {
                _section = null;
            } else {

                _sectionStack.pop();

                if (_sectionStack.empty()) {
                    _section = null;
                } else {
                    _section = _sectionStack.peek();
                }

            }

        }

    }

    // endregion

}
