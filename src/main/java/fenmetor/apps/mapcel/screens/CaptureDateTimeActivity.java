/*
 * Lets the user pick a date, a time or both, as chosen by the TYPE extra. The pickers are preset
 * from the INITIAL milliseconds, or from the current time when that extra is absent. OK returns
 * the picked moment in milliseconds in the FINAL extra with RESULT_OK, and Cancel returns
 * RESULT_CANCELED.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.ScrollableDatePicker;
import fenmetor.apps.mapcel.logic.ScrollableTimePicker;

public class CaptureDateTimeActivity extends AppCompatActivity
{
	/**
	 * Read once in onCreate and used again by HandleBtnOk to choose which picker values form the
	 * result. Any value other than 4, 5 or 6 presets neither picker and keeps the default title.
	 */
	private int _type;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_capturedatetime );

		Intent intent = getIntent();
		_type = intent.getIntExtra( "TYPE", 0 );
		String field = intent.getStringExtra( "FIELD" );
		String help = intent.getStringExtra( "HELP" );
		long initial = intent.getLongExtra( "INITIAL", -1 );

		TextView txtField = findViewById( R.id.capturedatetime_field );
		TextView txtHelp = findViewById( R.id.capturedatetime_help );
		// The label and the help line are hidden only when the extra is given but blank. A missing
		// extra leaves the view shown.
		if (field != null && field.trim().length() == 0)
			txtField.setVisibility(View.GONE);
		else
			txtField.setText(field);
		if (help != null && help.trim().length() == 0)
			txtHelp.setVisibility(View.GONE);
		else
			txtHelp.setText(help);

		ScrollableTimePicker timePicker = findViewById( R.id.capturedatetime_time );
		ScrollableDatePicker datePicker = findViewById( R.id.capturedatetime_date );

		timePicker.setIs24HourView( true );

		Calendar calendar = Calendar.getInstance();
		// -1 is the default that means no INITIAL was passed, so the device's current time is
		// used.
		if ( initial != -1 )
			calendar.setTimeInMillis( initial );

		int year = calendar.get( Calendar.YEAR );
		int month = calendar.get( Calendar.MONTH );
		int day = calendar.get( Calendar.DAY_OF_MONTH );
		int hour = calendar.get( Calendar.HOUR_OF_DAY );
		int minutes = calendar.get( Calendar.MINUTE );

		// Type 4: date and time, 5: date only, 6: time only
		if ( _type == 4 )
		{
			datePicker.updateDate( year, month, day );
			timePicker.setCurrentHour( hour );
			timePicker.setCurrentMinute( minutes );
			setTitle( " Fecha y hora" );
		}
		else if ( _type == 5 )
		{
			datePicker.updateDate( year, month, day );
			timePicker.setVisibility( View.GONE );
			setTitle( " Fecha" );
		}
		else if ( _type == 6 )
		{
			timePicker.setCurrentHour( hour );
			timePicker.setCurrentMinute( minutes );
			datePicker.setVisibility( View.GONE );
			setTitle( " Hora" );
		}

		Button btnOk = findViewById( R.id.capturedatetime_btnOk );
		btnOk.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				HandleBtnOk();
			}
		} );

		Button btnCancel = findViewById( R.id.capturedatetime_btnCancel );
		btnCancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				HandleBtnCancel();
			}
		} );

        getSupportActionBar().setLogo(R.drawable.ic_date_range_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	private void HandleBtnOk()
	{
		ScrollableDatePicker datePicker = findViewById( R.id.capturedatetime_date );
		ScrollableTimePicker timePicker = findViewById( R.id.capturedatetime_time );

		Calendar calendar = Calendar.getInstance();
		// The calendar is cleared first so that any field the pickers don't supply, milliseconds
		// included, is zero rather than taken from now.
		calendar.clear();

		// Date only is stored as midnight of the picked day. Time only is stored on 1 January 1970
		// in the device's time zone, so 14:30 becomes 1970-01-01 14:30:00.000 local. Any other
		// type returns the cleared calendar, which is midnight of that same day.
		if ( _type == 4 )
			calendar.set( datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0 );
		else if ( _type == 5 )
			calendar.set( datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0 );
		else if ( _type == 6 )
			calendar.set( 1970, 0, 1, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0 );

		Intent intent = getIntent();
		intent.putExtra( "FINAL", calendar.getTimeInMillis() );

		setResult( RESULT_OK, intent );
		finish();
	}

	private void HandleBtnCancel()
	{
		// The incoming intent is returned without a FINAL extra.
		setResult( RESULT_CANCELED, getIntent() );
		finish();
	}
}
