/*
 * Place picker for the transfer search. Its MKSearch is initialised with the BMapManager held by
 * BusApplication, and MySearchListener gets the results. Each non-empty edit of the input starts a
 * place search in a fixed city. The results replace the contents of PromptAdapter. Tapping a row
 * ends the activity with RESULT_OK and the place's name and E6 coordinates as extras. onDestroy
 * destroys the MKSearch.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.valretia.bus.adapter.PromptAdapter;

/**
 * Picks a place for the transfer search. Typing searches places in the city; a tap returns the
 * place's name as "input" and its point as "lat" and "lng" (E6).
 */
public class PromptActivity extends TitleActivity {

	private MKSearch mMKSearch;
	private PromptAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt);
		initTop(R.string.title_prompt);

		mMKSearch = new MKSearch();
		// Needs BusApplication.onCreate to have already created mBMapManager, or the search starts
		// without a manager.
		mMKSearch.init(BusApplication.getApp().mBMapManager, new MySearchListener());

		mAdapter = new PromptAdapter(this);
		ListView prompts = (ListView) findViewById(R.id.listView_prompts);
		prompts.setAdapter(mAdapter);
		prompts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MKPoiInfo poi = mAdapter.getItem(position);
				Intent data = new Intent();
				data.putExtra("input", poi.name);
				// getLatitudeE6 and getLongitudeE6 give ints that are degrees times one million,
				// so 39.1 degrees comes back as 39100000.
				data.putExtra("lat", poi.pt.getLatitudeE6());
				data.putExtra("lng", poi.pt.getLongitudeE6());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		EditText input = (EditText) findViewById(R.id.input_prompt);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field starts no search and leaves the last results on screen. Every
				// other change fires a new search, so typing three characters sends three
				// requests, each of which replaces the list when it arrives.
				if (!TextUtils.isEmpty(s)) {
					mMKSearch.poiSearchInCity("天津", s.toString());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the search before the activity goes, so no more results reach the listener
		// after this.
		mMKSearch.destory();
		super.onDestroy();
	}

	/**
	 * Of all the MKSearchListener callbacks, only onGetPoiResult does anything, because this
	 * screen only runs place searches.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			// The list is cleared first, so an error code or a null result leaves it empty rather
			// than showing the previous query's places.
			mAdapter.clear();
			if (iError == 0 && result != null) {
				mAdapter.addAll(result.getAllPoi());
			}
			// Called on every result, including errors, so the cleared list is always redrawn.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}
	}
}
