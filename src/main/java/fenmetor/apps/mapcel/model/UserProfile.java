/*
 * Plain mutable holder for a device profile: a device record with an id, code, name, email and a
 * support flag, plus a list of companies. Each company points at an operator user and a supervisor
 * user. Values are filled through setters. Only the support flag and the company list can be read
 * back here, and the list is handed out live, so callers add companies to it directly.
 */
package fenmetor.apps.mapcel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Device profile read from Profile.xml: the device (equipo) and its companies, each with an
 * operator and a supervisor.
 */
public class UserProfile {
	/**
	 * Fields start as 0 or empty strings, so a value that was never set reads as empty rather than
	 * null.
	 */
	private int _id = 0;
	private String _code = "";
	private String _name = "";
	private String _email = "";
	private boolean _showSupport = false;
	/**
	 * Final and returned as is by getEmpresas, so companies added through the getter land in this
	 * profile.
	 */
	private final List<Empresa> _empresas = new ArrayList<>();

	public void setId(int id) {
		_id = id;
	}

	public void setCode(String code) {
		_code = code;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public boolean isShowSupport() {
		return _showSupport;
	}

	public void setShowSupport(boolean showSupport) {
		_showSupport = showSupport;
	}

	public List<Empresa> getEmpresas() {
		return _empresas;
	}

	public static class Empresa {
		private int _id = 0;
		private String _code = "";
		private String _name = "";
		private String _email = "";
		/**
		 * Both stay null until setOperator or setSupervisor is called; no default user is created.
		 */
		private User _operator = null;
		private User _supervisor = null;

		public void setId(int id) {
			_id = id;
		}

		public void setCode(String code) {
			_code = code;
		}

		public void setName(String name) {
			_name = name;
		}

		public void setEmail(String email) {
			_email = email;
		}

		public void setOperator(User operator) {
			_operator = operator;
		}

		public void setSupervisor(User supervisor) {
			_supervisor = supervisor;
		}
	}

	/**
	 * Contact and branch data for one person, used for both the operator and the supervisor of a
	 * company.
	 */
	public static class User {
		private int _id = 0;
		private String _code = "";
		private String _name = "";
		private String _email = "";
		private String _cellNumber = "";
		private String _job = "";
		private String _sucursalCode = "";
		private String _sucursalName = "";

		public void setId(int id) {
			_id = id;
		}

		public void setCode(String code) {
			_code = code;
		}

		public void setName(String name) {
			_name = name;
		}

		public void setEmail(String email) {
			_email = email;
		}

		public void setCellNumber(String cellNumber) {
			_cellNumber = cellNumber;
		}

		public void setJob(String job) {
			_job = job;
		}

		public void setSucursalCode(String sucursalCode) {
			_sucursalCode = sucursalCode;
		}

		public void setSucursalName(String sucursalName) {
			_sucursalName = sucursalName;
		}
	}
}
