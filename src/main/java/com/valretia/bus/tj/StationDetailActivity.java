/*
 * Lists the lines that serve one station, and opens a line's detail when a row is tapped. A
 * "station" extra and a "lineNo" extra start a background lookup. While the lookup runs, a loading
 * dialog is shown. The result's lines replace the adapter contents, or a "no result" toast
 * appears. A new intent swaps the station and runs the lookup again.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valretia.bus.adapter.StationDetailAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.ToastUtil;


public class StationDetailActivity extends TitleActivity {
	
	private static final String TAG = "StationDetailActivity";
	
	private ListView mLines;
	private StationDetailAdapter mAdapter;
	
	private Station mStation; //上一个页面传进来的
	private LoadingDialog mLoadingDialog;
	private String mLineNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_detail);
		
		mStation = (Station)getIntent().getSerializableExtra("station");
		// Read only here. onNewIntent keeps this value and changes only the station.
		mLineNo =getIntent().getStringExtra("lineNo");
		// The "station" extra must be present, because its name becomes the title.
		initTop(mStation.getName());
		mLines = (ListView) findViewById(R.id.listview_stationdetail);
		mLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent it = new Intent(StationDetailActivity.this, LineDetailActivity.class);
				// A Line goes as a Serializable extra, so adapter items must stay
				// Serializable.
				it.putExtra("line", mAdapter.getItem(position));
				startActivity(it);
			}
		});
		
		mAdapter = new StationDetailAdapter(this);
		mLines.setAdapter(mAdapter);
		mLoadingDialog = LoadingDialog.newInstance();
		new GetData().execute();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The title set in onCreate is not updated for the new station.
		mStation = (Station)intent.getSerializableExtra("station");
		new GetData().execute();
	}
	
	private class GetData extends AsyncTask<Void, Void, Station> {

		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show(getSupportFragmentManager(), TAG);
		}
		
		protected Station doInBackground(Void... args) {
			
			return Client.getStationDetail(mLineNo, mStation);
		}

		protected void onPostExecute(Station station) {
			super.onPostExecute(station);
			// Allows the dismissal even if the activity state has already been saved, so a late
			// result does not throw.
			mLoadingDialog.dismissAllowingStateLoss();
			// The returned Station must be non-null. A null or empty line list keeps the previous
			// rows and shows the toast instead.
			if (station.getLines() !=null  && station.getLines().size() >0) {
				mAdapter.clear();
				mAdapter.addAll(station.getLines());
				mAdapter.notifyDataSetChanged();
			}else{
				ToastUtil.toast(R.string.no_result);
			}

		}
	}


}
