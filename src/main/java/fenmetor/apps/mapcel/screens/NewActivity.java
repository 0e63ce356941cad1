/*
 * Shows a menu of next activities, ordered by the current event's activity, and acts on the user's
 * choice. The State comes in as the "STATE" serializable extra, and every path that finishes this
 * screen hands the latest State back the same way. Choosing RE_INITIATE_STREET runs a chain here:
 * fetch a location, send a closing event plus the new event, then record the state as WORKING and
 * save it. Every other choice goes to InitiateActivity. The closing event's status text is read
 * from Status.xml through readStatus.
 */
package fenmetor.apps.mapcel.screens;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.adapters.MenuListAdapter;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLStatusHandler;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.State;

public class NewActivity extends AppCompatActivity
{
	/**
	 * Request codes that tell onActivityResult which child screen is answering; they only need to
	 * differ from each other.
	 */
	final private int ACTIVITY_CHANGE_ACTIVITY = 100;
	final private int ACTIVITY_SEND_DATA = 101;
	final private int ACTIVITY_GET_LOCATION = 102;

	/**
	 * Replaced by the copy each child screen returns, including a cancelled InitiateActivity, so
	 * later choices and the back button carry the newest state.
	 */
	private State _state;
	private ArrayList<MenuListAdapter.MenuListItem> _menuListItems;
	/**
	 * The new event built in HandleMenuItemClick; it is kept across the location and send round
	 * trips and finished in the ACTIVITY_SEND_DATA branch.
	 */
	private DataHolder _eventData;
	/**
	 * Set when the location screen returns OK; it is sent with the events and later stored on
	 * _eventData.
	 */
	private Location _location;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		_state = (State)getIntent().getSerializableExtra("STATE");
		
