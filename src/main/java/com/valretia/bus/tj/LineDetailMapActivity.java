/*
 * Draws one bus line on a Baidu map: numbered station markers, live bus markers, the route
 * polyline and the user's position. Station and bus positions come from mLine, first the Line
 * passed in "line", then each non-empty detail fetched by GetData. Route points come from
 * GetRouteInfo. initOverlay rebuilds every overlay from mLine and mPoints, so each result redraws
 * the whole map. A 15 s cycle armed in onResume keeps bus positions current: GetData re-queues
 * itself after each fetch, and onPause cancels it. Coordinates arrive as degrees and are scaled to
 * microdegrees, then converted from WGS-84 to Baidu points.
 */
package com.valretia.bus.tj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Bus;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.RoutePoint;
import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.BMapUtil;
import com.valretia.bus.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LineDetailMapActivity extends TitleActivity {

	/**
	 * Static, so this queue for mRefresh is shared across instances; posts are removed in onPause
	 * and when each GetData starts.
	 */
	private static Handler mHandler = new Handler();
	MapView mMapView = null;
	private LocationClient mLocClient;
	/**
	 * One object is reused for every fix: the location listener writes into it and hands it back
	 * to myLocationOverlay.
	 */
	private LocationData locData = null;
	public MyLocationListener myListener = new MyLocationListener();
	private MyLocationOverlay myLocationOverlay = null;
	private PopupOverlay pop = null;
	private Line mLine;
	/**
	 * Stays null until GetRouteInfo completes; initOverlay draws no route line while this is null
	 * or empty.
	 */
	private List<RoutePoint> mPoints;
	/**
	 * True from onPause to onResume. A fetch that ends in between changes nothing.
	 */
	private boolean isPaused;
	public Runnable mRefresh = new Runnable() {
		public void run() {
			new GetData().execute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_detail_map);
		mLine = (Line) getIntent().getSerializableExtra("line");
		initTop(mLine.getName());
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().enableClick(true);
		// Zoom is set first, then initOverlay(true) centres the map on the middle station.
		mMapView.getController().setZoom(14);
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, GPS first. Each fix redraws the map through
		// MyLocationListener.
		option.setScanSpan(1000);
		option.setPriority(LocationClientOption.GpsFirst);
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		// The location overlay must exist before initOverlay, which re-adds it to the overlay list
		// on every rebuild.
		myLocationOverlay.enableCompass();

		// Only this first drawing moves the camera; later rebuilds pass false so the user's pan
		// and zoom are kept.
		initOverlay(true);

		// 点击地图弹出气泡
		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
			}
		};
		// onTap in MyOverlay uses pop, so it is created before the route fetch and before any
		// redraw that can receive taps.
		pop = new PopupOverlay(mMapView, popListener);
		// Route points are fetched once per activity, for the number and direction of the Line
		// passed in.
		new GetRouteInfo().execute();
	}

	@Override
	protected void onPause() {
		isPaused = true;
		// Cancelling the queued refresh here and re-queuing it in onResume keeps at most one
		// refresh pending across pause and resume.
		mHandler.removeCallbacks(mRefresh);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPaused = false;
		// The auto-refresh runs 15 s after creation and after each return. GetData reschedules
		// itself, and onPause cancels it.
		mHandler.postDelayed(mRefresh, 15 * 1000);
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed.
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}

	private class GetData extends AsyncTask<Void, Void, Line> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fetch begun here cancels any refresh still queued, so two timed fetches never
			// overlap.
			mHandler.removeCallbacks(mRefresh);
		}

		@Override
		protected Line doInBackground(Void... params) {
			return Client.getLineDetail(mLine);
		}

		@Override
		protected void onPostExecute(Line line) {
			super.onPostExecute(line);
			// A fetch that ends after onPause leaves the map and the timer alone; onResume
			// re-arms the timer.
			if (isPaused) {
				return;
			}
			// Only a non-empty station list replaces mLine. Otherwise the previous markers stay,
			// and the timer is still re-armed.
			if (line.getStationInfo() != null
					&& line.getStationInfo().size() > 0) {
				mLine = line;
				initOverlay(false);
			}
			mHandler.postDelayed(mRefresh, 15 * 1000);
		}
	}

	private class GetRouteInfo extends AsyncTask<Void, Void, List<RoutePoint>> {

		@Override
		protected List<RoutePoint> doInBackground(Void... params) {
			return 	Client.getBusRouteInfo(mLine.getNo(), mLine.getDirection());
		}

		@Override
		protected void onPostExecute(List<RoutePoint> result) {
			super.onPostExecute(result);
			// Stored as returned, null included; initOverlay then skips the line. The redraw
			// reuses the current mLine stations.
			mPoints = result;
			initOverlay(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Each fix is copied into the shared locData, and the overlay and map are
				// refreshed to show it.
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				myLocationOverlay.setData(locData);
				mMapView.refresh();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 初始化站点覆盖物
	 */
	public void initOverlay(boolean move) {
		// Builds a fresh marker overlay on each call; each item then gets its own marker in place
		// of this default drawable.
		MyOverlay overlay = new MyOverlay(getResources().getDrawable(
				R.drawable.ic_overly_station), mMapView);
		ArrayList<Station> stations = mLine.getStationInfo();
		GeoPoint ori = null;
		for (int i=0; i< stations.size(); i++) {
			Station station = stations.get(i);
			// Degrees times 1E6, truncated to int: 39.1234567 becomes 39123456. The point is then
			// converted from WGS-84 to Baidu coordinates.
			GeoPoint point = new GeoPoint((int) (station.getLat() * 1E6),
					(int) (station.getLng() * 1E6));
			point = CoordinateConvert.fromWgs84ToBaidu(point);
			// ori is the middle station: 7 stations give index 3 (the fourth), and 6 stations also
			// give index 3.
			if (i == stations.size()/2) {
				ori = point;
			}
			OverlayItem item = new OverlayItem(point, station.getName(), "");
			LogUtil.d(station.getName() + "   " + i + "   " + point.getLatitudeE6() + "   " + point.getLongitudeE6());
			// Markers are numbered from 1, so index 0 shows "1". The base bitmap is decoded again
			// for each station.
			item.setMarker(getStationDrawableWithNum(this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_overly_station), i+1));
			overlay.addItem(item);
			// Each station's buses get a bus icon at their own reported position, added right
			// after that station's marker.
			ArrayList<Bus> buses = station.getBuses();
			if (buses != null && buses.size() > 0) {
				for (int j = 0; j < buses.size(); j++) {
					Bus bus = buses.get(j);
					GeoPoint busPoint = new GeoPoint((int) (bus.getLat() * 1E6),
							(int) (bus.getLng() * 1E6));
					busPoint = CoordinateConvert.fromWgs84ToBaidu(busPoint);
					OverlayItem busItem = new OverlayItem(busPoint,
							bus.getVehicleNo(), "");
					busItem.setMarker(getResources().getDrawable(
							R.drawable.ic_bus_map));
					overlay.addItem(busItem);
				}
			}
		}
		// Clearing first keeps refreshes from stacking overlays. They are re-added in a fixed
		// order: route line, station and bus markers, then the user's position.
		if (mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
			if (mPoints != null && mPoints.size() > 0) {
				GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);  
		        graphicsOverlay.setData(drawLine());  
		        mMapView.getOverlays().add(graphicsOverlay);
			}
			mMapView.getOverlays().add(overlay);
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.refresh();
			if (move) {
				// Only the first call in onCreate moves the camera, to the middle station.
				mMapView.getController().animateTo(ori);
			}
		}
	}

	/**
	 * 实现站点覆盖物类
	 * 
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			TextView popupText = new TextView(LineDetailMapActivity.this);
			popupText
					.setText(getItem(index).getTitle());
			Bitmap bitmap = BMapUtil.getBitmapFromView(popupText);
			pop.showPopup(bitmap, item.getPoint(), 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}
	
	/**
	 * 画线
	 */
	public Graphic drawLine(){  
        //定义折线点坐标
        GeoPoint[] points =  new GeoPoint[mPoints.size()];
        // Called only from initOverlay when mPoints is non-empty. Each point gets the same
        // microdegree and WGS-84 to Baidu conversion as the stations.
        for (int i=0; i<mPoints.size(); i++) {
        	RoutePoint routePoint = mPoints.get(i);
			GeoPoint point = new GeoPoint((int) (routePoint.getLat() * 1E6),
					(int) (routePoint.getLng() * 1E6));
			points[i] = CoordinateConvert.fromWgs84ToBaidu(point);
        }
        
        Geometry lineGeometry = new Geometry();
        // The polyline joins the points in list order.
        lineGeometry.setPolyLine(points);
        //设置样式
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color(); 
        lineColor.red = 0;
        lineColor.green = 0;
        lineColor.blue = 255;
        // Opaque blue at alpha 127 gives a half-transparent line, drawn with width 10.
        lineColor.alpha = 127;
        lineSymbol.setLineSymbol(lineColor, 10);
        
        return new Graphic(lineGeometry, lineSymbol);
    }
	
	/**
	 * Copies the marker bitmap and draws num in white at its centre. The source is drawn into an
	 * sz by sz square with sz = width, on a canvas of the original width and height.
	 */
	public static Drawable getStationDrawableWithNum(Context context, Bitmap bitmap, int num) {
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int sz = w;
		Bitmap numbered = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(numbered);
		Paint p = new Paint();
		p.setDither(true);
		p.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, sz, sz), p);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        float scale = context.getResources().getDisplayMetrics().density;
        // Text size is 13 scaled by display density, e.g. density 2 gives 26 px.
        paint.setTextSize(13 * scale);
        paint.setTypeface(Typeface.DEFAULT);

        String str = String.valueOf(num);
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Horizontal centring: with sz 40 and a text width of 14, x = (40 - 14) / 2 = 13.
        int x = (sz - bounds.width()) / 2;
        float fontY =Math.abs(fm.ascent)+Math.abs(fm.descent);
        // Baseline for vertical centring. With h 40, ascent -24 and descent 6: fontY = 30, (40 -
        // 30) / 2 = 5, plus 24 is 29, minus 1 gives y = 28.
        int y = (int) ((h-fontY)/2+Math.abs(fm.ascent))-1;

        canvas.drawText(str, x, y, paint);
        return new BitmapDrawable(context.getResources(), numbered);
	}
}
