/*
 * Sets itself as the static instance in onCreate, then creates the BMapManager and opens one
 * CacheUtil for the whole process.
 */
package com.valretia.bus.tj;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.valretia.bus.bean.Station;
import com.valretia.bus.db.CacheUtil;

/**
 * The app's Application. Holds the one opened CacheUtil, the map manager that MKSearch is
 * initialised with, and the stations that the line screens and reminders share.
 */
public class BusApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getApp is only useful after the Application has been
	 * created.
	 */
	private static BusApplication mApp;

	public BMapManager mBMapManager;

	/**
	 * Shared static fields; GetoffActivity writes mGetoffStation before it starts GetoffService.
	 */
	public static Station mClickStation;
	public static Station mGetoffStation;
	public static Station mReachStation;

	private CacheUtil mCacheUtil;

	public static BusApplication getApp() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		mBMapManager = new BMapManager(this);
		mCacheUtil = new CacheUtil(this);
		// Opened once here and not closed in this class, so every getCacheUtil caller shares this
		// open instance.
		mCacheUtil.open();
	}

	public CacheUtil getCacheUtil() {
		return mCacheUtil;
	}
}
