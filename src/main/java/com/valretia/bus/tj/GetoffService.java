/*
 * Warns a rider when the current position comes within a set distance of a chosen station. The
 * location client started in onCreate delivers a fix about once a second into mLocation. A handler
 * runnable reads it 5 s after a start and then every 30 s while the rider is farther than the
 * limit. In range, the screen wakes, the phone vibrates in a loop and a system alert shows the
 * distance, and dismissing it ends both. The service then stops itself, and onDestroy stops
 * location updates and drops any pending check.
 */
package com.valretia.bus.tj;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.LogUtil;
import com.valretia.bus.utils.ToastUtil;

public class GetoffService extends Service {

	/**
	 * Alert distance in meters, parsed from the "mile" extra. A distance equal to it already
	 * triggers the alert.
	 */
	private int mile;
	private Station mStation;
	/**
	 * Latest fix from the listener. It stays null until the first one arrives, and a check that
	 * still finds null stops the service.
	 */
	private BDLocation mLocation;

	private Vibrator mVibrator;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Id of the most recent start. stopSelf with it stops the service only if no later start has
	 * arrived.
	 */
	private int mServiceStartId = -1;
	/**
	 * Static, so every instance shares one handler, and the runnable is removed from it on each
	 * start and in onDestroy.
	 */
	private static Handler mHandler = new Handler();

	private LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();

	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			mLocation = location;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Start-only service, so binding is not supported.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. It is acquired only in
		// calDistance and released by the dialog.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll makes fixes arrive in Baidu latitude/longitude, which is why calDistance converts
		// the station's WGS84 coordinates before comparing.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setPriority(LocationClientOption.GpsFirst);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		mServiceStartId = startId;
		LogUtil.e(String.valueOf(intent == null));
		// A sticky restart delivers a null intent, which carries nothing to check, so the service
		// stops.
		if (intent != null) {
			// The extra must be a decimal string. parseInt throws NumberFormatException otherwise,
			// including when the extra is missing.
			mile = Integer.parseInt(intent.getStringExtra("mile"));
			mStation = (Station) intent.getSerializableExtra("station");

			// The first check runs after 5 s to give the location client time to deliver a fix.
			// With no fix by then the service stops. A new start replaces the pending check.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 5000);
		} else {
			stopSelf();
		}

		return START_STICKY;
	}

	public Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			LogUtil.e("getoff service is running...");
			// A null app-wide get-off station ends monitoring without a distance check.
			if (BusApplication.mGetoffStation == null) {
				stopSelf();
			} else {
				if (mLocation == null) {
					stopSelf();
					ToastUtil.toast(R.string.no_location);
				} else {
					calDistance();
				}
			}
		}
	};

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mHandler.removeCallbacks(mRunnable);

		super.onDestroy();
	}

	private void calDistance()
	{
		// GeoPoint takes microdegrees: multiply by 1e6 and truncate, e.g. 39.123456 becomes
		// 39123456.
		GeoPoint p1 = new GeoPoint((int) (mLocation.getLatitude() * 1e6),
				(int) (mLocation.getLongitude() * 1e6));
		GeoPoint p2 = new GeoPoint((int) (mStation.getLat() * 1e6),
				(int) (mStation.getLng() * 1e6));
		p2 = CoordinateConvert.fromWgs84ToBaidu(p2);
		int distance = (int) DistanceUtil.getDistance(p1, p2);

		LogUtil.e("distance=" + distance);
		// E.g. with mile 500, a distance of 620 schedules another check in 30 s, and a later 480
		// raises the alert.
		if (distance <= mile) {
			mWakeLock.acquire();
			// Repeat index 0 loops the pattern until the dialog calls cancel.
			mVibrator.vibrate(new long[] { 100, 1000, 101, 1001 }, 0);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(
							"您距离" + mStation.getName() + "站还有" + distance
									+ "米,请做好下车准备")
					.setNegativeButton(R.string.btn_confirm,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									mVibrator.cancel();
									mWakeLock.release();
								}
							}).create();

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					mVibrator.cancel();
					mWakeLock.release();
				}
			});
			// The system alert window type lets the dialog appear from a service, which has no
			// activity window to attach to.
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();

			mHandler.removeCallbacks(mRunnable);
			// The service stops right after showing the dialog. The dialog's listeners still hold
			// the vibrator and wake lock so they can end them.
			stopSelf(mServiceStartId);
		} else {
			mHandler.postDelayed(mRunnable, 30000);
		}
	}

}
