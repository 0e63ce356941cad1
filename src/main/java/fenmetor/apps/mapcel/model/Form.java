/*
 * Holds a parsed form: header values, a tree of sections whose children are nested sections or
 * fields, and a list of events made of action rows. Parse runs a namespace-aware SAX parse through
 * XMLFormHandler and falls back to a blank Form on any failure. The list fields are final and
 * handed out by their getters, so the lists are filled in place and never replaced. Name, help and
 * operand setters turn null into "", while the code, internal name, assign and attributes setters
 * store null as given.
 */
package fenmetor.apps.mapcel.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLFormHandler;

/**
 * Form definition built by XMLFormHandler. Values the XML leaves out keep the defaults below.
 */
public class Form {
	private int _id = 0;
	private String _name = "";
	private int _version = 0;
	private int _subversion = 0;
	private String _code = "";
	private int _onLoad = 0;
	private int _onSend = 0;
	private boolean _checkinOnly = false;
	/**
	 * Top-level sections; getSections hands out this same list, which is final and never null.
	 */
	private final ArrayList<Section> _sections = new ArrayList<>();
	/**
	 * Events are referred to by id from getOnLoad, getOnSend and Field.getOnChange, where 0 means
	 * none.
	 */
	private final ArrayList<Event> _events = new ArrayList<>();

	/**
	 * Never returns null and never throws: an unreadable or malformed file is logged and gives an
	 * empty Form with its defaults.
	 */
	public static Form Parse(String path) {
		try {
			// XMLFormHandler matches on localName, which needs a namespace-aware parser.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLFormHandler handler = new XMLFormHandler();
			parser.parse(new File(path), handler);

			// A handler that built no form yields null here, which falls through to the blank Form
			// below instead of being returned.
			if (handler.getForm() != null)
				return handler.getForm();
		} catch (Exception e) {
			// toString keeps the exception class name in the log, which getMessage alone would
			// leave out.
			Logger.AppendLog("Cannot parse form " + path + ": " + e.toString());
		}

		// Each call makes a new Form, so a caller may change the fallback without affecting later
		// ones.
		return new Form();
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name == null ? "" : name;
	}

	public int getVersion() {
		return _version;
	}

	public void setVersion(int version) {
		_version = version;
	}

	public int getSubversion() {
		return _subversion;
	}

