/*
 * Lets the user choose an alert distance for a station on a line and starts ReachService to watch
 * for it. The line and station come in as Serializable intent extras. The chosen spinner value is
 * stored in mile. Confirm sets the shared BusApplication.mReachStation, hands line, mile and
 * station to the service, then closes the screen. Cancel only closes it.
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

import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.ToastUtil;

public class ReachActivity extends Activity {

	private Station mStation;
	private Line mLine;
	
	private TextView mTextView3;
	private TextView mTextView4;
	private Spinner mMileSpinner;
	private ArrayAdapter<String> mMileAdapter;
	/**
	 * Filled only by the spinner listener. It is passed to ReachService as a string, which parses
	 * it with Integer.parseInt.
	 */
	private String mile;
	/**
	 * Distances in metres, matching the service's alert text. The service shows the alert once the
	 * reported distance is at or below the chosen value.
	 */
	private String[] miles=new String[]{"300","600","1000","1500"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		
		mLine = (Line)getIntent().getSerializableExtra("line");
		mStation = (Station)getIntent().getSerializableExtra("station");
		
		
		mTextView3 =(TextView)findViewById(R.id.text_alert1);
		mTextView4 =(TextView)findViewById(R.id.text_alert2);
		// The "station" extra must be present, because its name is formatted into the header text.
		mTextView3.setText(getResources().getString(R.string.text_alert3,mStation.getName()));
		mTextView4.setText(R.string.text_alert4);
		
		mMileSpinner = (Spinner)findViewById(R.id.spinner_miles);
		mMileAdapter  = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,miles);
		mMileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMileSpinner.setAdapter(mMileAdapter);
		mMileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mile = mMileAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReachActivity.this.finish();
			}
		});
		Button btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Must be set before the service starts. The service's runnable stops the service
				// whenever this field is null.
				BusApplication.mReachStation = mStation;
				Intent it = new Intent(ReachActivity.this, ReachService.class);
				it.putExtra("line", mLine);
				it.putExtra("mile", mile);
				it.putExtra("station", mStation);
				// If the service is already running, this start replaces its pending check instead
				// of adding a second chain.
				startService(it);
				ToastUtil.toast(R.string.reach_remind_setted);
				ReachActivity.this.finish();
			}
		});
		
	}

}
