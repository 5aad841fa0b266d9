/*
 * News tab: onCreate starts GetData, which fetches items with Client.getNews and fills the
 * adapter, and onCreateView binds that same adapter to the list. Because the adapter exists before
 * the task starts, the result can arrive either before or after the view is built. Tapping an item
 * opens NewsActivity with it under the "news" key.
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

import com.valretia.bus.adapter.NewsListAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.News;

import java.util.List;

public class NewsFragment extends BaseFragment {
	private static final String TAG = "NewsFragment";
	private NewsListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new NewsListAdapter(getActivity());
		// Started once per fragment creation rather than per view, so rebuilding the view of a
		// kept fragment does not fetch again.
		new GetData().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		initTop(view, R.string.title_news);

		ListView news = (ListView) view.findViewById(R.id.listView_news);
		news.setAdapter(mAdapter);
		news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				intent.putExtra("news", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Async task to get remote data
	private class GetData extends AsyncTask<Void, Void, List<News>> {
		/**
		 * Each task creates its own dialog in onPreExecute and dismisses that same instance when
		 * it finishes.
		 */
		private LoadingDialog mLoadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog = LoadingDialog.newInstance();
			mLoadingDialog.show(getFragmentManager(), TAG);
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			return Client.getNews();
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			mLoadingDialog.dismissAllowingStateLoss();
			// Null or empty news leaves the list unchanged and, unlike the line searches, shows no
			// toast.
			if (result != null && result.size() > 0) {
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
