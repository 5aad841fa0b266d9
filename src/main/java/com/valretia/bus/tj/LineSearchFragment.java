/*
 * Search tab that offers line-name prompts while the user types and lists saved lines below the
 * input. Text changes go through mWatcher: an empty box reloads saved lines from MyLineUtil, while
 * other text starts GetPrompts, whose result refills the dropdown and may write the query back
 * into the box. Picking a prompt or pressing search opens LineListActivity with the typed text as
 * "lineName"; tapping a listed line passes it to insertLine and opens LineDetailActivity. The
 * isClick flag, query and lastQuery are shared by the watcher, the prompt click and GetPrompts,
 * all of which run on the main thread.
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

import com.valretia.bus.adapter.LineListAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.db.MyLineUtil;
import com.valretia.bus.utils.InputUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LineSearchFragment extends BaseFragment {
	private static final String TAG = "LineSearchFragment";
	private AutoCompleteTextView mLineInput;
	private LineListAdapter mAdapter;
	private MyLineUtil mDBUtil;
	private LoadingDialog mLoadingDialog;
	private ArrayAdapter<String> mPromptAdapter;
	/**
	 * query is the latest typed query and lastQuery is the last query written back into the input.
	 */
	private String query;
	private String lastQuery;
	/**
	 * Set by a prompt click; the next non-empty text change clears it instead of fetching prompts,
	 * and while it is set GetPrompts does not rewrite the input.
	 */
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBUtil = new MyLineUtil(getActivity());
		// Kept open for the fragment's whole life and closed in onDestroy, because both the
		// watcher and onResume read saved lines through it.
		mDBUtil.open();
		mAdapter = new LineListAdapter(getActivity());
		mLoadingDialog = LoadingDialog.newInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_linesearch, container,
				false);
		initTop(view, R.string.title_line_search);

		mLineInput = (AutoCompleteTextView) view.findViewById(R.id.input_line);
		// A threshold of 1 lets the dropdown appear after the first typed character.
		mLineInput.setThreshold(1);

		// set drop down width =250dp
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mLineInput.setDropDownAnchor(R.id.input_line);
			// Only before Ice Cream Sandwich, the dropdown is anchored to the input and sized to
			// 250dp converted to pixels; at a density of 2.0 that is 500 pixels.
			mLineInput
					.setDropDownWidth((int) (250 * getActivity().getResources()
							.getDisplayMetrics().density));
		}
		mPromptAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line);
		mLineInput.setAdapter(mPromptAdapter);
		// add auto complete
		mLineInput.addTextChangedListener(mWatcher);
		mLineInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isClick = true;
				// Same empty-text check as the search button, so an empty box shows the hint
				// instead of opening a search for nothing.
				if (mLineInput.length() == 0) {
					ToastUtil.toast(R.string.hint_linesearch);
				} else {
					Intent intent = new Intent(getActivity(),
							LineListActivity.class);
					intent.putExtra("lineName", mLineInput.getEditableText()
							.toString());
					startActivity(intent);
				}
			}
		});

		Button btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check if user input is empty
				if (InputUtil.isEmpty(mLineInput)) {
					ToastUtil.toast(R.string.hint_linesearch);
				} else {
					Intent intent = new Intent(getActivity(),
							LineListActivity.class);
					intent.putExtra("lineName", mLineInput.getEditableText()
							.toString());
					startActivity(intent);
				}
			}
		});

		ListView lines = (ListView) view.findViewById(R.id.listView_lines);
		lines.setAdapter(mAdapter);
		lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped line goes through insertLine before LineDetailActivity opens, the
				// same path the result screens use.
				mDBUtil.insertLine(mAdapter.getItem(position));
				Intent intent = new Intent(getActivity(),
						LineDetailActivity.class);
				intent.putExtra("line", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		return view;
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
			if (s.length() == 0) {
				// cache view, get cache
				List<Line> lines = mDBUtil.getLines();
				// With no saved lines the adapter is left as it is rather than cleared.
				if (lines.size() > 0) {
					mAdapter.setDbUtil(mDBUtil);
					mAdapter.clear();
					mAdapter.addAll(lines);
					mAdapter.notifyDataSetChanged();
				}
			} else if (isClick) { //don't get prompts when click auto complete item
				isClick = false;
			} else {
				// GetPrompts.onPostExecute reads query again, so the rewrite always uses the newest
				// query even when older requests finish later.
				query = s.toString();
				if (!TextUtils.isEmpty(query)) {
					new GetPrompts().execute(query);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so lines stored from the result screens show up
		// without reopening the tab.
		List<Line> cacheLines = mDBUtil.getLines();
		mAdapter.setDbUtil(mDBUtil);
		mAdapter.clear();
		if (cacheLines.size() > 0) {
			mAdapter.addAll(cacheLines);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		mDBUtil.close();
		super.onDestroy();
	}

	// Async task to get remote data
	private class GetData extends AsyncTask<Void, Void, ArrayList<Line>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show(getFragmentManager(), TAG);
		}

		@Override
		protected ArrayList<Line> doInBackground(Void... params) {
			return Client.lineSearch(mLineInput.getEditableText().toString());
		}

		@Override
		protected void onPostExecute(ArrayList<Line> result) {
			super.onPostExecute(result);
			mLoadingDialog.dismissAllowingStateLoss();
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

	// Async task to get line prompts for the input text
	private class GetPrompts extends AsyncTask<String, Void, ArrayList<Line>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Line> doInBackground(String... params) {
			return Client.linePrompt(params[0]);
		}

		@Override
		protected synchronized void onPostExecute(ArrayList<Line> result) {
			// A null result leaves both the dropdown and the input untouched.
			if (result != null) {
				mPromptAdapter.clear();
				for (Line line : result) {
					mPromptAdapter.add(line.toString());
				}
				mPromptAdapter.notifyDataSetChanged();
				// reset the input text only when the query changed
				if (!isClick && !query.equals(lastQuery)) {
					mLineInput.setText(query);
					mLineInput.setSelection(query.length());
					lastQuery = query;
				}
			}
			super.onPostExecute(result);
		}

	}
}
