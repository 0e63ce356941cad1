/*
 * Turns a SAX stream of forma elements into a list of FormDataUpdate records, filling each
 * record's ids from attributes and its data from the element's text. Text is buffered across
 * characters callbacks, and the first end tag after a forma start closes and stores the record.
 */
package fenmetor.apps.mapcel.logic;

import java.util.ArrayList;

import fenmetor.apps.mapcel.model.FormDataUpdate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLUpdateFormDataHandler extends DefaultHandler {

	private boolean _addingText = false;
	/**
	 * Builds up the element text across calls, since SAX may split a single text run into several
	 * characters callbacks.
	 */
	private String _tempText = "";
	
	private ArrayList<FormDataUpdate> _data;
	private FormDataUpdate _current;
	
	
	/**
	 * Returns the list built during the last parse, or null if no parse has started.
	 */
	public ArrayList<FormDataUpdate> GetData(){
		return _data;
	}
	
	@Override
	public void startDocument() throws SAXException {
		_data = new ArrayList<FormDataUpdate>();
		_current = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
		if(localName.equals("forma")){
			_current = new FormDataUpdate();
			
			// recordIdTemp and formId must be numeric; if either is missing or not a number,
			// parseInt throws.
			_current.setRecordId(Integer.parseInt(atts.getValue("recordIdTemp")));
			_current.setCaptureId(atts.getValue("capturaId"));
			_current.setFormId(Integer.parseInt(atts.getValue("formId")));
			_addingText = true;
			_tempText = "";
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Any end tag closes an open record, so a forma with a nested child element would lose the
		// text that follows that child.
		if(_current!=null){
			_current.setData(_tempText);
			_data.add(_current);
			
			_current = null;
			_addingText = false;
		}
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
		if(_addingText && _current!=null)
			_tempText += new String(ch, start, length);
		
	}

	
	
	
}
