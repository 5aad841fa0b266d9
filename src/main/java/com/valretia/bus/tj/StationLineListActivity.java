/*
 * Searches lines that pass a named station and lists them, opening line detail on tap. The station
 * name arrives as a "stationName" extra and drives a background search through
 * Client.lineSearchWithStation. A loading dialog spans the search. Non-empty results replace the
 * adapter rows. Otherwise a toast is shown. A new intent replaces the name and searches again.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valretia.bus.adapter.LineListAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;

/*
 * StationLineListActivity
 */
public class StationLineListActivity extends TitleActivity {
	
	private static final String TAG = "StationLineListActivity";	
	
	private ListView mLines;
	private LineListAdapter mAdapter;
	private String mStationName;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_detail);
		mStationName = getIntent().getStringExtra("stationName");

		initTop(mStationName);
		
		mLines = (ListView)findViewById(R.id.listview_stationdetail);
		mLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent it = new Intent(StationLineListActivity.this, LineDetailActivity.class);
				// A Line goes as a Serializable extra, so LineListAdapter items must stay
				// Serializable.
				it.putExtra("line", mAdapter.getItem(position));
				startActivity(it);
			}
		});
		mAdapter = new LineListAdapter(this);
		mLines.setAdapter(mAdapter);

		mLoadingDialog = LoadingDialog.newInstance();
		// The search reads mStationName, so it must start after the extra is read.
		new GetData().execute();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The title is set only in onCreate, so it keeps showing the earlier name.
		mStationName = intent.getStringExtra("stationName");
		new GetData().execute();
	}

	private class GetData extends AsyncTask<Void, Void, ArrayList<Line>> {

		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show(getSupportFragmentManager(), TAG);
		}

		protected ArrayList<Line> doInBackground(Void... args) {
			return Client.lineSearchWithStation(mStationName);
		}

		protected void onPostExecute(ArrayList<Line> result) {
			super.onPostExecute(result);
			
			// Dismissed before the result check, so both the list and the toast paths close the
			// dialog.
			mLoadingDialog.dismissAllowingStateLoss();
			
			// A null or empty result leaves any earlier rows untouched.
			if (result != null  && result.size() > 0) {
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			}else{
				ToastUtil.toast(R.string.no_result);
			}
		}
	}

}
