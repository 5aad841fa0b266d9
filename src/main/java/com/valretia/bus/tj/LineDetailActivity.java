/*
 * Shows the stations of one bus line, received as the "line" extra, and keeps them current by
 * fetching the line detail in the background. Each GetData run swaps the refresh icon for a
 * spinner and cancels any queued timed refresh. When the fetch completes it refills the adapter,
 * rewrites the direction header from the first and last station, binds the map button to the
 * fetched line, and queues the next run 15 s later unless the screen is paused. Fetches start from
 * onResume, onNewIntent, the switch and refresh buttons, and the timer, which all share the static
 * handler and mRefresh. Tapping a station stores it in BusApplication.mClickStation and opens
 * StationDetailActivity.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valretia.bus.adapter.LineDetailAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.LogUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.ArrayList;

public class LineDetailActivity extends TitleActivity {
	private static final String TAG = "LineDetailActivity";
	private Line mLine;
	private ListView mStations;
	private LineDetailAdapter mAdapter;

	private TextView mDirection;
	private View mBtnRefresh;
	private ProgressBar mPb;
	private ImageView mIcRefresh;
	/**
	 * True until the first GetData finishes. Only loads started before then show the blocking
	 * LoadingDialog.
	 */
	private boolean isFirst;
	/**
	 * True from onPause to onResume. A fetch that ends in between does not re-arm the timer.
	 */
	private boolean isPaused;
	private ImageButton mBtnMap;
	private ImageButton mBtnSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_detail);
		// The title, the header and every GetData request are built from this Line, so the extra
		// must be present.
		mLine = (Line) getIntent().getSerializableExtra("line");
		initTop(mLine.getName());

		initHeadView();

		mBtnSwitch = (ImageButton) findViewById(R.id.btn_switch);
		mBtnSwitch.setVisibility(View.VISIBLE);
		mBtnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direction is flipped on the shared mLine object before refetching, so the
				// list, the header and the map button follow the new direction once GetData
				// completes.
				mLine.switchDirection();
				new GetData().execute();
			}
		});
		
		mBtnMap = (ImageButton) findViewById(R.id.btn_right);
		mBtnMap.setVisibility(View.VISIBLE);
		mBtnMap.setImageResource(R.drawable.btn_map);
		
		mStations = (ListView) findViewById(R.id.listview_linedetail);
		mAdapter = new LineDetailAdapter(this, mLine);
		mStations.setAdapter(mAdapter);
		mStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked station is both kept application-wide and passed as the "station"
				// extra; onDestroy resets the shared field to null.
				BusApplication.mClickStation = mAdapter.getItem(position);
				Intent intent = new Intent(LineDetailActivity.this, StationDetailActivity.class);
				intent.putExtra("lineNo", mLine.getNo());
				intent.putExtra("station", BusApplication.mClickStation);
				startActivity(intent);
				mAdapter.notifyDataSetChanged();
			}
		});

		mBtnRefresh = findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetData().execute();
			}
		});

		mPb = (ProgressBar) findViewById(R.id.pb_refresh);
		// The spinner starts hidden; GetData shows it in place of the refresh icon while a fetch
		// runs.
		mPb.setVisibility(View.GONE);
		mIcRefresh = (ImageView) findViewById(R.id.ic_refresh);
		// Because isFirst is set here, the fetch started by the first onResume is the one that
		// shows the blocking dialog.
		isFirst = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// Besides reloading the rows, this fetch restarts the 15 s cycle, because its
		// onPostExecute queues mRefresh again.
		mAdapter.notifyDataSetChanged();
		new GetData().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new Line replaces mLine for all later fetches and for the map button bound after the
		// next successful load.
		mLine = (Line) intent.getSerializableExtra("line");
		initTop(mLine.getName());
		new GetData().execute();
	}

	private void initHeadView() {
		mDirection = (TextView) findViewById(R.id.line_direction);
		TextView time = (TextView) findViewById(R.id.line_time);
		TextView ticket = (TextView) findViewById(R.id.line_ticket);
		// Example: start "A" and end "C" give "A—>—>C". switchStartEnd later overwrites this with
		// the names from the fetched station list.
		mDirection.setText(mLine.getStartStation() + "—>—>" + mLine.getEndStation());
		time.setText("运营时间：" + mLine.getTime());
		ticket.setText("票价：" + mLine.getTicket() + "元");
	}
	
	/**
	 * Callers pass only a non-empty list. The first and last names are used, e.g. stations A, B, C
	 * give "A—>—>C".
	 */
	private void switchStartEnd(ArrayList<Station> stations) {
		
		mDirection.setText(stations.get(0).getName() + "—>—>"
				+ stations.get(stations.size()-1).getName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private class GetData extends AsyncTask<Void, Void, Line> {
		private LoadingDialog mLoadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirst) {
				mLoadingDialog = LoadingDialog.newInstance();
				mLoadingDialog.show(getSupportFragmentManager(),
						LineDetailActivity.class.getSimpleName());
			}
			mIcRefresh.setVisibility(View.GONE);
			mPb.setVisibility(View.VISIBLE);
			// Cancelling the queued refresh keeps at most one timed fetch pending when a manual or
			// resume fetch starts; onPostExecute queues the next one.
			mHandler.removeCallbacks(mRefresh);
		}

		@Override
		protected Line doInBackground(Void... params) {
			// Runs off the main thread and reads mLine as it stands when the task runs.
			return Client.getLineDetail(mLine);
		}

		@Override
		protected void onPostExecute(final Line line) {
			super.onPostExecute(line);
			// Each fetch that showed a dialog closes its own, also when a resume started a second
			// one before the first load ended.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissAllowingStateLoss();
			}
			mIcRefresh.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
			// A missing or empty station list keeps the old rows and only shows the no_result
			// toast; the timer is still re-armed below.
			if (line.getStationInfo() != null
					&& line.getStationInfo().size() > 0) {
				// The refresh button is revealed only while it is still hidden, sliding in from
				// 100 px to the right over one second.
				if (mBtnRefresh.getVisibility() == View.GONE) {
					mBtnRefresh.setVisibility(View.VISIBLE);
					Animation animation = new TranslateAnimation(100, 0, 0, 0);
					animation.setDuration(1000);
					mBtnRefresh.startAnimation(animation);
				}
				// The old rows are dropped so the list shows exactly the fetched stations.
				mAdapter.clear();
				mAdapter.addAll(line.getStationInfo());
				mAdapter.notifyDataSetChanged();
				switchStartEnd(line.getStationInfo());

				// Rebound after each successful load so the map opens with the latest fetched
				// Line, which the listener captures.
				mBtnMap.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LineDetailActivity.this, LineDetailMapActivity.class);
						intent.putExtra("line", line);
						startActivity(intent);
					}
				});
			} else {
				ToastUtil.toast(R.string.no_result);
			}
			// Cleared even when the result was empty, so no later fetch shows the dialog.
			isFirst = false;
			// The next refresh is scheduled 15 s after this one completes, so slow responses
			// stretch the interval. Not while paused: onResume fetches again.
			if (!isPaused) {
				mHandler.postDelayed(mRefresh, 15 * 1000);
			}
		}
	}

	/**
	 * Static, so every instance shares this queue. Pending mRefresh posts are removed in onPause
	 * and at the start of each GetData.
	 */
	private static Handler mHandler = new Handler();
	public Runnable mRefresh = new Runnable() {
		public void run() {
			new GetData().execute();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e("onPause");
		isPaused = true;
		// Removing the callback stops only a queued refresh. A fetch already running still
		// finishes, but isPaused keeps it from re-arming the timer.
		mHandler.removeCallbacks(mRefresh);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusApplication.mClickStation = null;
	}
}
