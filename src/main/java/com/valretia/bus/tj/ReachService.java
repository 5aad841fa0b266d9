/*
 * Polls the server for how far a bus on a line is from a station, and alerts the user once it is
 * close enough. onStartCommand stores the extras and schedules mRunnable after one second.
 * mRunnable checks BusApplication.mReachStation and then starts a GetReachRemind task. The task's
 * result either reschedules mRunnable after 30 seconds or raises the alert. After alerting, the
 * service cancels the timer, stops itself and clears the shared station. This also ends any later
 * runnable.
 */
package com.valretia.bus.tj;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.LogUtil;

/*
 *  ReachService
 *  定时查询到达站点的距离，小于设定距离时提醒
 */
public class ReachService extends Service {
	
	/**
	 * Kept so that stopSelf(startId) after an alert does not stop a start that arrived later.
	 */
	private int mServiceStartId =-1;
	/**
	 * Static, so the same handler and its queued mRunnable are shared by every instance of the
	 * service.
	 */
	private static Handler mHandler=new Handler();
	private PowerManager.WakeLock mWakeLock;  
	private Vibrator mVibrator; 
	
	private Line mLine;
	private Station mStation;
	/**
	 * Distance limit in metres, parsed from the "mile" extra.
	 */
	private int mile;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Screen-bright plus wake-up flags turn the screen on when acquired. The lock is held from
		// the alert until the dialog is confirmed or cancelled.
		mWakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");  
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		mServiceStartId =startId;
		
		if(intent !=null){
			// The extra must be a decimal string. Integer.parseInt throws on null or non-numeric
			// text.
			mile = Integer.parseInt(intent.getStringExtra("mile"));
			mLine =(Line)intent.getSerializableExtra("line");
			mStation =(Station)intent.getSerializableExtra("station");
			
			// A new start replaces the pending check, so only one chain of checks runs.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000); //延迟一秒启动
		} else {
			// A null intent, as on a sticky restart, carries nothing to check, so the service stops.
			stopSelf();
		}
		return Service.START_STICKY;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	
	public Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtil.e("reach service is running...");
			// Null means no reminder is pending, for example after a finished alert cleared it.
			// The chain ends here.
			if(BusApplication.mReachStation == null){
				ReachService.this.stopSelf();
			}else{
				new GetReachRemind().execute();
			}
		}
	};
	
	/**
	 * 获取到达站点距离
	 * */
	private class GetReachRemind extends AsyncTask<Void, Void, Integer> {

		protected void onPreExecute() {
			
		}

		protected Integer doInBackground(Void... args) {
			// Runs off the main thread. A negative result is treated as "distance unknown" in
			// onPostExecute.
			return Client.ReachRemind(mLine.getNo(), mStation.getNo());
		}

		protected void onPostExecute(Integer distance) {
			// Example with mile 600: a distance of 750 or -1 reposts the check for 30 s later. A
			// distance of 400 falls through to the alert.
			if(distance < 0 || distance > mile){
				mHandler.postDelayed(mRunnable,30*1000); //延迟30s继续请求
				super.onPostExecute(distance);
			}else{
				//提醒
				mWakeLock.acquire();
		        // Repeat index 0 loops the whole four-step pattern until mVibrator.cancel() runs
		        // in a dialog callback.
		        mVibrator.vibrate(new long[]{100,1000,101,1001},0);
				AlertDialog dialog = new AlertDialog.Builder(ReachService.this)
				.setTitle(R.string.app_name)
				.setMessage(mLine.getName()+"距离"+mStation.getName()+"站已经小于"+mile+"米")
				.setNegativeButton(R.string.btn_confirm, new DialogInterface.OnClickListener()   
		        {   
		            @Override	
		            public void onClick(DialogInterface dialog, int which)   
		            {   
		            	dialog.dismiss();
		            	mVibrator.cancel();
		            	mWakeLock.release();
		            }
		        }).create();
				
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						mVibrator.cancel();
		            	mWakeLock.release();
					}
				});
				// A Service has no activity window, so the dialog needs the system alert window
				// type to be shown from this context.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				
				mHandler.removeCallbacks(mRunnable); //本次提醒任务完成，消除定时器任务
				ReachService.this.stopSelf(mServiceStartId);
				BusApplication.mReachStation = null;
			}
		}
	}

}