	public void setSubversion(int subversion) {
		_subversion = subversion;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	/**
	 * Event id run when the form opens; 0 means none.
	 */
	public int getOnLoad() {
		return _onLoad;
	}

	public void setOnLoad(int onLoad) {
		_onLoad = onLoad;
	}

	/**
	 * Event id run before the form is sent; 0 means none.
	 */
	public int getOnSend() {
		return _onSend;
	}

	public void setOnSend(int onSend) {
		_onSend = onSend;
	}

	public boolean isCheckinOnly() {
		return _checkinOnly;
	}

	public void setCheckinOnly(boolean checkinOnly) {
		_checkinOnly = checkinOnly;
	}

	public ArrayList<Section> getSections() {
		return _sections;
	}

	public ArrayList<Event> getEvents() {
		return _events;
	}

	/**
	 * Common type of the children of a section: nested sections and fields.
	 */
	public static abstract class Entity {
	}

	/**
	 * A group of form content with display flags; since a child may itself be a Section, the tree
	 * can nest to any depth.
	 */
	public static class Section extends Entity {
		private int _id = 0;
		private String _name = "";
		/**
		 * By default a section shows its title and is visible, but it is neither collapsable nor
		 * collapsed unless the XML sets these.
		 */
		private boolean _showTitle = true;
		private boolean _collapsed = false;
		private boolean _collapsable = false;
		private boolean _show = true;
		private String _code = "";
		/**
		 * Holds both Section and Field instances under Entity, which has no members, so a reader
		 * must test each child's class to tell them apart.
		 */
		private final ArrayList<Entity> _childrens = new ArrayList<>();

		public int getId() {
			return _id;
		}

		public void setId(int id) {
			_id = id;
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name == null ? "" : name;
		}

		public boolean isShowTitle() {
			return _showTitle;
		}

		public void setShowTitle(boolean showTitle) {
			_showTitle = showTitle;
		}

		public boolean isCollapsed() {
			return _collapsed;
		}

		public void setCollapsed(boolean collapsed) {
			_collapsed = collapsed;
		}

		public boolean isCollapsable() {
			return _collapsable;
		}

		public void setCollapsable(boolean collapsable) {
			_collapsable = collapsable;
		}

		public boolean isShow() {
			return _show;
		}

		public void setShow(boolean show) {
			_show = show;
		}

		public String getCode() {
			return _code;
		}

		public void setCode(String code) {
			_code = code;
		}

		/**
		 * Nested sections and fields in document order.
		 */
		public ArrayList<Entity> getChildrens() {
			return _childrens;
		}
	}

	/**
	 * One input of a form; how it behaves beyond these plain values depends on its type code, its
	 * options and its attributes JSON.
	 */
	public static class Field extends Entity {
		private int _id = 0;
		private String _name = "";
		/**
		 * Field type code; it stays 0 until the XML sets one.
		 */
		private int _type = 0;
		private boolean _required = false;
		private boolean _PDI = false;
		private String _help = "";
		private int _maxLength = 0;
		private String _internalName = "";
		private String _assignCte = "";
		private boolean _autoGenerate = false;
		private boolean _readOnly = false;
		private int _onChange = 0;
		/**
		 * Stored unparsed; a FieldAttributes built from it reads the JSON and uses defaults for an
		 * empty string.
		 */
		private String _attributes = "";
		/**
		 * Starts as an empty FieldOptions, so getOptions is non-null unless setOptions is given
		 * null.
		 */
		private FieldOptions _options = new FieldOptions();

		public int getId() {
			return _id;
		}

		public void setId(int id) {
			_id = id;
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name == null ? "" : name;
		}

		public int getType() {
			return _type;
		}

		public void setType(int type) {
			_type = type;
		}

		public boolean isRequired() {
			return _required;
		}

		public void setRequired(boolean required) {
			_required = required;
		}

		public boolean isPDI() {
			return _PDI;
		}

		public void setPDI(boolean PDI) {
			_PDI = PDI;
		}

		public String getHelp() {
			return _help;
		}

		public void setHelp(String help) {
			_help = help == null ? "" : help;
		}

		/**
		 * 0 means no limit.
		 */
		public int getMaxLength() {
			return _maxLength;
		}

		public void setMaxLength(int maxLength) {
			_maxLength = maxLength;
		}

		public String getInternalName() {
			return _internalName;
		}

		public void setInternalName(String internalName) {
			_internalName = internalName;
		}

		public String getAssignCte() {
			return _assignCte;
		}

		public void setAssignCte(String assignCte) {
			_assignCte = assignCte;
		}

		public boolean isAutoGenerate() {
			return _autoGenerate;
		}

		public void setAutoGenerate(boolean autoGenerate) {
			_autoGenerate = autoGenerate;
		}

		public boolean isReadOnly() {
			return _readOnly;
		}

		public void setReadOnly(boolean readOnly) {
			_readOnly = readOnly;
		}

		/**
		 * Event id run when the value changes; 0 means none.
		 */
		public int getOnChange() {
			return _onChange;
		}

		public void setOnChange(int onChange) {
			_onChange = onChange;
		}

		/**
		 * Raw attributes text, read through FieldAttributes; "" means none.
		 */
		public String getAttributes() {
			return _attributes;
		}

		public void setAttributes(String attributes) {
			_attributes = attributes;
		}

		public FieldOptions getOptions() {
			return _options;
		}

		public void setOptions(FieldOptions options) {
			_options = options;
		}
	}

	/**
	 * Choice settings of a field: its items, the starting selection and whether an indicative text
	 * is used, which changes how getDefaultIndex counts.
	 */
	public static class FieldOptions {
		private int _defaultIndex = 0;
		private boolean _useIndicativeText = false;
		private String _indicativeText = "";
		/**
		 * The choice items as name/value pairs; the list is final and filled in place through
		 * getItems.
		 */
		private final ArrayList<NameValue> _items = new ArrayList<>();

		/**
		 * 1-based (0 = none) when the indicative text is used, 0-based otherwise.
		 */
		public int getDefaultIndex() {
			// Example: with the indicative text in use, 2 selects the second item; without it, 2
			// selects the third.
			return _defaultIndex;
		}

		public void setDefaultIndex(int defaultIndex) {
			_defaultIndex = defaultIndex;
		}

		public boolean isUseIndicativeText() {
			return _useIndicativeText;
		}

		public void setUseIndicativeText(boolean useIndicativeText) {
			_useIndicativeText = useIndicativeText;
		}

		public void setIndicativeText(String indicativeText) {
			_indicativeText = indicativeText;
		}

		public ArrayList<NameValue> getItems() {
			return _items;
		}
	}

	/**
	 * Name/value pair for option items; both setters replace null with "", so neither getter
	 * returns null.
	 */
	public static class NameValue {
		private String _name = "";
		private String _value = "";

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name == null ? "" : name;
		}

		public String getValue() {
			return _value;
		}

		public void setValue(String value) {
			_value = value == null ? "" : value;
		}
	}

