/*
 * Creates and versions the app's SQLite file from the names in BusLineContract. Android's
 * SQLiteOpenHelper calls onCreate the first time the database is opened. It calls onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION, and both paths drop the five
 * tables and rebuild them, so any version change wipes saved lines, stations, transfers, history
 * and cache. Each utility class constructs its own helper and calls getWritableDatabase, which
 * triggers these callbacks.
 */
package com.valretia.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BusLineDbHelper extends SQLiteOpenHelper {
    /**
     * Each type string begins with a space so it can follow a column name directly in the
     * concatenated DDL.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTERGER";
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String COMMA_SEP = ",";
    /**
     * _id is declared INTEGER PRIMARY KEY, so SQLite assigns it on each insert without the
     * utilities supplying it. IF NOT EXISTS lets the statement run without error when the table is
     * already there.
     */
    private static final String CREATE_LINE_TABLE = "CREATE TABLE IF NOT EXISTS " + BusLineContract.LineEntry.TABLE_NAME + " ("
            + BusLineContract.LineEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_NO + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_START_STATION + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_END_STATION + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_DIRECTION + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_TIME + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_TICKET + TEXT_TYPE + COMMA_SEP
            + BusLineContract.LineEntry.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE + " )";
    /**
     * Cache rows store key and value as text; the timestamp receives System.currentTimeMillis()
     * from CacheUtil.put.
     */
    private static final String CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + BusLineContract.CacheEntry.TABLE_NAME + " ("
            + BusLineContract.CacheEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
            + BusLineContract.CacheEntry.COLUMN_NAME_KEY + TEXT_TYPE + COMMA_SEP
            + BusLineContract.CacheEntry.COLUMN_NAME_VALUE + TEXT_TYPE + COMMA_SEP
            + BusLineContract.CacheEntry.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE + " )";
    /**
     * lng and lat use DOUBLE so station coordinates keep their fractional part, unlike the integer
     * coordinates of the transfer table.
     */
    private static final String CREATE_STATION_TABLE = "CREATE TABLE IF NOT EXISTS " + BusLineContract.StationEntry.TABLE_NAME + " ("
            + BusLineContract.StationEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
            + BusLineContract.StationEntry.COLUMN_NAME_NO + TEXT_TYPE + COMMA_SEP
            + BusLineContract.StationEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
            + BusLineContract.StationEntry.COLUMN_NAME_LNG + DOUBLE_TYPE + COMMA_SEP
            + BusLineContract.StationEntry.COLUMN_NAME_LAT + DOUBLE_TYPE + COMMA_SEP
            + BusLineContract.StationEntry.COLUMN_NAME_DIRECTION + TEXT_TYPE + COMMA_SEP
            + BusLineContract.StationEntry.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE + " )";
    private static final String CREATE_STATION_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + BusLineContract.StationHistoryEntry.TABLE_NAME + " ("
            + BusLineContract.StationHistoryEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
            + BusLineContract.StationHistoryEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
            + BusLineContract.StationHistoryEntry.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE + " )";
    /**
     * The column order here differs from TransferEntry's declaration order; inserts that name
     * their columns are unaffected.
     */
    private static final String CREATE_TRANSFER_TABLE = "CREATE TABLE IF NOT EXISTS " + BusLineContract.TransferEntry.TABLE_NAME + " ("
            + BusLineContract.TransferEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_START + TEXT_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_START_LAT + INTEGER_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_START_LNG + INTEGER_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_END + TEXT_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_END_LAT + INTEGER_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_END_LNG + INTEGER_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_TYPE + INTEGER_TYPE + COMMA_SEP
            + BusLineContract.TransferEntry.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE + " )";

    /**
     * Without IF EXISTS, each drop requires its table to be present, which onCreate ensures for
     * databases created by this helper.
     */
    private static final String DELETE_LINE_TABLE = "drop table " + BusLineContract.LineEntry.TABLE_NAME;
    private static final String DELETE_CACHE_TABLE = "drop table " + BusLineContract.CacheEntry.TABLE_NAME;
    private static final String DELETE_STATION_TABLE = "drop table " + BusLineContract.StationEntry.TABLE_NAME;
    private static final String DELETE_TRANSFER_TABLE = "drop table " + BusLineContract.TransferEntry.TABLE_NAME;
    private static final String DELETE_STATION_HISTORY_TABLE = "drop table " + BusLineContract.StationHistoryEntry.TABLE_NAME;

    // If you change the database schema, you must increment the database
    // version.
    public static final int DATABASE_VERSION = 6;
    /**
     * The file lives in the app's database directory; the constructor passes a null cursor
     * factory, so default cursors are used.
     */
    public static final String DATABASE_NAME = "BusTJ.db";

    public BusLineDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Creation order does not matter because no table references another.
        db.execSQL(CREATE_LINE_TABLE);
        db.execSQL(CREATE_CACHE_TABLE);
        db.execSQL(CREATE_STATION_TABLE);
        db.execSQL(CREATE_STATION_HISTORY_TABLE);
        db.execSQL(CREATE_TRANSFER_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Discard all tables and start over
        db.execSQL(DELETE_LINE_TABLE);
        db.execSQL(DELETE_CACHE_TABLE);
        db.execSQL(DELETE_STATION_TABLE);
        db.execSQL(DELETE_TRANSFER_TABLE);
        db.execSQL(DELETE_STATION_HISTORY_TABLE);
        // Recreates all five tables, empty, after the drops.
        onCreate(db);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Handles a move to an older version the same way as an upgrade, replacing
        // SQLiteOpenHelper's default downgrade, which throws; the data is discarded either way.
        onUpgrade(db, oldVersion, newVersion);
    }
}
