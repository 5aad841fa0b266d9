/*
 * Lets the user look up bus stations by name. The list first shows stations stored in the local
 * database. Each edit of the input box starts a background prompt lookup, and its station names
 * fill the autocomplete dropdown. Picking a dropdown entry or pressing search sends the typed name
 * to StationListActivity. Tapping a listed station stores it and opens StationDetailActivity. The
 * database helper stays open from onCreate to onDestroy, and the watcher and prompt task share
 * query, lastQuery and isClick to hold back extra lookups.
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

import com.valretia.bus.adapter.StationListAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Station;
import com.valretia.bus.db.MyStationUtil;
import com.valretia.bus.utils.InputUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据站点名称搜索站点
 */
public class Copy_2_of_StationSearchFragment extends BaseFragment
{

	private static final String TAG = "StationSearchFragment";

	private StationListAdapter mAdapter;
	private AutoCompleteTextView mStationInput;

	private LoadingDialog mLoadingDialog;

	/**
	 * Dropdown source of the input box, refilled with the string form of each prompted station.
	 */
	private ArrayAdapter<String> mPromptAdapter;

	private MyStationUtil mDBUtil;

	/**
	 * Latest non-empty text seen by the watcher. A prompt task reads it when it finishes, so it
	 * compares the newest input, not the text that task was started with.
	 */
	private String query;

	/**
	 * Last text the prompt task wrote back into the box. The same text is never written twice in a
	 * row, which ends the loop of setText firing the watcher.
	 */
	private String lastQuery;

	/**
	 * While set, the watcher skips one prompt lookup and then clears it, and the prompt task does
	 * not write its query back.
	 */
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDBUtil = new MyStationUtil(getActivity());
		mDBUtil.open();

		mAdapter = new StationListAdapter(getActivity());
		mLoadingDialog = LoadingDialog.newInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.fragment_stationsearch,
				null);

		initTop(contentView, R.string.title_station_search);

		// 站点输入框
		mStationInput = (AutoCompleteTextView) contentView
				.findViewById(R.id.input_station);
		// A threshold of 1 lets the dropdown open from the first typed character.
		mStationInput.setThreshold(1);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mStationInput.setDropDownAnchor(R.id.input_line);
			// 250 dp converted to pixels, e.g. 500 px at density 2.
			mStationInput.setDropDownWidth((int) (250 * getActivity()
					.getResources().getDisplayMetrics().density));
		}
		mPromptAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line);
		mStationInput.setAdapter(mPromptAdapter);
		mStationInput.addTextChangedListener(mWatcher);
		mStationInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				isClick = true;

				if (mStationInput.length() == 0) {
					ToastUtil.toast(R.string.hint_stationsearch);
					return;
				}

				Intent intent = new Intent(getActivity(),
						StationListActivity.class);
				intent.putExtra("stationName", mStationInput.getEditableText()
						.toString());

				startActivity(intent);
			}

		});

		Button btnSearch = (Button) contentView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (InputUtil.isEmpty(mStationInput)) {
					ToastUtil.toast(R.string.hint_stationsearch);
				} else {
					Intent intent = new Intent(getActivity(),
							StationListActivity.class);
					intent.putExtra("stationName", mStationInput
							.getEditableText().toString());

					startActivity(intent);
				}
			}
		});

		ListView listView = (ListView) contentView
				.findViewById(R.id.listView_stations);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Stores the tapped station through the same helper whose getStations supplies the
				// list shown for an empty input.
				mDBUtil.insertStation(mAdapter.getItem(position));

				Intent intent = new Intent(getActivity(),
						StationDetailActivity.class);
				intent.putExtra("station", mAdapter.getItem(position));
				startActivity(intent);
			}
		});

		// Starts with the database stations. If there are none the list stays cleared. The adapter
		// gets the helper here, while search results are shown with none.
		List<Station> cacheStations = mDBUtil.getStations();
		mAdapter.setDbUtil(mDBUtil);
		mAdapter.clear();
		if (cacheStations.size() > 0) {
			mAdapter.addAll(cacheStations);
			mAdapter.notifyDataSetChanged();
		}
		return contentView;
	}

	@Override
	public void onDestroy()
	{
		// Closes the helper opened in onCreate, so view callbacks must not reach it after this.
		mDBUtil.close();
		super.onDestroy();
	}

	/**
	 * 搜索
	 */
	private class GetData extends AsyncTask<Void, Void, ArrayList<Station>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mLoadingDialog.show(getFragmentManager(), TAG);
		}

		@Override
		protected ArrayList<Station> doInBackground(Void... params)
		{
			// Runs off the main thread but reads the input box, so the term is whatever the box
			// holds when the work starts.
			return Client.stationSearch(mStationInput.getEditableText()
					.toString());
		}

		@Override
		protected void onPostExecute(ArrayList<Station> result)
		{
			super.onPostExecute(result);

			mLoadingDialog.dismissAllowingStateLoss();
			// A non-empty result replaces the list and detaches the helper from the adapter. An
			// empty one keeps the list and only shows a toast.
			if (result.size() > 0) {
				mAdapter.setDbUtil(null);
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.toast(R.string.no_result);
			}
		}

	}

	private TextWatcher mWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// An emptied box brings back the database stations. If the database has none, the list
			// keeps what it showed before.
			if (s.length() == 0) {
				List<Station> cacheStations = mDBUtil.getStations();
				if (cacheStations.size() > 0) {
					mAdapter.setDbUtil(mDBUtil);
					mAdapter.clear();
					mAdapter.addAll(cacheStations);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (isClick) {
					isClick = false;
					return;
				}

				query = s.toString();
				if (!TextUtils.isEmpty(query)) {
					// Every change to non-empty text starts its own prompt task.
					new GetPrompts().execute(query);
				}
			}
		}

	};

	/**
	 * 自动搜索联想
	 */
	private class GetPrompts extends AsyncTask<String, Void, ArrayList<Station>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Station> doInBackground(String... params)
		{
			return Client.stationPrompt(params[0]);
		}

		@Override
		protected synchronized void onPostExecute(ArrayList<Station> result)
		{
			// A null result leaves the dropdown entries as they were.
			if (result != null) {
				mPromptAdapter.clear();
				for (Station s : result) {
					mPromptAdapter.add(s.toString());
				}
				mPromptAdapter.notifyDataSetChanged();

				if (!isClick) {
					// Writing the text back fires the watcher again, which starts a second lookup
					// for the same text, and lastQuery stops a third. E.g. typing "ab" with
					// lastQuery null writes "ab" and sets lastQuery to "ab". When the second task
					// ends, "ab" equals lastQuery, so nothing is written.
					if (!query.equals(lastQuery)) {
						mStationInput.setText(query);
						// Puts the cursor after the rewritten text so further typing appends.
						mStationInput.setSelection(query.length());
						lastQuery = query;
					}
				}
			}

			super.onPostExecute(result);
		}
	}

}
