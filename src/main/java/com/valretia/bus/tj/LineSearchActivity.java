/*
 * Runs the same search-and-list screen as LineListActivity, but takes the search text from the
 * "line" extra and hands the result rows to the adapter with no database helper. GetData shows the
 * loading dialog, calls Client.lineSearch on a background thread and swaps the adapter contents on
 * the main thread. A tapped row is passed to insertLine before LineDetailActivity opens with it.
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

public class LineSearchActivity extends TitleActivity {
	private static final String TAG = "LineSearchFragment";
	private String mLineName;
	private LineListAdapter mAdapter;
	private MyLineUtil mDBUtil;
	private LoadingDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linesearch);
		mLineName = getIntent().getStringExtra("line");
		initTop(mLineName);

		mDBUtil = new MyLineUtil(this);
		mDBUtil.open();

		mAdapter = new LineListAdapter(this);
		mLoadingDialog = LoadingDialog.newInstance();

		ListView lines = (ListView) findViewById(R.id.listView_lines);
		lines.setAdapter(mAdapter);
		lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mDBUtil.insertLine(mAdapter.getItem(position));
				Intent intent = new Intent(LineSearchActivity.this,
						LineDetailActivity.class);
				intent.putExtra("line", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		new GetData().execute();
	}

	@Override
	public void onDestroy() {
		// The database is closed before the superclass teardown, pairing the open in onCreate.
		mDBUtil.close();
		super.onDestroy();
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
			// Null or empty results leave the list as it was and show the no-result toast.
			if (result != null && result.size() > 0) {
				// Search results are shown with no database helper attached, unlike the saved
				// lines that LineSearchFragment and MyLineFragment show with one.
				mAdapter.setDbUtil(null);
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.toast(R.string.no_result);
			}
		}
	}
}
