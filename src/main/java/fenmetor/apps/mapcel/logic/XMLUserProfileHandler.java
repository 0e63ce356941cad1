/*
 * Reads a user profile from SAX events: an equipo element fills the profile, each empresa element
 * starts a new company record, and operador and supervisor elements attach users to the company
 * that is currently open. When an empresa closes, that company is added to the profile's list.
 * This only works when each operador and supervisor sits inside its empresa.
 */
package fenmetor.apps.mapcel.logic;

import fenmetor.apps.mapcel.model.UserProfile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLUserProfileHandler extends DefaultHandler {
	private UserProfile _userProfile;
	/**
	 * The company being filled; startDocument creates a placeholder so operador or supervisor tags
	 * that appear before any empresa still have a target, though that placeholder is never added
	 * to the list.
	 */
	private UserProfile.Empresa _tempEmpresa;

	public UserProfile getUserProfile() {
		return _userProfile;
	}

	/**
	 * Returns the last company parsed, which is also the last one added to the profile.
	 */
	public UserProfile.Empresa getEmpresa() {
		return _tempEmpresa;
	}

	public XMLUserProfileHandler() {
		super();
	}

	@Override
	public void startDocument() {
		_userProfile = new UserProfile();
	    _tempEmpresa = new UserProfile.Empresa();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);

		if(localName.equals("equipo")) {
			// An id that is blank or all whitespace becomes 0, while any other id must parse as an
			// integer; the same rule applies to empresa, operador and supervisor below.
			if(atts.getValue("id").trim().length() > 0)
			_userProfile.setId(Integer.parseInt(atts.getValue("id")));
			else 
			_userProfile.setId(0);
			_userProfile.setCode(atts.getValue("codigo"));
			_userProfile.setName(atts.getValue("nombre"));
			_userProfile.setEmail(atts.getValue("email"));
			// Support is turned off only when usarsoporte is exactly "0"; any other value turns it
			// on.
			if(atts.getValue("usarsoporte").equalsIgnoreCase("0"))
			_userProfile.setShowSupport(false);
			else _userProfile.setShowSupport(true);
		}
		else if(localName.equals("empresa")) {
			_tempEmpresa = new UserProfile.Empresa();
			if(atts.getValue("id").trim().length() > 0)
			_tempEmpresa.setId(Integer.parseInt(atts.getValue("id")));
			else 
				_tempEmpresa.setId(0);
			_tempEmpresa.setCode(atts.getValue("codigo"));
			_tempEmpresa.setName(atts.getValue("nombre"));
			_tempEmpresa.setEmail(atts.getValue("email"));
		}
		else if(localName.equals("operador")) {
			UserProfile.User user = new UserProfile.User();
			if(atts.getValue("id").trim().length() > 0)
				user.setId(Integer.parseInt(atts.getValue("id")));
				else 
					user.setId(0);
					user.setCode(atts.getValue("codigo"));
					user.setName(atts.getValue("nombre"));
					user.setEmail(atts.getValue("email"));
					user.setCellNumber(atts.getValue("numcel"));
					user.setJob(atts.getValue("puesto"));
					// Only the operator gets branch code and name; the supervisor record below
					// leaves them unset.
					user.setSucursalCode(atts.getValue("pdiSucursal"));
					user.setSucursalName(atts.getValue("pdiSucursalNom"));
					_tempEmpresa.setOperator(user);
		}
		else if(localName.equals("supervisor")) {
			UserProfile.User user = new UserProfile.User();
			if(atts.getValue("id").trim().length() > 0)
				user.setId(Integer.parseInt(atts.getValue("id")));
				else 
					user.setId(0);
					user.setCode(atts.getValue("codigo"));
					user.setName(atts.getValue("nombre"));
					user.setEmail(atts.getValue("email"));
					user.setCellNumber(atts.getValue("numcel"));
					user.setJob(atts.getValue("puesto"));
					_tempEmpresa.setSupervisor(user);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("empresa"))
		_userProfile.getEmpresas().add(_tempEmpresa);
	}

}
