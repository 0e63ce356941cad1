/*
 * Collects an intermediate status report for the current event. The user picks one of the
 * "Intermedia" statuses and may add comments, and OK builds a DataHolder that also carries the
 * battery level. That record waits in _dataHolder while GetLocationActivity runs. It is then added
 * to a clone of the State and passed with the location to SendActivity. When the send returns OK,
 * its State replaces _state and the form resets for another report. Cancel and Back hand _state
 * back to the caller.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLStatusHandler;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.State;

public class CambaceoActivity extends AppCompatActivity
{
	/**
	 * onActivityResult uses these two request codes to tell the location result from the send
	 * result, so they must stay distinct.
	 */
	final private int ACTIVITY_SEND_DATA = 100;
	final private int ACTIVITY_GET_LOCATION = 101;

	/**
	 * Holds the record built by the last OK press until the location comes back. Nothing clears it
	 * after a send.
	 */
	private DataHolder _dataHolder;

	/**
	 * Starts as the caller's STATE extra and is replaced by the State each successful send
	 * returns. This is the State handed back on Cancel or Back.
	 */
	private State _state;

	private String _buildingId;

	/**
	 * Kept in the same order as the list rows, so a checked position indexes straight into it.
	 */
	private ArrayList<String> _items;

	private int _task;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_cambaceo );

		Button btnOk = findViewById( R.id.mediumstate_btnOk );
		btnOk.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				HandleBtnOk();
			}
		} );

		Button btnCancel = findViewById( R.id.mediumstate_btnCancel );
		btnCancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				HandleBtnCancel();
			}
		} );

		Intent intent = getIntent();
		_state = (State)intent.getSerializableExtra( "STATE" );
		_task = intent.getIntExtra( "TASK", 0 );

		// A record waiting for its location, and the State the sends here changed, outlive a
		// recreation such as a rotation.
		if ( savedInstanceState != null )
		{
			_dataHolder = (DataHolder)savedInstanceState.getSerializable( "DATA_HOLDER" );
			_state = (State)savedInstanceState.getSerializable( "STATE" );
		}

		FillStatusCombo();

		getSupportActionBar().setLogo( fenmetor.apps.mapcel.R.mipmap.cambaceo_big );
		getSupportActionBar().setDisplayUseLogoEnabled( true );
		getSupportActionBar().setDisplayShowHomeEnabled( true );
	}

	private void HandleBtnOk()
	{
		EditText txtComments = findViewById( R.id.mediumstate_txtComments );
		ListView listStatus = findViewById( R.id.mediumstate_liststatus );

		// A status is required. Without one, no record is built and no location is requested.
		if ( listStatus.getCheckedItemPosition() == ListView.INVALID_POSITION )
		{
			MessageBox( "Por favor seleccione un estatus.", listStatus );
			return;
		}

		DataHolder dataHolder = new DataHolder();
		dataHolder.setId( _state.getCurrentEventData().getId() );
		dataHolder.setActivity( Activities.MEDIUM );
		dataHolder.setCode( _state.getCurrentEventData().getCode() );
		dataHolder.setComments( txtComments.getText().toString() );
		// The saved status is the displayed "name - value" text, so a status with name A and value
		// B is stored as "A - B".
		dataHolder.setStatus( _items.get( listStatus.getCheckedItemPosition() ) );
		dataHolder.setActivityAsoc( _state.getCurrentEventData().getActivity() );
		dataHolder.setBatteryLevel( GetBatteryLevel() );

		_dataHolder = dataHolder;

		Intent getLocation = new Intent( this, GetLocationActivity.class );
		getLocation.putExtra( "STATE", _state.Clone() );
		startActivityForResult( getLocation, ACTIVITY_GET_LOCATION );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putSerializable( "DATA_HOLDER", _dataHolder );
		outState.putSerializable( "STATE", _state );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// A result other than RESULT_OK from either screen falls through and changes nothing. The
		// pending record simply stays in _dataHolder until the next OK press replaces it.
		if ( requestCode == ACTIVITY_GET_LOCATION && resultCode == RESULT_OK )
		{
			Location loc = (Location)data.getSerializableExtra( "LOCATION" );

			// Now save the state
			State newState = _state.Clone();
			// The record goes into the clone, not into _state. _state changes only when
			// SendActivity returns OK and its State is taken.
			newState.getDataToSend().add( _dataHolder );

			Intent sendIntent = new Intent( this, SendActivity.class );
			sendIntent.putExtra( "STATE", newState );
			sendIntent.putExtra( "LOCATION", loc );
			sendIntent.putExtra( "LEAVING_BUILDING", false );
			startActivityForResult( sendIntent, ACTIVITY_SEND_DATA );

		}
		else if ( requestCode == ACTIVITY_SEND_DATA && resultCode == RESULT_OK )
		{
			// After a successful send the screen stays open. The returned State is adopted, the
			// comments box is emptied and the list is reloaded for the next report.
			_state = (State)data.getSerializableExtra( "STATE" );

			EditText txtComments = findViewById( R.id.mediumstate_txtComments );
			txtComments.setText( "" );

			LoadList();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back returns the State as "Cancelar" does, so Main keeps what the sends here changed.
		HandleBtnCancel();
	}

	/**
	 * Sets RESULT_OK even on cancel, so the caller always receives the current State, including
	 * any sends already made here.
	 */
	private void HandleBtnCancel()
	{
		Intent intent = getIntent();
		intent.putExtra( "STATE", _state );
		setResult( RESULT_OK, intent );
		finish();
	}

	private void MessageBox( String message, final View view )
	{
		// The dialog is not cancelable, so it closes only through OK, which then puts focus back
		// on the given view.
		final AlertDialog dialog = new AlertDialog.Builder( this ).create();

		dialog.setCancelable( false );
		dialog.setMessage( message );
		dialog.setButton( DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				view.requestFocus();
			}
		} );

		dialog.show();
	}

	private void FillStatusCombo()
	{
		// Only the "Intermedia" group is used. If Status.xml is missing, fails to parse or lacks
		// that group, ReadStatus returns null and the list stays empty, so OK can never pass the
		// status check.
		ArrayList<XMLStatusHandler.NameValue> nameValues = ReadStatus( "Intermedia" );
		ArrayList<String> items = new ArrayList<>();

		if ( nameValues != null )
			for ( XMLStatusHandler.NameValue nameValue : nameValues )
				items.add( nameValue.getName() + " - " + nameValue.getValue() );

		_items = items;

		LoadList();
	}

	private void LoadList()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, _items );

		ListView listStatus = findViewById( R.id.mediumstate_liststatus );
		listStatus.setAdapter( adapter );
		listStatus.setItemChecked( -1, true );
	}

	private ArrayList<XMLStatusHandler.NameValue> ReadStatus(String name)
	{
		Map<String, ArrayList<XMLStatusHandler.NameValue>> result = null;
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		// Status.xml is read from the app's private files directory on every call.
		File xmlFile = new File(cw.getFilesDir(), "Status.xml");

		if (xmlFile.exists())
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();

			try {
				SAXParser parser = parserFactory.newSAXParser();
				XMLStatusHandler statusHandler = new XMLStatusHandler();
				parser.parse(xmlFile, statusHandler);
				result = statusHandler.GetData();
			} catch (Exception e) {
				Logger.AppendLog("Cannot read Status XML: " + e.toString());
			}
		}

		if (result != null)
			return result.get(name);
		else
			return null;
	}

	public float GetBatteryLevel()
	{
		// With a null receiver, registerReceiver returns the last sticky ACTION_BATTERY_CHANGED
		// broadcast without subscribing to later ones.
		Intent batteryIntent = registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
		int level = batteryIntent.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
		int scale = batteryIntent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );

		if ( level == -1 || scale == -1 )
		{
			return 0.0f;
		}
		// Gives a percentage: level 45 on scale 100 gives 45.0, and level 3 on scale 4 gives 75.0.
		// A missing extra gives 0.
		return ( (float)level / (float)scale ) * 100.0f;
	}
}
