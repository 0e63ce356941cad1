/*
 * Holds a list of rejected SKU entries, each a code, a reason text and an integer total, and
 * converts it to and from a JSON array string. fromJSON builds a new instance from text, and
 * toJSON writes the current list back out with the same three keys.
 */
package fenmetor.apps.mapcel.model;

import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuRechazados {
	private ArrayList<Rechazado> _rechazados;

	public SkuRechazados() {
		_rechazados = new ArrayList<>();
	}

	/**
	 * The input must not be null, because isEmpty is called on it directly. An empty string gives
	 * an empty list. Each object needs "code", "motivo" and "total"; on the first missing key or
	 * parse error, the loop stops and the entries read before it are kept.
	 */
	public static SkuRechazados fromJSON(final String jsonStr) {
		final SkuRechazados sr = new SkuRechazados();

		if (!jsonStr.isEmpty())
			try {
				final JSONArray array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); ++i) {
					final JSONObject obj = array.getJSONObject(i);
					final Rechazado nuevo = new Rechazado();
					nuevo.setCode(obj.getString("code"));
					nuevo.setMotivo(obj.getString("motivo"));
					nuevo.setTotal(obj.getInt("total"));
					sr.getRechazados().add(nuevo);
				}
			} catch (final Exception ex) {
				Logger.e("SkuRechazados", "Error trying to parse skus rechazados Json. Error: " + ex.getMessage());
			}

		return sr;
	}

	/**
	 * Errors are logged, and whatever array was built so far is still returned; an empty list
	 * gives "[]".
	 */
	public String toJSON() {
		final JSONArray array = new JSONArray();

		try {
			for (final Rechazado sr : _rechazados) {
				final JSONObject obj = new JSONObject();
				obj.put("code", sr.getCode());
				obj.put("motivo", sr.getMotivo());
				obj.put("total", sr.getTotal());
				array.put(obj);
			}
		} catch (final Exception ex) {
			Logger.e("SkuRechazados", "Error trying to write skus rechazados Json. Error: " + ex.getMessage());
		}

		return array.toString();
	}

	public ArrayList<Rechazado> getRechazados() {
		return _rechazados;
	}

	/**
	 * Stores the given list reference without copying it, so later changes to that list show up
	 * here.
	 */
	public void setRechazados(final ArrayList<Rechazado> value) {
		_rechazados = value;
	}

	public static class Rechazado {
		private String _code;
		private String _motivo;
		private int _total;

		public String getCode() {
			return _code;
		}

		public void setCode(final String value) {
			_code = value;
		}

		public String getMotivo() {
			return _motivo;
		}

		public void setMotivo(final String value) {
			_motivo = value;
		}

		public int getTotal() {
			return _total;
		}

		public void setTotal(final int value) {
			_total = value;
		}
	}
}