	/**
	 * A list of actions run by id; the form and field hooks name it by that id.
	 */
	public static class Event {
		private int _id = 0;
		private final ArrayList<Action> _actions = new ArrayList<>();

		public int getId() {
			return _id;
		}

		public void setId(int id) {
			_id = id;
		}

		/**
		 * Actions in document order.
		 */
		public ArrayList<Action> getActions() {
			return _actions;
		}
	}

	/**
	 * One row of an event. Operands are never null, since FormEventExecutor tests their prefixes
	 * without a check.
	 */
	public static class Action {
		private String _operator1 = "";
		private String _operator2 = "";
		private String _result = "";
		/**
		 * 1000 is also what getActionForText returns for unknown words, so an action that was
		 * never set reads the same as an unrecognised one.
		 */
		private int _action = 1000;

		/**
		 * Maps the row's action word, in any case, to its code. Unknown or null text gives 1000.
		 * Example: "JumpIf" gives 1004; "or" gives 10011.
		 */
		public static int getActionForText(String text) {
			if (text == null)
				return 1000;

			switch (text.toLowerCase(Locale.US)) {
				case "label":
					return 1001;
				case "declare":
					return 1002;
				case "assign":
					return 1003;
				case "jumpif":
					return 1004;
				case "end":
					return 1005;
				case "equals":
					return 1006;
				case "less":
					return 1007;
				case "greater":
					return 1008;
				case "not":
					return 1009;
				case "and":
					return 1010;
				case "or":
					return 10011;
				case "add":
					return 1012;
				case "subtract":
					return 1013;
				case "multiply":
					return 1014;
				case "divide":
					return 1015;
				case "showsection":
					return 1016;
				case "hidesection":
					return 1017;
				case "length":
					return 1018;
				case "concat":
					return 1019;
				case "contains":
					return 1020;
				case "message":
					return 1021;
				case "focus":
					return 1022;
				case "goto":
					return 1023;
				default:
					return 1000;
			}
		}

		public String getOperator1() {
			return _operator1;
		}

		public void setOperator1(String operator1) {
			_operator1 = operator1 == null ? "" : operator1;
		}

		public String getOperator2() {
			return _operator2;
		}

		public void setOperator2(String operator2) {
			_operator2 = operator2 == null ? "" : operator2;
		}

		public String getResult() {
			return _result;
		}

		public void setResult(String result) {
			_result = result == null ? "" : result;
		}

		public int getAction() {
			return _action;
		}

		public void setAction(int action) {
			// Takes any int without checking it against the codes getActionForText returns.
			_action = action;
		}
	}
}
