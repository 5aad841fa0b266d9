/*
 * Lets the user look up a bus station by name. Typing into the autocomplete field starts a
 * background prompt lookup whose results fill the dropdown. Picking a suggestion, pressing search,
 * or tapping a history entry opens StationLineListActivity with the name in the "stationName"
 * extra. History comes from a database helper that is opened in onCreate, reloaded into the list
 * on each onResume and closed in onDestroy. The text watcher and the async task share isClick,
 * query and lastQuery to stop picks and text write-backs from starting extra lookups.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.valretia.bus.adapter.StationHistoryAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Station;
import com.valretia.bus.db.StationHistoryUtil;
import com.valretia.bus.utils.InputUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索站点
 * 
 */
public class StationSearchFragment extends BaseFragment {

	/**
	 * Holds the history names shown in the list; it is handed the database helper in onResume.
	 */
	private StationHistoryAdapter mAdapter;
	private ArrayAdapter<String> mPromptAdapter;
	private StationHistoryUtil mDBUtil;

	private static final String TAG = "StationSearchFragment";
	private AutoCompleteTextView mStationInput;
	/**
	 * query is the latest text sent for lookup; lastQuery is the last text written back into the
	 * field by onPostExecute.
	 */
	private String query, lastQuery;
	/**
	 * Set when a suggestion is picked, so the next non-empty afterTextChanged skips its lookup and
	 * clears it, and onPostExecute skips its write-back while it stays set.
	 */
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBUtil = new StationHistoryUtil(getActivity());
		// Opened once here and closed in onDestroy, so every click handler and onResume can use it
		// during the fragment's life.
		mDBUtil.open();
		mAdapter = new StationHistoryAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stationsearch,
				container, false);
		initTop(view, R.string.title_station_search);
		mStationInput = (AutoCompleteTextView) view
				.findViewById(R.id.input_station);
		// A threshold of 1 shows suggestions from the first typed character.
		mStationInput.setThreshold(1);

		// On API levels below 14 the dropdown is anchored to R.id.input_line and given a fixed
		// width of 250 dp in pixels; at density 2.0 that is 500 px.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mStationInput.setDropDownAnchor(R.id.input_line);
			mStationInput
					.setDropDownWidth((int) (250 * (getActivity()
							.getResources().getDisplayMetrics().density)));
		}

		mPromptAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line);
		mStationInput.setAdapter(mPromptAdapter);
		mStationInput.addTextChangedListener(mWatcher);

		mStationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before the empty check, so it is set even when no activity is opened.
				isClick = true;
				if (mStationInput.length() == 0) {
					ToastUtil.toast(R.string.hint_stationsearch);
					return;
				}

				// Only suggestion picks and history taps record the name; the search button opens
				// the list without inserting.
				mDBUtil.insert(mStationInput.getEditableText().toString());
				Intent intent = new Intent(getActivity(),
						StationLineListActivity.class);
				intent.putExtra("stationName", mStationInput.getEditableText().toString());
				startActivity(intent);
			}
		});

		Button btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (InputUtil.isEmpty(mStationInput)) {
					ToastUtil.toast(R.string.hint_stationsearch);
					return;
				}

				Intent intent = new Intent(getActivity(),
						StationLineListActivity.class);
				intent.putExtra("stationName", mStationInput.getEditableText().toString());
				startActivity(intent);

			}
		});

		ListView stations = (ListView) view.findViewById(R.id.listView_stations);
		stations.setAdapter(mAdapter);
		stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Tapping an entry inserts it again before opening its lines.
				mDBUtil.insert(mAdapter.getItem(position));

				Intent intent = new Intent(getActivity(),
						StationLineListActivity.class);
				intent.putExtra("stationName", mAdapter.getItem(position));
				startActivity(intent);
			}

		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		List<String> histories = mDBUtil.getHistories();
		mAdapter.setDbUtil(mDBUtil);
		// Cleared first so that repeated resumes do not stack duplicate entries.
		mAdapter.clear();
		if (histories.size() > 0) {
			mAdapter.addAll(histories);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		mDBUtil.close();
		super.onDestroy();
	}

	private class GetPrompts extends AsyncTask<String, Void, ArrayList<Station>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Station> doInBackground(String... params) {
			// params[0] is the query passed by the watcher.
			return Client.stationPrompt(params[0]);
		}

		@Override
		protected synchronized void onPostExecute(ArrayList<Station> prompts) {
			// A null result leaves the previous suggestions in place.
			if (prompts != null) {
				mPromptAdapter.clear();
				for (Station station : prompts) {
					mPromptAdapter.add(station.toString());
				}
				mPromptAdapter.notifyDataSetChanged();

				// setText fires the watcher again and starts another lookup; lastQuery holds the
				// last text written back, so the repeated result for the same query stops here
				// instead of looping.
				if (!isClick && !query.equals(lastQuery)) {
					mStationInput.setText(query);
					// Moves the cursor to the end of the restored text, e.g. to position 3 for
					// "abc".
					mStationInput.setSelection(query.length());
					lastQuery = query;
				}
			}
			super.onPostExecute(prompts);
		}
	}

	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text starts no lookup and leaves isClick as it is.
			if (s.length() != 0) {
				// text set by picking a suggestion doesn't trigger a new lookup
				if (isClick) {
					isClick = false;
					return;
				}
				// Kept in a field so onPostExecute can compare it with lastQuery and write it
				// back.
				query = s.toString();
				if (!TextUtils.isEmpty(query)) {
					new GetPrompts().execute(query);
				}
			}
		}
	};
}
