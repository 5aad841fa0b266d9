/*
 * Shows the lines returned by a remote search for the name passed in the "lineName" extra, which
 * also becomes the screen title. onCreate wires the list, opens the MyLineUtil database and starts
 * GetData. GetData shows the loading dialog, runs Client.lineSearch off the main thread and fills
 * the adapter back on the main thread. Tapping a row stores that line through insertLine and then
 * opens LineDetailActivity with it.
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
import com.valretia.bus.db.MyLineUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;

public class LineListActivity extends TitleActivity {
	private static final String TAG = "LineListActivity";
	private String mLineName;
	private ListView mLines;
	private MyLineUtil mDBUtil;
	private LineListAdapter mAdapter;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_list);
		mLineName = getIntent().getStringExtra("lineName");
		initTop(mLineName);

		mLines = (ListView) findViewById(R.id.listview_line_list);
		// The listener reads mDBUtil, which is assigned a few lines below; this works because
		// clicks can only arrive after onCreate has returned.
		mLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mDBUtil.insertLine(mAdapter.getItem(position));
				Intent intent = new Intent(LineListActivity.this,
						LineDetailActivity.class);
				intent.putExtra("line", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		// Opened here and closed in onDestroy, so the database stays usable for every row click
		// while the activity lives.
		mDBUtil = new MyLineUtil(this);
		mDBUtil.open();

		mAdapter = new LineListAdapter(this);
		mLines.setAdapter(mAdapter);

		mLoadingDialog = LoadingDialog.newInstance();
		new GetData().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDBUtil.close();
	}

	// Async task to get remote data
	private class GetData extends AsyncTask<Void, Void, ArrayList<Line>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show(getSupportFragmentManager(), TAG);
		}

		@Override
		protected ArrayList<Line> doInBackground(Void... params) {
			return Client.lineSearch(mLineName);
		}

		@Override
		protected void onPostExecute(ArrayList<Line> result) {
			super.onPostExecute(result);
			mLoadingDialog.dismissAllowingStateLoss();
			// A null or empty result keeps the rows already shown and only raises the no-result
			// toast.
			if (result != null && result.size() > 0) {
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.toast(R.string.no_result);
			}
		}
	}
}
