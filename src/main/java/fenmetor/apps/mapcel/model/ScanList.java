/*
 * Holds a list of scan items, each a code, an internal code, a type and a scan time, and converts
 * the list to and from a JSON array of objects. The scan time is 0 until the item is captured.
 * getCapturados counts how many items have been captured. Two comparators give sort orders for the
 * same Item list.
 */
package fenmetor.apps.mapcel.model;

import java.util.ArrayList;
import java.util.Comparator;

import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanList {
	private ArrayList<Item> _items;

	public ScanList() {
		_items = new ArrayList<>();
	}

	public ScanList(final ArrayList<Item> items) {
		// Copies the list itself but not the items, so Item objects are shared with the caller's
		// list.
		_items = new ArrayList<>(items);
	}

	/**
	 * Null or empty input gives an empty list. "internal", "type" and "scanned" default to "", 0
	 * and 0 when absent or null, but "code" is required. On any parse error, the items read so far
	 * are kept: if the third object lacks "code", the result holds two items.
	 */
	public static ScanList fromJson(final String jsonStr) {
		final ScanList sList = new ScanList();

		if (jsonStr == null) {
			return sList;
		}

		if (jsonStr.isEmpty()) {
			return sList;
		}

		try {
			final JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); ++i) {
				final JSONObject obj = array.getJSONObject(i);
				final Item iNew = new Item();
				iNew.setCode(obj.getString("code"));
				iNew.setInternal(obj.isNull("internal") ? "" : obj.getString("internal"));
				iNew.setType(obj.isNull("type") ? 0 : obj.getInt("type"));
				iNew.setScanned(obj.isNull("scanned") ? 0 : obj.getLong("scanned"));
				sList.getItems().add(iNew);
			}
		} catch (final Exception ex) {
			Logger.e("SCAN_LIST", "Error trying to parse scan list Json. Error: " + ex.getMessage());
		}

		return sList;
	}

	/**
	 * Always returns a JSON array string; an empty list gives "[]". Its output uses the same keys
	 * fromJson reads.
	 */
	public String toJson() {
		final JSONArray array = new JSONArray();

		try {
			for (final Item item : _items) {
				final JSONObject obj = new JSONObject();
				obj.put("code", item.getCode());
				obj.put("internal", item.getInternal());
				obj.put("type", item.getType());
				obj.put("scanned", item.getScanned());
				array.put(obj);
			}
		} catch (final Exception ex) {
			Logger.e("ScanList", "Error trying to write Json. Error: " + ex.getMessage());
		}

		return array.toString();
	}

	/**
	 * Only a scan time above 0 counts as captured; for times 0, 5 and 0, the result is 1.
	 */
	public int getCapturados() {
		int nCapturados = 0;
		for (final ScanList.Item item : _items)
			if (item.getScanned() > 0)
				++nCapturados;
		return nCapturados;
	}

	public ArrayList<Item> getItems() {
		return _items;
	}

	public static class Item {
		// Código del SKU
		public String _code;

		// Código interno
		public String _internal;

		// Tipo de código
		public int _type;

		// Momento en el que se capturó el código (0 si no se ha capturado)
		public long _scanned;

		public String getCode() {
			return _code;
		}

		public void setCode(final String value) {
			_code = value;
		}

		public String getInternal() {
			return _internal;
		}

		public void setInternal(final String value) {
			_internal = value;
		}

		public int getType() {
			return _type;
		}

		public void setType(final int value) {
			_type = value;
		}

		public long getScanned() {
			return _scanned;
		}

		public void setScanned(final long value) {
			_scanned = value;
		}

		/**
		 * Sorts alphabetically by code using String.compareTo, so the comparison is
		 * case-sensitive.
		 */
		public static class CodeComparator implements Comparator<Item> {
			@Override
			public int compare(final Item left, final Item right) {
				return left.getCode().compareTo(right.getCode());
			}
		}

		public static class CaptureComparator implements Comparator<Item> {
			@Override
			public int compare(final Item left, final Item right) {
				// Sorts by scan time, oldest first, and uses the code to break ties. Uncaptured
				// items have a time of 0, so they come first: (0,"B"), (5,"A"), (0,"A") sorts to
				// (0,"A"), (0,"B"), (5,"A").
				return left.getScanned() == right.getScanned() ? left.getCode().compareTo(right.getCode()) : Long.compare(left.getScanned(), right.getScanned());
			}
		}
	}
}
