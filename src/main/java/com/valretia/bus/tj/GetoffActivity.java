/*
 * Lets the user pick an alert distance for a station passed in as the serializable "station"
 * extra. The spinner keeps the current pick in mile. Confirm stores the station in
 * BusApplication.mGetoffStation, starts GetoffService with "mile" and "station" extras, shows a
 * toast and closes the screen. Cancel only closes the screen.
 */
package com.valretia.bus.tj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.ToastUtil;

/**
 * Screen for choosing how close to the station the get-off alert fires. The station comes in as
 * the serializable "station" extra.
 */
public class GetoffActivity extends Activity {

	private Station mStation;

	private ArrayAdapter<String> mMileAdapter;
	/**
	 * Holds the last spinner pick and stays null until onItemSelected has run at least once.
	 */
	private String mile;
	/**
	 * Alert distances in metres, kept as strings. GetoffService parses the chosen one with
	 * Integer.parseInt.
	 */
	private String[] miles = new String[] { "300", "600", "1000", "1500" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);

		// The extra is required: a missing one leaves mStation null, and the getName call below
		// then fails.
		mStation = (Station) getIntent().getSerializableExtra("station");

		TextView textView1 = (TextView) findViewById(R.id.text_alert1);
		TextView textView2 = (TextView) findViewById(R.id.text_alert2);
		// text_alert1 is a format string whose argument is the station name.
		textView1.setText(getResources().getString(R.string.text_alert1, mStation.getName()));
		textView2.setText(R.string.text_alert2);

		Spinner mileSpinner = (Spinner) findViewById(R.id.spinner_miles);
		mMileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, miles);
		mMileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mileSpinner.setAdapter(mMileAdapter);
		mileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the string from the adapter, so mile is always one of the values in miles.
				mile = mMileAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is stored and no service starts, so any reminder set earlier stays as it
				// was.
				GetoffActivity.this.finish();
			}
		});
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the service starts: GetoffService stops once this is null.
				BusApplication.mGetoffStation = mStation;
				Intent it = new Intent(GetoffActivity.this, GetoffService.class);
				// Sent as a String, not a number, which is why the receiving side parses it.
				it.putExtra("mile", mile);
				it.putExtra("station", mStation);
				startService(it);
				ToastUtil.toast(R.string.getoff_remind_setted);
				GetoffActivity.this.finish();
			}
		});
	}

}
