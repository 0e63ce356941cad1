/*
 * Models an order as a total, a tax amount and a list of SKU lines, built by fromJSON. The
 * expected text is an object with numeric total and tax and a skus array whose entries carry code,
 * description, price, tax, an integer total and unit. Parse errors are logged, and the order built
 * so far is returned.
 */
package fenmetor.apps.mapcel.model;

import java.util.ArrayList;

import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSkus {

	/**
	 * One order line; its total is an int, unlike the order's double total.
	 */
	public static class SKU {
		
		private String _code;
		private String _description;
		private double _price;
		private double _tax;
		private int _total;
		private String _unit;
		
		public String getCode() {
		
			return _code;
		}
		
		public void setCode( String code ) {
		
			this._code = code;
		}
		
		public String getDescription() {
		
			return _description;
		}
		
		public void setDescription( String description ) {
		
			this._description = description;
		}
		
		public double getPrice() {
		
			return _price;
		}
		
		public void setPrice( double price ) {
		
			this._price = price;
		}
		
		public double getTax() {
		
			return _tax;
		}
		
		public void setTax( double tax ) {
		
			this._tax = tax;
		}
		
		public int getTotal() {
		
			return _total;
		}
		
		public void setTotal( int total ) {
		
			this._total = total;
		}
		
		public String getUnit() {
		
			return _unit;
		}
		
		public void setUnit( String unit ) {
		
			this._unit = unit;
		}

	}
	
	private double _total;
	private double _tax;
	private ArrayList<SKU> _skus = new ArrayList<SKU>();
	
	/**
	 * json must not be null, since isEmpty is called on it; empty text returns an order with zero
	 * totals and no SKUs.
	 */
	public static OrderSkus fromJSON( String json ) {
		
		OrderSkus o = new OrderSkus();
		
		if( !json.isEmpty() ) {
		
			try {
				
				JSONObject orderSkus = new JSONObject( json );
				// Total and tax are set before the array is read, so if skus is missing or a line
				// is malformed, the returned order keeps these values and any SKUs added before
				// the failure.
				o.setTotal( orderSkus.getDouble( "total" ) );
				o.setTax( orderSkus.getDouble( "tax" ) );
			
				JSONArray skus = orderSkus.getJSONArray( "skus" );
				
				for( int i = 0; i < skus.length(); i++ ) {
				
					JSONObject sku = skus.getJSONObject( i );
					
					SKU s = new SKU();
					
					s.setCode( sku.getString( "code" ) );
					s.setDescription( sku.getString( "description" ) );
					s.setPrice( sku.getDouble( "price" ) );
					s.setTax( sku.getDouble( "tax" ) );
					// getInt converts a numeric value to int, so a fractional total such as 2.5
					// becomes 2.
					s.setTotal( sku.getInt( "total" ) );
					s.setUnit( sku.getString( "unit" ) );
					
					o.getSkus().add( s );
				}
			}
			catch( Exception ex ) {
				
				Logger.e( "OrderSkus", "Error trying to parse order skus Json. Error: " + ex.getMessage() );
			}
		}
		
		return o;
	}

	public double getTotal() {

		return _total;
	}

	public void setTotal( double total ) {

		this._total = total;
	}

	public double getTax() {

		return _tax;
	}

	public void setTax( double tax ) {

		this._tax = tax;
	}

	public ArrayList<SKU> getSkus() {

		return _skus;
	}

	public void setSkus( ArrayList<SKU> skus ) {

		this._skus = skus;
	}
}
