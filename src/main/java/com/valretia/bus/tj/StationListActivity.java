/*
 * Searches stations by name and lists the matches. Tapping a row records it through MyStationUtil
 * and opens that station's detail. The search runs in a background task behind a loading dialog,
 * using the "stationName" extra. The database helper is opened in onCreate and closed in
 * onDestroy. Result rows replace the adapter contents, and an empty or failed search shows a
 * toast.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valretia.bus.adapter.StationListAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Station;
import com.valretia.bus.db.MyStationUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;

/*
 * StationListActivity
 */
public class StationListActivity extends TitleActivity {
	
	private static final String TAG = "StationListActivity";
	
	private ListView mStations;
	private String mStationName;
	private StationListAdapter mAdapter;
	private LoadingDialog mLoadingDialog;
	private MyStationUtil mDBUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_list);
		mStationName = getIntent().getStringExtra("stationName");
		
		initTop(mStationName);
		
		mStations = (ListView)findViewById(R.id.listview_station_list);
		mStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The tapped station is stored before the detail screen opens. mDBUtil is assigned
				// later in onCreate, but before any tap can arrive.
				mDBUtil.insertStation(mAdapter.getItem(position));
				Intent it = new Intent(StationListActivity.this, StationDetailActivity.class);
				it.putExtra("station", mAdapter.getItem(position));
				startActivity(it);
			}
		});
		
		mDBUtil = new MyStationUtil(this);
		// Paired with close() in onDestroy, so the helper stays open for every click during the
		// activity's life.
		mDBUtil.open();
		
		mAdapter = new StationListAdapter(this);
		mStations.setAdapter(mAdapter);
		
		mLoadingDialog = LoadingDialog.newInstance();
		new GetData().execute();
	}
	
	/**
	 * The new intent's extras are not read, so the list and title stay as they were.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDBUtil.close();
	}


	private class GetData extends AsyncTask<Void, Void, ArrayList<Station>> {

		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show(getSupportFragmentManager(), TAG);
		}

		protected ArrayList<Station> doInBackground(Void... args) {
			return Client.stationSearch(mStationName);
		}

		protected void onPostExecute(ArrayList<Station> result) {
			super.onPostExecute(result);
			
			mLoadingDialog.dismissAllowingStateLoss();
			
			// A null or empty result keeps any existing rows and shows the toast.
			if (result != null && result.size() > 0) {
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else{
				 ToastUtil.toast(R.string.no_result);
			}
		}
	}

}
