/*
 * Plain mutable bean holding an id, a code, initial and final strings, and two flags, with a
 * getter and setter for each.
 */
package fenmetor.apps.mapcel.model;

public class CategoriesFiles {
	
	private int _id;
	private String _code;
	private String _initial;
	private String _final;
	private boolean _def;
	private boolean _mod;
	
	public CategoriesFiles(){
		super();
	}
	
	public String getCode() { return _code; }
	public void setCode(String code) {  _code = code; }
	
	public String getInitial() { return _initial; }
	public void setInitial(String initial) {  _initial = initial; }
	
	public String getFinal() { return _final; }
	/**
	 * The parameter is named final_new because final is a reserved word in Java.
	 */
	public void setFinal(String final_new) {  _final = final_new; }
	
	public boolean isDef() { return _def; }
	public void setDef(boolean def) {  _def = def;  }
	
	public boolean isMod() { return _mod; }
	public void setMod(boolean mod) {  _mod = mod; }
	
	public int getId(){ return _id; }
	public void setId(int id){ _id = id; }

}