		_menuListItems = new ArrayList<MenuListAdapter.MenuListItem>();
		// Each branch adds the same nine options and only their order changes: WORKING starts with
		// "Yendo a", TRANSIT_TO with the transaction, TRANSACTION with "Yendo a", and any other
		// activity with the two re-initiate options. "Terminar la jornada" is always last.
		if ( this._state.getCurrentEventData().getActivity() == Activities.WORKING )
		{
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Yendo a", R.mipmap.transito_big, Activities.TRANSIT_TO));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Llegué a una transacción", R.mipmap.transaction_big, Activities.TRANSACTION));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Transacción inmediata", R.mipmap.transaction_big, Activities.INMEDIATE));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salí a COMER", R.mipmap.meal_big, Activities.MEAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Descansar", R.mipmap.sleep_big, Activities.SLEEP));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salida PERSONAL", R.mipmap.personal_big, Activities.PERSONAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en CALLE", R.mipmap.trabajo_big, Activities.RE_INITIATE_STREET));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en SUCURSAL", R.mipmap.trabajo_big, Activities.RE_INITIATE_WORK));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Terminar la jornada", R.mipmap.luna_big, Activities.END_DAY));
		}
		else if ( this._state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO )
		{
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Llegué a una transacción", R.mipmap.transaction_big, Activities.TRANSACTION));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Transacción inmediata", R.mipmap.transaction_big, Activities.INMEDIATE));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en CALLE", R.mipmap.trabajo_big, Activities.RE_INITIATE_STREET));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en SUCURSAL", R.mipmap.trabajo_big, Activities.RE_INITIATE_WORK));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Yendo a", R.mipmap.transito_big, Activities.TRANSIT_TO));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salí a COMER", R.mipmap.meal_big, Activities.MEAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Descansar", R.mipmap.sleep_big, Activities.SLEEP));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salida PERSONAL", R.mipmap.personal_big, Activities.PERSONAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Terminar la jornada", R.mipmap.luna_big, Activities.END_DAY));
		}
		else if ( this._state.getCurrentEventData().getActivity() == Activities.TRANSACTION )
		{
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Yendo a", R.mipmap.transito_big, Activities.TRANSIT_TO));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Transacción inmediata", R.mipmap.transaction_big, Activities.INMEDIATE));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en CALLE", R.mipmap.trabajo_big, Activities.RE_INITIATE_STREET));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en SUCURSAL", R.mipmap.trabajo_big, Activities.RE_INITIATE_WORK));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Llegué a una transacción", R.mipmap.transaction_big, Activities.TRANSACTION));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salí a COMER", R.mipmap.meal_big, Activities.MEAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Descansar", R.mipmap.sleep_big, Activities.SLEEP));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salida PERSONAL", R.mipmap.personal_big, Activities.PERSONAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Terminar la jornada", R.mipmap.luna_big, Activities.END_DAY));
		}
		else
		{
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en CALLE", R.mipmap.trabajo_big, Activities.RE_INITIATE_STREET));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Volver a trabajar en SUCURSAL", R.mipmap.trabajo_big, Activities.RE_INITIATE_WORK));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Yendo a", R.mipmap.transito_big, Activities.TRANSIT_TO));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Llegué a una transacción", R.mipmap.transaction_big, Activities.TRANSACTION));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Transacción inmediata", R.mipmap.transaction_big, Activities.INMEDIATE));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salí a COMER", R.mipmap.meal_big, Activities.MEAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Descansar", R.mipmap.sleep_big, Activities.SLEEP));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Salida PERSONAL", R.mipmap.personal_big, Activities.PERSONAL));
			this._menuListItems.add(new MenuListAdapter.MenuListItem("Terminar la jornada", R.mipmap.luna_big, Activities.END_DAY));
		}

		MenuListAdapter adapter = new MenuListAdapter(this, _menuListItems);
		ListView menuList = (ListView)findViewById(R.id.newactivity_optionlist);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter was built from this same list, so the clicked position indexes
				// _menuListItems directly to get the chosen activity code.
				HandleMenuItemClick(_menuListItems.get(position).getActivity());
			}
		});

		setTitle(" Nueva actividad");
		getSupportActionBar().setLogo(R.drawable.ic_view_list_24dp);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}
	
	/**
	 * Only RE_INITIATE_STREET is handled inside this screen; every other code, including END_DAY,
	 * is delegated to InitiateActivity along with the current state.
	 */
	private void HandleMenuItemClick(int nuevaActividad)
	{
		if ( nuevaActividad == Activities.RE_INITIATE_STREET )
		{
			DataHolder data = new DataHolder();
			data.setActivity(nuevaActividad);
			data.setCode("*EN-LA-CALLE*");
			data.setStatus("RCOK - Normal");
			data.setComments("");
			data.setBatteryLevel(Common.getBatteryLevel(this));
			// Kept for the two later steps: the send step queues a clone of it, and after a
			// successful send it becomes the current event.
			this._eventData = data.Clone();

			Intent getLocationIntent = new Intent(this, GetLocationActivity.class);
			// The location screen's result is read only for "LOCATION", so _state stays as it is
			// through this step.
			getLocationIntent.putExtra("STATE", this._state.Clone());
			startActivityForResult(getLocationIntent, this.ACTIVITY_GET_LOCATION);
		}
		else
		{
			Intent changeActivityIntent = new Intent(this, InitiateActivity.class);
			changeActivityIntent.putExtra("STATE", this._state);
			changeActivityIntent.putExtra("ACTIVITY", nuevaActividad);
			// Its result returns under ACTIVITY_CHANGE_ACTIVITY, where an OK closes this screen as
			// well.
			startActivityForResult(changeActivityIntent, this.ACTIVITY_CHANGE_ACTIVITY);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The launching intent is reused as result data, so the caller reads the state under
		// "STATE" even on cancel; it may have changed while child screens ran.
		Intent intent = this.getIntent();
		intent.putExtra("STATE", this._state);
		this.setResult(RESULT_CANCELED, intent);
		
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if ( requestCode == this.ACTIVITY_CHANGE_ACTIVITY )
		{
			if ( resultCode == RESULT_OK )
			{
				// On OK this screen finishes at once and passes InitiateActivity's state up to its
				// own caller.
				this._state = (State)data.getSerializableExtra("STATE");

				Intent intent = this.getIntent();
				intent.putExtra("STATE", this._state);
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
			else
			{
				// Even on cancel the state is taken from the result, so this relies on
				// InitiateActivity always returning an intent that carries "STATE".
				this._state = (State)data.getSerializableExtra("STATE");
			}
		}
		else if ( requestCode == this.ACTIVITY_GET_LOCATION )
		{
			// A cancelled location request does nothing, leaving the menu open with _state
			// unchanged.
			if ( resultCode == RESULT_OK  )
			{
				this._location = (Location)data.getSerializableExtra("LOCATION");

				// Works on a clone, so _state changes only if SendActivity confirms. The closing
				// event is queued before the new event.
				State state = this._state.Clone();
				state.getDataToSend().add(this.getTerminateEvent());
				state.getDataToSend().add(this._eventData.Clone());

				Intent sendIntent = new Intent(this, SendActivity.class);
				sendIntent.putExtra("STATE", state);
				sendIntent.putExtra("LOCATION", this._location);
				startActivityForResult(sendIntent, this.ACTIVITY_SEND_DATA);
			}
		}
		else if ( requestCode == this.ACTIVITY_SEND_DATA )
		{
			if ( resultCode == RESULT_OK )
			{
				// SendActivity's returned state replaces ours before the new event is installed in
				// it.
				this._state = (State)data.getSerializableExtra("STATE");

				this._eventData.setLocation(_location);
				// Stored as WORKING, not RE_INITIATE_STREET, so the next menu uses the WORKING
				// ordering; changeAt stamps the switch time and Save persists the result.
				this._eventData.setActivity(Activities.WORKING);
				this._state.setCurrentEventData(this._eventData.Clone());
				this._state.setChangeAt(System.currentTimeMillis());
				this._state.Save(getApplicationContext());

				Intent intent = this.getIntent();
				intent.putExtra("STATE", this._state);
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
		}
	}

	/**
	 * Builds the event that closes the current one, copying its id and code and taking battery
	 * level now. Quantity, total and comments are left empty. For example, a current MEAL yields
	 * CHANGE_MEAL with the status read under "CambiarComida". An activity with no mapping stays
	 * NONE and gets an empty status.
	 */
	private DataHolder getTerminateEvent()
	{
		// Maps the current activity to the event that closes it
		int actividad = Activities.NONE;
		if ( this._state.getCurrentEventData().getActivity() == Activities.WORKING )
		{
			actividad = Activities.CHANGE_WORKING;
		}
		if ( this._state.getCurrentEventData().getActivity() == Activities.TRANSIT_TO )
		{
			actividad = Activities.CHANGE_TRANSIT;
		}
		if ( this._state.getCurrentEventData().getActivity() == Activities.TRANSACTION )
		{
			actividad = Activities.CHANGE_TRANSACTION;
		}
		// INMEDIATE closes the same way as WORKING, with CHANGE_WORKING.
		if ( this._state.getCurrentEventData().getActivity() == Activities.INMEDIATE )
		{
			actividad = Activities.CHANGE_WORKING;
		}
		if ( this._state.getCurrentEventData().getActivity() == Activities.MEAL )
		{
			actividad = Activities.CHANGE_MEAL;
		}
		if ( this._state.getCurrentEventData().getActivity() == Activities.PERSONAL )
		{
			actividad = Activities.CHANGE_PERSONAL;
		}
		if ( this._state.getCurrentEventData().getActivity() == Activities.SLEEP )
		{
			actividad = Activities.CHANGE_SLEEP;
		}

		DataHolder ret = new DataHolder();
		ret.setId(this._state.getCurrentEventData().getId());
		ret.setActivity(actividad);
		ret.setBatteryLevel(Common.getBatteryLevel(this));
		ret.setCode(this._state.getCurrentEventData().getCode());
		ret.setStatus(getStatusForActivity(actividad));
		ret.setComments("");
		ret.setQuantity("");
		ret.setTotal("");
		// The transaction number is carried only when it starts with "FI:" and the event being
		// closed is a transit or a transaction. In every other case, such as closing a meal, it is
		// blanked. getTransactionNumber must not return null here.
		if ( this._state.getCurrentEventData().getTransactionNumber().startsWith("FI:") &&
				(actividad == Activities.CHANGE_TRANSIT || actividad == Activities.CHANGE_TRANSACTION) )
		{
			ret.setTransactionNumber(this._state.getCurrentEventData().getTransactionNumber());
		}
		else
		{
			ret.setTransactionNumber("");
		}

		return ret;
	}

	/**
	 * Maps each CHANGE_* code to its tag in Status.xml and formats the first entry under that tag
	 * as "name - value". Any other code, a missing file or tag, or an empty list all give "".
	 */
	private String getStatusForActivity(int actividad)
	{
		String tag = "";
		switch ( actividad )
		{
			case Activities.CHANGE_WORKING:
				tag = "CambiarTrabajo";
				break;
			case Activities.CHANGE_TRANSIT:
				tag = "CambiarYendoA";
				break;
			case Activities.CHANGE_TRANSACTION:
				tag = "CambiarTransaccion";
				break;
			case Activities.CHANGE_MEAL:
				tag = "CambiarComida";
				break;
			case Activities.CHANGE_PERSONAL:
				tag = "CambiarPersonal";
				break;
			case Activities.CHANGE_SLEEP:
				tag = "CambiarDescansar";
				break;
		}

		String ret = "";
		if ( tag.length() > 0 )
		{
			ArrayList<XMLStatusHandler.NameValue> statusList = readStatus(tag);
			if ( statusList != null && statusList.size() > 0 )
			{
				// Only the first entry is used; any further entries under the same tag are
				// ignored.
				ret = statusList.get(0).getName() + " - " + statusList.get(0).getValue();
			}
		}

		return ret;
	}

	/**
	 * Parses Status.xml again on each call and returns the list stored under tag. Returns null
	 * when the file is absent, when parsing fails (the failure is logged), or when the tag has no
	 * entry.
	 */
	private ArrayList<XMLStatusHandler.NameValue> readStatus(String tag)
	{
		ArrayList<XMLStatusHandler.NameValue> ret = null;

		Map<String, ArrayList<XMLStatusHandler.NameValue>> data = null;
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		// Looked up in the app's internal files directory; if it is not there, no parse is
		// attempted.
		File statusFile = new File(cw.getFilesDir(), "Status.xml");
		if ( statusFile.exists() )
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try
			{
				SAXParser parser = factory.newSAXParser();
				XMLStatusHandler handler = new XMLStatusHandler();
				parser.parse(statusFile, handler);
				// Only reached if parsing completes; after an exception data stays null and the
				// caller gets null.
				data = handler.GetData();
			}
			catch ( Exception e )
			{
				Logger.AppendLog("Cannot read Status XML: " + e.toString());
			}
		}

		if ( data != null )
		{
			ret = data.get(tag);
		}

		return ret;
	}
}
