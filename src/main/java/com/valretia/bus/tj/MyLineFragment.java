/*
 * Lists the lines stored through MyLineUtil. The database is opened in onCreate and closed in
 * onDestroy. Each onStart runs GetMyLines, which reads getLines on a background thread and
 * replaces the adapter contents on the main thread. Tapping a row opens LineDetailActivity with
 * that line without passing it to insertLine.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valretia.bus.adapter.LineListAdapter;
import com.valretia.bus.bean.Line;
import com.valretia.bus.db.MyLineUtil;

import java.util.List;

public class MyLineFragment extends BaseFragment {
	private LineListAdapter mAdapter;
	private MyLineUtil mDBUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDBUtil = new MyLineUtil(getActivity());
		mDBUtil.open();

		mAdapter = new LineListAdapter(getActivity());
		// Unlike the search-result screens, this adapter keeps the database helper, as the
		// saved-line list in LineSearchFragment does.
		mAdapter.setDbUtil(mDBUtil);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myline, null);
		initTop(view, R.string.title_myline);
		ListView lines = (ListView) view.findViewById(R.id.listView_lines);
		lines.setAdapter(mAdapter);
		lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						LineDetailActivity.class);
				intent.putExtra("line", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start picks up lines stored elsewhere while this fragment was in the
		// background.
		new GetMyLines().execute();
	}

	@Override
	public void onDestroy() {
		mDBUtil.close();
		super.onDestroy();
	}

	private class GetMyLines extends AsyncTask<Void, Void, List<Line>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Line> doInBackground(Void... params) {
			return mDBUtil.getLines();
		}

		@Override
		protected void onPostExecute(List<Line> result) {
			// The adapter is cleared first and notified even when nothing was read back.
			mAdapter.clear();
			if (result.size() > 0) {
				mAdapter.addAll(result);
			}
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}
