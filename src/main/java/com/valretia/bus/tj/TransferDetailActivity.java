/*
 * Shows bus transfer plans between the two points of a Transfer received under the intent key
 * "transfer", searched in 天津 through MKSearch, and lets the user move from the plan list to one
 * plan's steps and then to that plan drawn on the map. onCreate wires the views, starts location
 * updates and runs the first search with policy 3. MySearchListener.onGetTransitRouteResult fills
 * the plan adapter, and an item click calls initLayoutPlan, which builds the step list through
 * addRoute and addLine and arms the map button. The back button and the back key walk these three
 * panes in reverse. The favorite button toggles the transfer's FAVORITE entry in MyTransferUtil,
 * which is opened in onCreate and closed in onDestroy.
 */
package com.valretia.bus.tj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valretia.bus.adapter.PlanAdapter;
import com.valretia.bus.bean.Transfer;
import com.valretia.bus.db.MyTransferUtil;
import com.valretia.bus.utils.ToastUtil;

public class TransferDetailActivity extends TitleActivity implements
		View.OnClickListener {

	private static final String TAG = "TransferDetailActivity";

	// 搜索相关
	private MKSearch mMKSearch = null;
	/**
	 * Shown before every transit search and dismissed only in onGetTransitRouteResult, so it stays
	 * up until a result or an error code arrives.
	 */
	private LoadingDialog mLoadingDialog;

	/** mapView 地图控件 */
	private MapView mMapView = null;

	/**
	 * Pane with the steps of one chosen plan; it is the middle level of the three panes that the
	 * back handling walks.
	 */
	private LinearLayout mLayoutPlan;
	/**
	 * Right title-bar button; its click listener is set only in initLayoutPlan, so it opens the
	 * map for the most recently chosen plan.
	 */
	private ImageButton mBtnMap;
	private ListView mPlans;
	private LinearLayout mLayoutPlanDetail;
	/**
	 * Pane with the plan list; it is shown or hidden together with mLayoutPolicy.
	 */
	private RelativeLayout mLayoutPlans;
	private View mLayoutPolicy;
	private Button mBtnTime;
	private Button mBtnTransfer;
	private Button mBtnWalk;
	private Button mBtnFavorite;

	private PlanAdapter mAdapter;

	private GeoPoint mStartPt;
	private GeoPoint mEndPt;

	private Transfer mTransfer;

	private MyTransferUtil mDBUtil;

	/**
	 * One LocationData instance shared with myLocationOverlay; MyLocationListener overwrites its
	 * fields in place and hands it back to the overlay.
	 */
	private LocationData locData = null;
	public MyLocationListener myListener = new MyLocationListener();
	private LocationClient mLocClient;

	/**
	 * Scale from dp to pixels for the rows built in code; for example, 10 dp of padding at density
	 * 1.5 becomes (int) 15.0 = 15 px.
	 */
	private float mDensity;

	/**
	 * Search origin reused by every policy search; its name is also the first row of the step
	 * list.
	 */
	private MKPlanNode mStartNode;

	private MKPlanNode mEndNode;

	// 我的位置图层
	private MyLocationOverlay myLocationOverlay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transfer_map);

		initTop(R.string.title_transfer_search);
		// The left title-bar button is reused as a back arrow.
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_menu);
		btnBack.setImageResource(R.drawable.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press steps back one level: map to plan detail, plan detail to the plan
				// list, and the list finishes the activity, as the back key does in onKeyDown.
				if (mMapView.getVisibility() == View.VISIBLE) {
					mBtnMap.setVisibility(View.VISIBLE);
					mLayoutPlan.setVisibility(View.VISIBLE);
					mLayoutPlans.setVisibility(View.GONE);
					mLayoutPolicy.setVisibility(View.GONE);

					mMapView.setVisibility(View.GONE);
				} else if (mLayoutPlan.getVisibility() == View.VISIBLE) {
					mBtnMap.setVisibility(View.GONE);
					mLayoutPlan.setVisibility(View.GONE);
					mLayoutPlans.setVisibility(View.VISIBLE);
					mLayoutPolicy.setVisibility(View.VISIBLE);

					mMapView.setVisibility(View.GONE);
				} else {
					TransferDetailActivity.this.finish();
				}
			}
		});

		mBtnMap = (ImageButton) findViewById(R.id.btn_right);
		mBtnMap.setImageResource(R.drawable.btn_map);

		mDensity = getResources().getDisplayMetrics().density;

		mLoadingDialog = LoadingDialog.newInstance();

		// The database must be opened here, before findTransfer at the end of onCreate, and stays
		// open until onDestroy closes it.
		mDBUtil = new MyTransferUtil(this);
		mDBUtil.open();

		mLayoutPolicy = findViewById(R.id.layout_policy);
		mBtnTime = (Button) findViewById(R.id.btn_time_first);
		mBtnTime.setOnClickListener(this);
		mBtnTransfer = (Button) findViewById(R.id.btn_transfer_first);
		mBtnTransfer.setOnClickListener(this);
		mBtnWalk = (Button) findViewById(R.id.btn_walk_first);
		mBtnWalk.setOnClickListener(this);
		mLayoutPlan = (LinearLayout) findViewById(R.id.layout_plan);
		mLayoutPlanDetail = (LinearLayout) findViewById(R.id.layout_plan_detail);
		mLayoutPlans = (RelativeLayout) findViewById(R.id.layout_plans);

		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(15);

		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a scan span of 1000 ms, the client keeps delivering fixes to MyLocationListener
		// about once a second while it runs.
		option.setScanSpan(1000);
		// GPS优先
		option.setPriority(LocationClientOption.GpsFirst);
		mLocClient.setLocOption(option);
		// The client is started here so that the requestLocation call after the first search has a
		// running client.
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);

		// 启用指南针
		myLocationOverlay.enableCompass();

		// MKSearch初始化
		mMKSearch = new MKSearch();
		// Search results arrive asynchronously in MySearchListener, through the application-wide
		// BMapManager.
		mMKSearch.init(BusApplication.getApp().mBMapManager,
				new MySearchListener());

		mPlans = (ListView) findViewById(R.id.listView_plans);
		mAdapter = new PlanAdapter(this);
		mPlans.setAdapter(mAdapter);
		mPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The plan comes from the adapter that onGetTransitRouteResult filled; hiding the
				// list and the policy row before initLayoutPlan leaves only the detail pane
				// showing.
				final MKTransitRoutePlan plan = mAdapter.getItem(position);
				mLayoutPlans.setVisibility(View.GONE);
				mLayoutPolicy.setVisibility(View.GONE);
				initLayoutPlan(plan);
			}
		});

		// A Serializable Transfer is expected under "transfer", as TransferFavoriteFragment sends
		// it; its coordinates and names seed both plan nodes.
		mTransfer = (Transfer) getIntent().getSerializableExtra("transfer");
		mStartPt = new GeoPoint(mTransfer.getStartLat(), mTransfer
				.getStartLng());
		mEndPt = new GeoPoint(mTransfer.getEndLat(), mTransfer.getEndLng());

		mStartNode = new MKPlanNode();
		mStartNode.name = mTransfer.getStart();
		// 给定一个经纬度查询事例
		mStartNode.pt = mStartPt;

		mEndNode = new MKPlanNode();
		mEndNode.pt = mEndPt;
		mEndNode.name = mTransfer.getEnd();

		// 时间优先
		mMKSearch.setTransitPolicy(3);
		// The first search uses the same policy as the time-first button, with the city fixed to
		// 天津.
		mMKSearch.transitSearch("天津", mStartNode, mEndNode);

        mLoadingDialog.show(getSupportFragmentManager(), TAG);
        mLocClient.requestLocation();
		
		mBtnFavorite = (Button) findViewById(R.id.btn_favorite);
		// A positive count from findTransfer means the transfer is already a favorite, so the
		// button starts in its yellow state.
		if (mDBUtil.findTransfer(mTransfer, MyTransferUtil.FAVORITE) > 0) {
			mBtnFavorite.setBackgroundResource(R.drawable.btn_favorite_yellow);
		}
		mBtnFavorite.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// The map is paused and resumed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases, in order, the database helper, the location client, the map and the search
		// object, each of which was created in onCreate.
		mDBUtil.close();
		if (mLocClient != null)
			mLocClient.stop();

		// 退出时销毁定位
		mMapView.destroy();

		// 释放MKSearch
		mMKSearch.destory();

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's own state travels in the same bundle as the activity's state.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for a back press that only changes panes consumes the event, so the
		// activity stays open; only at the plan-list level does it finish and pass the key to
		// super.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMapView.getVisibility() == View.VISIBLE) {
				mBtnMap.setVisibility(View.VISIBLE);
				mLayoutPlan.setVisibility(View.VISIBLE);
				mLayoutPlans.setVisibility(View.GONE);
				mLayoutPolicy.setVisibility(View.GONE);

				mMapView.setVisibility(View.GONE);
			} else if (mLayoutPlan.getVisibility() == View.VISIBLE) {
				mBtnMap.setVisibility(View.GONE);
				mLayoutPlan.setVisibility(View.GONE);
				mLayoutPlans.setVisibility(View.VISIBLE);
				mLayoutPolicy.setVisibility(View.VISIBLE);

				mMapView.setVisibility(View.GONE);
			} else {
				this.finish();
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// All three policy buttons are reset before the switch; a favorite click leaves them as
		// they are.
		if (v.getId() != R.id.btn_favorite) {
			// Clears the highlight from all three policy buttons so that only the tapped one is
			// highlighted afterwards.
			mBtnTime.setBackgroundDrawable(null);
			mBtnTransfer.setBackgroundDrawable(null);
			mBtnWalk.setBackgroundDrawable(null);
			mBtnTime.setTextColor(Color.BLACK);
			mBtnTransfer.setTextColor(Color.BLACK);
			mBtnWalk.setTextColor(Color.BLACK);
		}
		switch (v.getId()) {
		case R.id.btn_time_first:
            // Each policy case shows the dialog, highlights its own button and repeats the search
            // with the policy number named in its comment; the new result replaces the list in
            // onGetTransitRouteResult.
            mLoadingDialog.show(getSupportFragmentManager(), TAG);
			mBtnTime.setBackgroundResource(R.drawable.btn_policy);
			mBtnTime.setTextColor(getResources().getColor(R.color.green));
			// 时间优先
			mMKSearch.setTransitPolicy(3);
			mMKSearch.transitSearch("天津", mStartNode, mEndNode);
			break;
		case R.id.btn_transfer_first:
            mLoadingDialog.show(getSupportFragmentManager(), TAG);
			mBtnTransfer.setBackgroundResource(R.drawable.btn_policy);
			mBtnTransfer.setTextColor(getResources().getColor(R.color.green));
			// 少换乘
			mMKSearch.setTransitPolicy(4);
			mMKSearch.transitSearch("天津", mStartNode, mEndNode);
			break;
		case R.id.btn_walk_first:
            mLoadingDialog.show(getSupportFragmentManager(), TAG);
			mBtnWalk.setBackgroundResource(R.drawable.btn_policy);
			mBtnWalk.setTextColor(getResources().getColor(R.color.green));
			// 少步行
			mMKSearch.setTransitPolicy(5);
			mMKSearch.transitSearch("天津", mStartNode, mEndNode);
			break;
		case R.id.btn_favorite:
			// Toggles the favorite: an existing entry is removed and the button turns plain,
			// otherwise the entry is inserted and the button turns yellow.
			if (mDBUtil.findTransfer(mTransfer, MyTransferUtil.FAVORITE) > 0) {
				mDBUtil.removeTransfer(mTransfer, MyTransferUtil.FAVORITE);
				ToastUtil.toast(R.string.text_favorite_delete_ok);
				mBtnFavorite.setBackgroundResource(R.drawable.btn_favorite);
			} else {
				mDBUtil.insertTransfer(mTransfer, MyTransferUtil.FAVORITE);
				ToastUtil.toast(R.string.text_favorite_ok);
				mBtnFavorite
						.setBackgroundResource(R.drawable.btn_favorite_yellow);
			}
			break;
		default:
			break;
		}
	}

	private void initLayoutPlan(final MKTransitRoutePlan plan) {
		// The listener captures this plan; each call replaces it, so the map always draws the plan
		// whose detail is showing.
		mBtnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBtnMap.setVisibility(View.GONE);
				mLayoutPlans.setVisibility(View.GONE);
				mLayoutPlan.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);

				TransitOverlay transitOverlay = new TransitOverlay(
						TransferDetailActivity.this, mMapView);
				transitOverlay.setData(plan);
				// Clearing the overlays drops the previously drawn plan, and the location overlay
				// is then re-added on top of the new transit overlay.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(transitOverlay);
				mMapView.getOverlays().add(myLocationOverlay);
				mMapView.refresh();

				// The map centers on the start of the plan.
				mMapView.getController().animateTo(plan.getStart());
			}
		});
		mBtnMap.setVisibility(View.VISIBLE);
		mLayoutPlan.setVisibility(View.VISIBLE);
		// Rows from a previously shown plan are removed before this plan's rows are added.
		mLayoutPlanDetail.removeAllViews();

		TextView tv_title = (TextView) findViewById(R.id.plan_title);
		tv_title.setText(plan.getContent());

		TextView tvPlanTime = (TextView) findViewById(R.id.plan_time);
		tvPlanTime.setText(PlanAdapter.formatTime(plan.getTime()));

		TextView tvPlanDis = (TextView) findViewById(R.id.plan_distance);
		tvPlanDis.setText(PlanAdapter.formatDistance(plan.getDistance()));

		TextView tvPlanDisWalk = (TextView) findViewById(R.id.plan_walk_distance);
		// The walking total sums getDistance over every MKRoute of the plan; for example, routes
		// of 300 and 450 give 750, which is passed to formatDistance.
		int distance = 0;
		/*
		 * information for Walk-route
		 */
		for (int i = 0; i < plan.getNumRoute(); i++) {
			MKRoute route = plan.getRoute(i);
			distance += route.getDistance();
		}
		tvPlanDisWalk.setText("步行" + PlanAdapter.formatDistance(distance));

		TextView text = new TextView(this);
		text.setPadding((int) (10 * mDensity), (int) (10 * mDensity),
				(int) (10 * mDensity), (int) (10 * mDensity));
		text.setTextSize(17);
		Drawable icon = getResources().getDrawable(R.drawable.ic_start_big);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		text.setCompoundDrawables(icon, null, null, null);
		text.setCompoundDrawablePadding((int) (10 * mDensity));
		text.setText(mStartNode.name);
		mLayoutPlanDetail.addView(text);

		ImageView divider = new ImageView(this);
		divider.setImageResource(R.drawable.ic_divider);
		mLayoutPlanDetail.addView(divider);

		int lineNums = plan.getNumLines();
		addRoute(plan, -1);
		for (int i = 0; i < lineNums; i++) {
			addLine(plan, i);
			addRoute(plan, i);
		}

		text = new TextView(this);
		text.setPadding((int) (10 * mDensity), (int) (10 * mDensity),
				(int) (10 * mDensity), (int) (10 * mDensity));
		text.setTextSize(17);
		icon = getResources().getDrawable(R.drawable.ic_end_big);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		text.setCompoundDrawables(icon, null, null, null);
		text.setCompoundDrawablePadding((int) (10 * mDensity));
		text.setText(mEndNode.name);
		mLayoutPlanDetail.addView(text);
	}

	private void addRoute(MKTransitRoutePlan plan, int index) {
		// Scans every route on each call and adds a walk row plus divider for each route whose
		// getIndex equals index; if none matches, nothing is added.
		for (int i = 0; i < plan.getNumRoute(); i++) {
			final MKRoute route = plan.getRoute(i);
			if (index == route.getIndex()) {
				TextView text = new TextView(this);
				text.setPadding((int) (10 * mDensity), (int) (10 * mDensity),
						(int) (10 * mDensity), (int) (10 * mDensity));
				text.setTextSize(17);
				Drawable icon = getResources().getDrawable(
						R.drawable.ic_walk_big);
				icon.setBounds(0, 0, icon.getIntrinsicWidth(),
						icon.getIntrinsicHeight());
				text.setCompoundDrawables(icon, null, null, null);
				text.setCompoundDrawablePadding((int) (10 * mDensity));
				text.setText(route.getTip());
				mLayoutPlanDetail.addView(text);

				ImageView divider = new ImageView(this);
				divider.setImageResource(R.drawable.ic_divider);
				mLayoutPlanDetail.addView(divider);
			}
		}
	}

	private void addLine(MKTransitRoutePlan plan, int index) {
		// Adds one bus row and a divider for line index; tapping the row opens LineSearchActivity
		// with the line's title under "line".
		final MKLine line = plan.getLine(index);
		TextView text = new TextView(this);
		text.setPadding((int) (10 * mDensity), (int) (10 * mDensity),
				(int) (10 * mDensity), (int) (10 * mDensity));
		text.setTextSize(17);
		Drawable icon = getResources().getDrawable(R.drawable.ic_bus_big);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight());
		text.setCompoundDrawables(icon, null, null, null);
		text.setCompoundDrawablePadding((int) (10 * mDensity));
		text.setText(line.getTip());
		// 只有类型 0 和 6 的线路可点击查看线路详情
		if (line.getType() == 0 || line.getType() == 6) {
			text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TransferDetailActivity.this,
							LineSearchActivity.class);
					intent.putExtra("line", line.getTitle());
					startActivity(intent);
				}
			});
		}
		mLayoutPlanDetail.addView(text);

		ImageView divider = new ImageView(this);
		divider.setImageResource(R.drawable.ic_divider);
		mLayoutPlanDetail.addView(divider);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored; otherwise the shared locData is updated, re-set on the
			// overlay, and the map is refreshed to draw it.
			if (location != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				locData.accuracy = location.getRadius();
				// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
				locData.direction = location.getDerect();
				// 更新定位数据
				myLocationOverlay.setData(locData);
				// 更新图层数据执行刷新后生效
				mMapView.refresh();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int flag, int iError) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
			// 起点在天津，公交
			mLoadingDialog.dismissAllowingStateLoss();
			// Dismissing first closes the dialog on both paths. Error codes 4 and 100 only show
			// no_result and leave the previous list in place, while any other code rebuilds the
			// list.
			if (iError == 4) {
				ToastUtil.toast(R.string.no_result);
			} else if (iError == 100) {
				ToastUtil.toast(R.string.no_result);
			} else {
				// Clearing first makes a policy switch replace the plans rather than append to
				// them.
				mAdapter.clear();
				int nSize = result.getNumPlan();
				for (int i = 0; i < nSize; i++) {
					mAdapter.addItem(result.getPlan(i));
				}
				mAdapter.notifyDataSetChanged();
				mLayoutPlans.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {

		}

	}
}
