/*
 * Models a list of selectable options that is stored as a JSON array of objects with desc, value
 * and checked keys. fromJSON parses such text into Items and toJson writes them back, optionally
 * keeping only checked ones. toText, toValues and getTotalSelected summarize the selection. Parse
 * and write errors are logged, and the methods return a partial or empty result instead of
 * throwing.
 */
package fenmetor.apps.mapcel.model;

import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionsList {

	/**
	 * One option; the no-argument constructor starts with empty strings and unchecked, so a partly
	 * filled item has no null fields.
	 */
	public static class Item {
		
		private String _description;
		private String _value;
		private boolean _checked;
		
		public Item() {
			
			_description = "";
			_value = "";
			_checked = false;
		}

		/**
		 * The argument order is value first, then description.
		 */
		public Item( String value, String description, boolean checked ) {
			
			_description = description;
			_value = value;
			_checked = checked;
		}
		
		public String getDescription() {
		
			return _description;
		}

		public void setDescription( String description ) {
		
			this._description = description;
		}

		public String getValue() {
		
			return _value;
		}

		public void setValue( String value ) {
		
			this._value = value;
		}

		public boolean isChecked() {
		
			return _checked;
		}

		public void setChecked( boolean checked ) {
		
			this._checked = checked;
		}
	}

	private ArrayList<Item> _items = new ArrayList<Item>();
	
	public static OptionsList fromJSON( String json ) {
		
		OptionsList list = new OptionsList();
		
		// Null or empty text returns an empty list without any attempt to parse.
		if( json != null && !json.isEmpty() ) {
		
			try {

				JSONArray options = new JSONArray( json );
				
				for( int i = 0; i < options.length(); i++ ) {
				
					JSONObject option = options.getJSONObject( i );
					
					Item item = new Item();
					// getString and getBoolean throw when a key is missing or has the wrong type;
					// the catch then ends the loop, so items parsed before the bad entry stay in
					// the list.
					item.setDescription( option.getString( "desc" ) );
					item.setValue( option.getString( "value" ) );
					item.setChecked( option.getBoolean( "checked" ) );
					
					list.getItems().add( item );
				}
			}
			catch( Exception ex ) {
				
				Logger.e( "IMEI STAT", "Error trying to parse options list Json. Error: " + ex.getMessage() );
			}
		}
		
		return list;
	}
	
	public String toJson() {
		
		return toJson( false );
	}
	
	/**
	 * With selectedOnly false every item is written; with true only checked items are. For a
	 * checked a and an unchecked b, the result holds both objects or just a.
	 */
	public String toJson( boolean selectedOnly ) {
		
		JSONArray options = new JSONArray();
		
		try {
			
			for( Item item : _items ) {
				
				JSONObject option = new JSONObject();
				option.put( "desc", item.getDescription() );
				option.put( "value", item.getValue() );
				option.put( "checked", item.isChecked() );
				
				// A checked item is written in either mode; an unchecked one only when
				// selectedOnly is false.
				if( item.isChecked() ) {
					
					options.put( option );
				}
				else {
					
					if( !selectedOnly ) {
					
						options.put( option );
					}
				}
			}
		}
		catch( Exception ex ) {
			
			Logger.e( "IMEI STAT", "Error trying to write options list Json. Error: " + ex.getMessage() );
		}
		
		return options.toString();
	}
	
	/**
	 * With multiple true, returns a count label: empty for none, the singular label for one, and
	 * "3 opciones seleccionadas" for three. With multiple false, returns the description of the
	 * first checked item, or empty if none is checked.
	 */
	public String toText( boolean multiple ) {
		
		if( multiple ) {
			
			// Get total selected
			
			int total = 0;
			
			for( Item item : _items ) {
				
				if( item.isChecked() ) {
					
					total++;
				}
			}
			
			if( total == 0 ) { return ""; }
			else if( total == 1 ) { return total + " opción seleccionada"; }
			else { return total + " opciones seleccionadas"; }
		}
		else {
			
			for( Item item : _items ) {
				
				if( item.isChecked() ) {
					
					return item.getDescription();
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Joins the values of checked items with commas and no trailing comma, so checked values A and
	 * C give "A,C"; with none checked the result is empty.
	 */
	public String toValues() {
		
		StringBuilder sb = new StringBuilder();
		
		for( Item item : _items ) {
			
			if( item.isChecked() ) {
				
				if( sb.length() > 0 ) { sb.append( "," ); }
				
				sb.append( item.getValue() );
			}
		}

		return sb.toString();
	}
	
	public int getTotalSelected() {
		
		int selected = 0;
		
		for( Item item : _items ) {
			
			if( item.isChecked() ) { selected++; }
		}
		
		return selected;
	}
	
	public ArrayList<Item> getItems() {
	
		return _items;
	}

	public void setItems( ArrayList<Item> items ) {
	
		this._items = items;
	}

}
