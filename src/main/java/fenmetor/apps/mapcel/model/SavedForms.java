/*
 * Holds a list of form entries, each an id, a version string and a used flag, and persists the
 * whole object with Java serialization to the app-private file "Forms.bin". Load reads that file
 * back, and Save overwrites it. ResetUsed clears the used flag on every entry in memory; the
 * change only reaches the file once Save is called.
 */
package fenmetor.apps.mapcel.model;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

public class SavedForms implements Serializable {
	/**
	 * Both serialVersionUIDs are fixed at 0; if the serialized fields change, older Forms.bin
	 * files may fail to read, and Load then returns an empty list.
	 */
	private static final long serialVersionUID = 0;

	private final ArrayList<Item> _forms = new ArrayList<>();

	public static class Item implements Serializable {
		private static final long serialVersionUID = 0;
		private String _version;
		private int _id;
		private boolean _used;

		public Item(final int id, final String version, final boolean used) {
			_version = version;
			_used = used;
			_id = id;
		}

		public String getVersion() {
			return _version;
		}

		public boolean getUsed() {
			return _used;
		}

		public void setUsed(final boolean used) {
			_used = used;
		}

		public int getId() {
			return _id;
		}
	}

	/**
	 * Never returns null: a missing file, which is expected before the first Save, is logged only
	 * to Log, while read or cast failures also go to Logger, and both cases yield an empty
	 * instance.
	 */
	public static SavedForms Load(final Context context) {
		try (final FileInputStream fis = context.openFileInput("Forms.bin")) {
			final ObjectInputStream ois = new ObjectInputStream(fis);
			final SavedForms forms = (SavedForms) ois.readObject();
			ois.close();
			return forms;
		} catch (final FileNotFoundException e) {
			Log.e("TEST", "Cant find Saved Forms: " + e.toString());
		} catch (final Exception e) {
			Log.e("TEST", "Cant read Saved Forms: " + e.toString());
			Logger.AppendLog("Cant read Saved Forms: " + e.toString());
		}

		return new SavedForms();
	}

	public void ResetUsed() {
		for (final Item item : _forms)
			item.setUsed(false);
	}

	public void Save(final Context context) {
		// MODE_PRIVATE replaces any earlier contents; failures are logged and swallowed, so the
		// caller cannot tell whether the write succeeded.
		try (final FileOutputStream fos = context.openFileOutput("Forms.bin", Context.MODE_PRIVATE)) {
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
		} catch (final Exception e) {
			Log.e("TEST", "Cant write Saved Forms: " + e.toString());
			Logger.AppendLog("Cant write Saved Forms: " + e.toString());
		}
	}

	public ArrayList<Item> getForms() {
		return _forms;
	}
}
