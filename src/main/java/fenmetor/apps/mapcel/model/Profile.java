package fenmetor.apps.mapcel.model;

/**
 * Every string starts as empty rather than null, so callers can read any field before it is set; a
 * setter passed null replaces that empty default.
 */
public class Profile {
	private String _equipoCode;
	private String _equipoName;
	private String _operCode;
	private String _operName;
	private String _empresaCode;
	private String _empresaName;
	private String _sucursalCode;
	private String _sucursalName;
	private String _casaCode;
	private String _casaName;
	private String _personalCode;
	private String _personalName;

	/**
	 * False until set, so a new profile does not use the module.
	 */
	private boolean _usaModuloGastos;

	/**
	 * Fields default to empty strings here rather than null.
	 */
	public Profile() {
		_equipoCode = "";
		_equipoName = "";
		_operCode = "";
		_operName = "";
		_empresaCode = "";
		_empresaName = "";
		_sucursalCode = "";
		_sucursalName = "";
		_casaCode = "";
		_casaName = "";
		_personalCode = "";
		_personalName = "";
		_usaModuloGastos = false;
	}

	/**
	 * @return the _equipoCode
	 */
	public String getEquipoCode() {
		return _equipoCode;
	}

	/**
	 * @param _equipoCode the _equipoCode to set
	 */
	public void setEquipoCode(final String _equipoCode) {
		this._equipoCode = _equipoCode;
	}

	/**
	 * @return the _equipoName
	 */
	public String getEquipoName() {
		return _equipoName;
	}

	/**
	 * @param _equipoName the _equipoName to set
	 */
	public void setEquipoName(final String _equipoName) {
		this._equipoName = _equipoName;
	}

	/**
	 * @return the _operCode
	 */
	public String getOperCode() {
		return _operCode;
	}

	/**
	 * @param _operCode the _operCode to set
	 */
	public void setOperCode(final String _operCode) {
		this._operCode = _operCode;
	}

	/**
	 * @return the _operName
	 */
	public String getOperName() {
		return _operName;
	}

	/**
	 * @param _operName the _operName to set
	 */
	public void setOperName(final String _operName) {
		this._operName = _operName;
	}

	/**
	 * @return the _empresaCode
	 */
	public String getEmpresaCode() {
		return _empresaCode;
	}

	/**
	 * @param _empresaCode the _empresaCode to set
	 */
	public void setEmpresaCode(final String _empresaCode) {
		this._empresaCode = _empresaCode;
	}

	/**
	 * @return the _empresaName
	 */
	public String getEmpresaName() {
		return _empresaName;
	}

	/**
	 * @param _empresaName the _empresaName to set
	 */
	public void setEmpresaName(final String _empresaName) {
		this._empresaName = _empresaName;
	}

	/**
	 * @return the _sucursalCode
	 */
	public String getSucursalCode() {
		return _sucursalCode;
	}

	/**
	 * @param _sucursalCode the _sucursalCode to set
	 */
	public void setSucursalCode(final String _sucursalCode) {
		this._sucursalCode = _sucursalCode;
	}

	/**
	 * @return the _sucursalName
	 */
	public String getSucursalName() {
		return _sucursalName;
	}

	/**
	 * @param _sucursalName the _sucursalName to set
	 */
	public void setSucursalName(final String _sucursalName) {
		this._sucursalName = _sucursalName;
	}

	/**
	 * @return the _casaCode
	 */
	public String getCasaCode() {
		return _casaCode;
	}

	/**
	 * @param _casaCode the _casaCode to set
	 */
	public void setCasaCode(final String _casaCode) {
		this._casaCode = _casaCode;
	}

	/**
	 * @return the _casaName
	 */
	public String getCasaName() {
		return _casaName;
	}

	/**
	 * @param _casaName the _casaName to set
	 */
	public void setCasaName(final String _casaName) {
		this._casaName = _casaName;
	}

	/**
	 * @return the _personalCode
	 */
	public String getPersonalCode() {
		return _personalCode;
	}

	/**
	 * @param _personalCode the _personalCode to set
	 */
	public void setPersonalCode(final String _personalCode) {
		this._personalCode = _personalCode;
	}

	/**
	 * @return the _personalName
	 */
	public String getPersonalName() {
		return _personalName;
	}

	/**
	 * @param _personalName the _personalName to set
	 */
	public void setPersonalName(final String _personalName) {
		this._personalName = _personalName;
	}

	/**
	 * The getter drops the usual get or is prefix; callers use usaModuloGastos().
	 */
	public boolean usaModuloGastos() {
		return _usaModuloGastos;
	}

	public void setUsaModuloGastos(final boolean usaModuloGastos) {
		_usaModuloGastos = usaModuloGastos;
	}
}
