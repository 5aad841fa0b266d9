/*
 * Lets the user pick a start and an end place for a transfer search, and lists past searches.
 * Touching either input opens PromptActivity. Its result fills the text and, when it carries
 * nonzero coordinates, sets startPt or endPt. A location client also fills startPt from the
 * current fix until a start is picked. The search button saves a Transfer to history when both
 * points are known and opens TransferDetailActivity, and tapping a history row does the same.
 * mDBUtil is opened in onCreate, closed in onDestroy and reread into the list on each onResume.
 */
package com.valretia.bus.tj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valretia.bus.adapter.TransferListAdapter;
import com.valretia.bus.bean.Transfer;
import com.valretia.bus.db.MyTransferUtil;
import com.valretia.bus.utils.ToastUtil;

import java.util.List;

public class TransferSearchFragment extends BaseFragment {

	private EditText mStartInput;
	private EditText mEndInput;
	private ListView mTransfers;

	private MyTransferUtil mDBUtil;

	private TransferListAdapter mAdapter;

	private static final int REQUEST_CODE_START = 0;
	private static final int REQUEST_CODE_END = 1;
	
	/**
	 * Integer microdegree points set by onActivityResult or the location listener; each stays null
	 * until a nonzero result or fix arrives.
	 */
	private GeoPoint startPt;
	private GeoPoint endPt;

	// 定位相关
	private LocationClient mLocClient;
	private LocationData locData = null;
	public MyLocationListener myListener = new MyLocationListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here and handed to the adapter as well, so it stays open for the fragment's whole
		// life until onDestroy.
		mDBUtil = new MyTransferUtil(getActivity());
		mDBUtil.open();
		mAdapter = new TransferListAdapter(getActivity());
		mAdapter.setDbUtil(mDBUtil);
		
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms; each fix reaches MyLocationListener until the client is
		// stopped.
		option.setScanSpan(1000);
		option.setPriority(LocationClientOption.GpsFirst);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transfer, container,
				false);
		initTop(view, R.string.title_transfer_search);
		mStartInput = (EditText) view.findViewById(R.id.input_start);
		mEndInput = (EditText) view.findViewById(R.id.input_end);
		mStartInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens the picker, and returning true consumes every touch, so
				// this field is filled only from the picker's result.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(getActivity(),
							PromptActivity.class);
					startActivityForResult(intent, REQUEST_CODE_START);
				}
				return true;
			}
		});

		mEndInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(getActivity(),
							PromptActivity.class);
					startActivityForResult(intent, REQUEST_CODE_END);
				}
				return true;
			}
		});

		Button btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mStartInput.length() == 0) {
					ToastUtil.toast(R.string.hint_start);
				} else if (mEndInput.length() == 0) {
					ToastUtil.toast(R.string.hint_end);
				} else {
					String start = mStartInput.getEditableText().toString();
					String end = mEndInput.getEditableText().toString();
					Intent intent = new Intent(getActivity(),
							TransferDetailActivity.class);
					// Without both points, nothing is saved to history and the detail screen opens
					// with no "transfer" extra.
					if (startPt != null && endPt != null) {
						Transfer transfer = new Transfer(start, end,
										startPt.getLatitudeE6(),
										startPt.getLongitudeE6(),
										endPt.getLatitudeE6(),
										endPt.getLongitudeE6());
						mDBUtil.insertTransfer(transfer,MyTransferUtil.HISTORY);
						intent.putExtra("transfer", transfer);
					}
					startActivity(intent);
				}
			}
		});
		mTransfers = (ListView) view.findViewById(R.id.listView_transfers);
		mTransfers.setAdapter(mAdapter);
		mTransfers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped row is inserted into HISTORY again before it is passed to the detail
				// screen as the "transfer" extra.
				Transfer transfer = mAdapter.getItem(position);
				mDBUtil.insertTransfer(transfer,MyTransferUtil.HISTORY);
				Intent intent = new Intent(getActivity(),
						TransferDetailActivity.class);
				intent.putExtra("transfer", transfer);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//更新列表
		List<Transfer> cacheTransfers = mDBUtil
				.getTransfers(MyTransferUtil.HISTORY);
		// Clearing first stops rows from doubling on each resume, since every resume adds the
		// whole history again.
		mAdapter.clear();
		if (cacheTransfers.size() > 0) {
			mAdapter.addAll(cacheTransfers);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_START && resultCode == Activity.RESULT_OK) {
			String input = data.getStringExtra("input");
			mStartInput.setText(input);
			// A zero or missing coordinate keeps the previous startPt. For example, lat 39000000
			// with lng 0 leaves the old point while the text still changes.
			int lat = data.getIntExtra("lat", 0);
			int lng = data.getIntExtra("lng", 0);
			if(lat != 0 && lng != 0){
				startPt = new GeoPoint(lat,lng);
			}
			// Stopping the client once a start is picked keeps later fixes from replacing the
			// chosen startPt and start text.
			if (mLocClient != null){
				mLocClient.stop();
			}
		}else if(requestCode == REQUEST_CODE_END && resultCode == Activity.RESULT_OK){
			String input = data.getStringExtra("input");
			mEndInput.setText(input);
			int lat = data.getIntExtra("lat", 0);
			int lng = data.getIntExtra("lng", 0);
			if(lat != 0 && lng != 0){
				endPt = new GeoPoint(lat,lng);
			}
		}
	}

	@Override
	public void onDestroy() {
		mDBUtil.close();
		if (mLocClient != null){
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			if (locData.latitude != 0 && locData.longitude != 0) {
				// Degrees are scaled to integer microdegrees and the cast truncates: 39.1234567
				// becomes 39123456.
				startPt = new GeoPoint((int) (locData.latitude * 1e6),(int) ( locData.longitude * 1e6));
			}
			// The text is set on every non-null fix, even one with zero coordinates that leaves
			// startPt unchanged.
			mStartInput.setText("我的位置");
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
}
