/*
 * Holds a list of selectable items, each with a description, value, checked flag and mapcelinterno
 * string, and converts it to and from a JSON array whose objects use the keys desc, value, checked
 * and mapcelinterno. fromJSON builds a table from that text, and toJson writes it back, optionally
 * keeping only checked items. toText, toValues and getTotalSelected each read the checked flags to
 * summarise the selection, either for display or as a comma-separated value list.
 */
package fenmetor.apps.mapcel.model;

import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TablaExterna {
	private ArrayList<Item> _items = new ArrayList<Item>();

	/**
	 * An empty string yields an empty table. A parse error is logged and keeps the items read
	 * before it, so if the third object lacks "value", the first two remain. A null argument
	 * throws before the try.
	 */
	public static TablaExterna fromJSON(String json) {

		TablaExterna result = new TablaExterna();

		if (!json.isEmpty()) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Item item = new Item();
					item.setDescription(jsonObject.getString("desc"));
					item.setValue(jsonObject.getString("value"));
					item.setChecked(jsonObject.getBoolean("checked"));
					item.setMapcelinterno(jsonObject.getString("mapcelinterno"));
					result.getItems().add(item);
				}
			} catch (Exception ex) {
				Logger.e("IMEI STAT",
						"Error trying to parse tabla externa Json. Error: "
								+ ex.getMessage());
			}
		}

		return result;
	}

	public String toJson() {
		return toJson(false);
	}

	/**
	 * Checked items are always written; unchecked ones are written only when onlyChecked is false.
	 */
	public String toJson(boolean onlyChecked) {
		JSONArray jsonArray = new JSONArray();

		try {
			for (Item item : _items) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("desc", item.getDescription());
				jsonObject.put("value", item.getValue());
				jsonObject.put("checked", item.isChecked());
				jsonObject.put("mapcelinterno", item.getMapcelinterno());

				if (item.isChecked()) {
					jsonArray.put(jsonObject);
				} else {
					if (!onlyChecked) {
						jsonArray.put(jsonObject);
					}
				}
			}
		} catch (Exception ex) {
			Logger.e("IMEI STAT",
					"Error trying to write tabla externa Json. Error: "
							+ ex.getMessage());
		}

		return jsonArray.toString();
	}

	/**
	 * With multiselect, three checked items give "3 opciones seleccionadas", one gives the
	 * singular form and none gives an empty string. Otherwise it returns the first checked item's
	 * description, or an empty string if none is checked.
	 */
	public String toText(boolean multiselect) {
		String result = "";

		if (multiselect) {
			int total = 0;
			for (Item item : _items) {
				if (item.isChecked())
					total++;
			}

			if (total == 0) {
				result = "";
			} else if (total == 1) {
				result = total + " opción seleccionada";
			} else {
				result = total + " opciones seleccionadas";
			}
		} else {
			for (Item item : _items) {
				if (item.isChecked()) {
					result = item.getDescription();
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Joins the values of checked items in list order, so checked values A and B give "A,B".
	 */
	public String toValues() {
		String result = "";

		for (Item item : _items) {
			if (item.isChecked()) {
				if (result.length() > 0)
					result += ",";

				result += item.getValue();
			}
		}

		return result;
	}

	public int getTotalSelected() {
		int result = 0;

		for (Item item : _items) {
			if (item.isChecked())
				result++;
		}

		return result;
	}

	public ArrayList<Item> getItems() {
		return _items;
	}

	public void setItems(ArrayList<Item> _items) {
		this._items = _items;
	}

	public static class Item {
		private String _description = "";
		private String _value = "";
		private boolean _checked = false;
		private String _mapcelinterno = "";

		public String getDescription() {
			return _description;
		}

		public void setDescription(String description) {
			this._description = description;
		}

		public String getValue() {
			return _value;
		}

		public void setValue(String _value) {
			this._value = _value;
		}

		public boolean isChecked() {
			return _checked;
		}

		public void setChecked(boolean checked) {
			this._checked = checked;
		}

		public String getMapcelinterno() {
			return _mapcelinterno;
		}

		public void setMapcelinterno(String mapcelinterno) {
			this._mapcelinterno = mapcelinterno;
		}
	}
}
