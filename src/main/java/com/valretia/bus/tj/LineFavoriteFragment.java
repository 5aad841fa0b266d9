/*
 * Lists the favourite lines read through MyLineUtil and opens LineDetailActivity for the one
 * tapped. The database helper is opened in onCreate, shared with the adapter and closed in
 * onDestroy. Each onStart reloads the list in the background with GetMyLines, which replaces the
 * adapter contents.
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

public class LineFavoriteFragment extends BaseFragment {
	private LineListAdapter mAdapter;
	private MyLineUtil mDBUtil;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBUtil = new MyLineUtil(getActivity());
		mDBUtil.open();
		mAdapter = new LineListAdapter(getActivity());
		// The adapter gets the same helper that was opened above, so onDestroy closes it for both.
		mAdapter.setDbUtil(mDBUtil);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_linefavorite, container,
				false);
		ListView lineListView = (ListView) view.findViewById(R.id.listView_lines);
		lineListView.setAdapter(mAdapter);
		lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent=new Intent(getActivity(),LineDetailActivity.class);
				// LineDetailActivity reads this back with getSerializableExtra("line").
				intent.putExtra("line", mAdapter.getItem(position));
                startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start shows changes made elsewhere when the user returns.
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
			// Read on a background thread from the helper opened in onCreate.
			return mDBUtil.getLines();
		}

		@Override
		protected void onPostExecute(List<Line> result) {
			// Clearing before the size check means an empty result shows an empty list instead of
			// stale rows.
			mAdapter.clear();
			if (result.size() > 0) {
				mAdapter.addAll(result);
			}
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}
