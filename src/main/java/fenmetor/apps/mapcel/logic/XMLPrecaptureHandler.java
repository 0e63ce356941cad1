/*
 * Builds a PrecaptureDS.Folio from a SAX stream: a captures element creates the folio from its
 * attributes, each form element appends a new form to it, and field elements go either into the
 * folio's commons or into the most recently started form. Whether a field counts as common depends
 * on a flag that is set when a common element opens and cleared when it closes. The handler keeps
 * the folio and current form between callbacks, so a captures element must come before any form or
 * field. Read the result with getFolio once parsing finishes.
 */
package fenmetor.apps.mapcel.logic;

import java.util.Date;

import fenmetor.apps.mapcel.model.PrecaptureDS;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLPrecaptureHandler extends DefaultHandler {

	/**
	 * The folio being built; null after startDocument until a captures element is seen.
	 */
	private PrecaptureDS.Folio _folio;
	/**
	 * Last form opened; fields outside a common block are added here, so a field cannot come
	 * before its form.
	 */
	private PrecaptureDS.Form _currentForm;
	/**
	 * True between a common start tag and its end tag.
	 */
	private boolean _isCapturingCommmons = false;
	
	/**
	 * Returns null if the document had no captures element.
	 */
	public PrecaptureDS.Folio getFolio() {
		return _folio;
	}
	
	public XMLPrecaptureHandler()
	{
		super();
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Clears any result from an earlier parse so one handler can be reused across documents.
		_folio = null;
		_currentForm = null;		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		
		// Elements are matched by localName, which SAX fills in only when the parser is
		// namespace-aware.
		if(localName.equals("captures")){
			int id; 
			
			// The id attribute is required: a missing or non-numeric value makes parseInt throw
			// and stops the parse.
			id = Integer.parseInt(atts.getValue("id"));
			
			_folio = new PrecaptureDS.Folio();
			_folio.setId(id);
			
			if(atts.getValue("folioidint")!=null)
				_folio.setIdInterno(Integer.parseInt(atts.getValue("folioidint")));
			
			// Each of the first four columns is set only when both its width and its value
			// attribute are present; if either is missing, that column keeps whatever the Folio
			// constructor gave it.
			if (atts.getValue("g1w")!=null && atts.getValue("g1")!=null){
		        int w  = Integer.parseInt(atts.getValue("g1w"));
		        _folio.getColumn1().setWidth(w);
		        _folio.getColumn1().setValue(atts.getValue("g1"));
	        }
	        if (atts.getValue("g2w")!=null && atts.getValue("g2")!=null){
	        	int w = Integer.parseInt(atts.getValue("g2w"));
	        	_folio.getColumn2().setWidth(w);
	        	_folio.getColumn2().setValue(atts.getValue("g2"));
	        }
	        if (atts.getValue("g3w")!=null && atts.getValue("g3")!=null){
	        	int w = Integer.parseInt(atts.getValue("g3w"));
		        _folio.getColumn3().setWidth(w);
		        _folio.getColumn3().setValue(atts.getValue("g3"));
	        }
	        if (atts.getValue("g4w")!=null && atts.getValue("g4")!=null){
		        int w = Integer.parseInt(atts.getValue("g4w"));
		        _folio.getColumn4().setWidth(w);
		        _folio.getColumn4().setValue(atts.getValue("g4"));
	        }
			// Column 5 takes only a value, with no width attribute.
			if (atts.getValue("g5")!=null){
				_folio.getColumn5().setValue(atts.getValue("g5"));
	        }
			
			if(atts.getValue("pdi_name")!=null)
				_folio.setPdiName(atts.getValue("pdi_name"));
	        if(atts.getValue("pdi_code")!=null)
	        	_folio.setPdiCode(atts.getValue("pdi_code"));
	        // Empty coordinate strings are skipped along with missing ones, because parseDouble
	        // would reject them; empty text attributes such as pdi_name are still stored as given.
	        if(atts.getValue("pdi_lat")!=null && atts.getValue("pdi_lat").length()>0)
	        	_folio.setPdiLatitude(Double.parseDouble(atts.getValue("pdi_lat")));
	        if(atts.getValue("pdi_lon")!=null && atts.getValue("pdi_lon").length()>0)
	        	_folio.setPdiLongitude(Double.parseDouble(atts.getValue("pdi_lon")));
	        if(atts.getValue("pdi_conf")!=null)
	        	_folio.setPdiConfim(atts.getValue("pdi_conf"));
	        if(atts.getValue("pdi_distVis")!=null && atts.getValue("pdi_distVis").length()>0)
	        	_folio.setPdiVisMaxDist(Integer.parseInt(atts.getValue("pdi_distVis")));
	        if(atts.getValue("pdi_dom")!=null)
	        	_folio.setPdiAddress(atts.getValue("pdi_dom"));
	        if(atts.getValue("pdi_domObs")!=null)
	        	_folio.setPdiComments(atts.getValue("pdi_domObs"));
	        // The date is read as a double and rounded to a long that Date treats as milliseconds
	        // since the epoch, so "1.5E12" becomes 1500000000000.
	        if(atts.getValue("date") != null)
	        	_folio.setDate(new Date(Math.round(Double.parseDouble(atts.getValue("date")))));
	        
	        // Both SMS settings are always set, and a missing attribute becomes an empty string
	        // rather than null.
	        _folio.setSMSTelsTransit((atts.getValue("B2BHEGSMSInTransitTels")==null)?"":atts.getValue("B2BHEGSMSInTransitTels"));
	        _folio.setSMSMsgTransit((atts.getValue("B2BHEGSMSInTransitMsg")==null)?"":atts.getValue("B2BHEGSMSInTransitMsg"));
	       
	        if(atts.getValue("frm_codes")!=null)
	        	_folio.setProcessedForms(atts.getValue("frm_codes"));
	        if (atts.getValue("rutaid")!=null)
	        	_folio.setRutaId(Integer.parseInt(atts.getValue("rutaid")));
	        
		}else if(localName.equals("form")){
			
			_currentForm = new PrecaptureDS.Form();
			// The form is attached to the folio before its attributes are filled in, so the fields
			// set below land on the instance already in the list.
			_folio.getForms().add(_currentForm);
			_currentForm.setCode(atts.getValue("formcode"));
			
			if (atts.getValue("g1w")!=null && atts.getValue("g1")!=null){
		        int w  = Integer.parseInt(atts.getValue("g1w"));
		        _currentForm.getColumn1().setWidth(w);
		        _currentForm.getColumn1().setValue(atts.getValue("g1"));
	        }
	        if (atts.getValue("g2w")!=null && atts.getValue("g2")!=null){
	        	int w = Integer.parseInt(atts.getValue("g2w"));
	        	_currentForm.getColumn2().setWidth(w);
	        	_currentForm.getColumn2().setValue(atts.getValue("g2"));
	        }
	        if (atts.getValue("g3w")!=null && atts.getValue("g3")!=null){
	        	int w = Integer.parseInt(atts.getValue("g3w"));
		        _currentForm.getColumn3().setWidth(w);
		        _currentForm.getColumn3().setValue(atts.getValue("g3"));
	        }
	        if (atts.getValue("g4w")!=null && atts.getValue("g4")!=null){
		        int w = Integer.parseInt(atts.getValue("g4w"));
		        _currentForm.getColumn4().setWidth(w);
		        _currentForm.getColumn4().setValue(atts.getValue("g4"));
	        }
			
		}else if(localName.equals("common")){
			
			_isCapturingCommmons = true;
			
		}else if(localName.equals("field")){
			
			// Fields inside a common block become Common entries on the folio and all others
			// become Field entries on the current form; both are created with id 0.
			if(_isCapturingCommmons)
				_folio.getCommons().add(new PrecaptureDS.Common(0, atts.getValue("name"), atts.getValue("value")));
			else
				_currentForm.getFields().add(new PrecaptureDS.Field(0, atts.getValue("name"), atts.getValue("value")));
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Only the common end tag matters here; every other closing tag leaves the state as it is.
		if(localName.equals("common"))
			_isCapturingCommmons = false;
		
	}

	
}
