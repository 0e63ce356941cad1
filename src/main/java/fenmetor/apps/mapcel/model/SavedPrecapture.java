/*
 * Stores a list of precapture entries, each an id with a used flag, and persists it with Java
 * serialization to the app-private file "Precaptured.bin". load restores the saved list, and Save
 * writes the current one back over the file. ResetUsed clears every used flag in memory only,
 * until the next Save.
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

public class SavedPrecapture implements Serializable {
	/**
	 * The fixed serialVersionUIDs mean that changing Item's fields can make existing
	 * Precaptured.bin files unreadable, and load then falls back to an empty list.
	 */
	private static final long serialVersionUID = 0;

	private final ArrayList<Item> _precaptures = new ArrayList<>();

	public static class Item implements Serializable {
		private static final long serialVersionUID = 0;
		private int _id;
		private boolean _used;

		public Item(final int id, final boolean used) {
			_used = used;
			_id = id;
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
	 * Always returns an instance: the saved one, or a new empty one when the file is missing
	 * (logged only to Log) or cannot be read or cast (logged through Logger.e).
	 */
	public static SavedPrecapture load(final Context context) {
		SavedPrecapture precapt;

		try (final FileInputStream fis = context.openFileInput("Precaptured.bin")) {
			final ObjectInputStream ois = new ObjectInputStream(fis);
			precapt = (SavedPrecapture) ois.readObject();
			ois.close();
			return precapt;
		} catch (final FileNotFoundException e) {
			Log.e("TEST", "Cant find Saved Precapture: " + e.toString());
			precapt = new SavedPrecapture();
		} catch (final Exception e) {
			Logger.e("SVD PRECAP", "Cant read Saved Precapture: " + e.toString());
			precapt = new SavedPrecapture();
		}

		return precapt;
	}

	public void ResetUsed() {
		for (final Item item : _precaptures)
			item.setUsed(false);
	}

	public void Save(final Context context) {
		// Write errors are logged and swallowed, so an unsaved list gives the caller no signal.
		try (final FileOutputStream fos = context.openFileOutput("Precaptured.bin", Context.MODE_PRIVATE)) {
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
		} catch (final Exception e) {
			Log.e("TEST", "Cant write Saved Precapture: " + e.toString());
			Logger.AppendLog("Cant write Saved Precapture: " + e.toString());
		}
	}

	public ArrayList<Item> getPrecaptures() {
		return _precaptures;
	}
}
