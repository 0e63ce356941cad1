package fenmetor.apps.mapcel.model;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A variable of a form event. Types: 1000 field target (holds any value as text), 1001 boolean,
 * 1002 int, 1003 double, 1004 string. Unset values are false, 0, 0.0 and "".
 */
public class FormEventVariable {
	private final int _type;
	private boolean _valueBool = false;
	private int _valueInt = 0;
	private double _valueDouble = 0;
	private String _valueString = "";

	public FormEventVariable(int type) {
		_type = type;
	}

	/**
	 * Maps a declared type word, in any case, to its code: boolean, int, double or string. Unknown
	 * or null text gives 1000.
	 */
	public static int getTypeByText(String text) {
		if (text == null)
			return 1000;

		switch (text.toLowerCase(Locale.US)) {
			case "boolean":
				return 1001;
			case "int":
				return 1002;
			case "double":
				return 1003;
			case "string":
				return 1004;
			default:
				return 1000;
		}
	}

	public int getType() {
		return _type;
	}

	public void setValue(boolean value) {
		_valueBool = value;
	}

	public void setValue(int value) {
		_valueInt = value;
	}

	public void setValue(double value) {
		_valueDouble = value;
	}

	/**
	 * Types 1000 and 1004 keep their value here.
	 */
	public void setValue(String value) {
		_valueString = value;
	}

	public boolean getValueBool() {
		return _valueBool;
	}

	public int getValueInt() {
		return _valueInt;
	}

	public double getValueDouble() {
		return _valueDouble;
	}

	public String getValueString() {
		return _valueString;
	}

	/**
	 * Parses the text into this variable's type; on failure the value is left unchanged and false
	 * is returned. Booleans take "true" or "false" in any case, numbers are read with the period as
	 * decimal separator, and null always fails.
	 */
	public boolean trySetValue(String text) {
		if (text == null)
			return false;

		try {
			switch (_type) {
				case 1001:
					if (text.equalsIgnoreCase("true"))
						setValue(true);
					else if (text.equalsIgnoreCase("false"))
						setValue(false);
					else
						return false;
					return true;
				case 1002:
					setValue(Integer.parseInt(text.trim()));
					return true;
				case 1003:
					setValue(Double.parseDouble(text.trim()));
					return true;
				case 1000:
				case 1004:
					setValue(text);
					return true;
				default:
					return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * The value as text, in the form trySetValue reads back. Whole doubles print without decimals,
	 * so 3.0 gives "3" and 2.5 gives "2.5"; concatenating values printing "3" and "4" gives "34".
	 */
	@Override
	public String toString() {
		switch (_type) {
			case 1001:
				return String.valueOf(_valueBool);
			case 1002:
				return String.valueOf(_valueInt);
			case 1003:
				if (Double.isNaN(_valueDouble) || Double.isInfinite(_valueDouble))
					return String.valueOf(_valueDouble);
				return BigDecimal.valueOf(_valueDouble).stripTrailingZeros().toPlainString();
			default:
				return _valueString;
		}
	}
}
