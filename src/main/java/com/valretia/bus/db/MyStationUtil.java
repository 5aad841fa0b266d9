/*
 * Stores the user's saved stations in the station table, keyed by station number, and lists them
 * most recently saved first. open must run before the other methods because they use the database
 * handle it sets, and close releases it. insertStation is an upsert: findStation counts rows with
 * the number. A match only refreshes the timestamp through updateStation, leaving name,
 * coordinates and direction as first saved.
 */
package com.valretia.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretia.bus.bean.Station;
import com.valretia.bus.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyStationUtil {

    private Context mCtx = null;
    private SQLiteDatabase mDb;
    private BusLineDbHelper mDbHelper;

    public MyStationUtil(final Context ctx) {
        mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    public void cleanAll() {
        mDb.delete(BusLineContract.StationEntry.TABLE_NAME, null, null);
    }

    public boolean open() {
        boolean ret = true;
        mDbHelper = new BusLineDbHelper(mCtx);
        try {
            mDb = mDbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Saving station "S1", then "S2", then "S1" again keeps two rows and lists S1 first, because
     * its timestamp was refreshed last.
     */
    public void insertStation(final Station station) {
        if (findStation(station.getNo()) > 0) {
            updateStation(station.getNo());
        } else {
            final ContentValues initialValues = new ContentValues();
            initialValues.put(BusLineContract.StationEntry.COLUMN_NAME_NO, station.getNo());
            initialValues.put(BusLineContract.StationEntry.COLUMN_NAME_NAME, station.getName());
            // Coordinates go into DOUBLE columns, and getStations reads them back with getDouble.
            initialValues.put(BusLineContract.StationEntry.COLUMN_NAME_LNG, station.getLng());
            initialValues.put(BusLineContract.StationEntry.COLUMN_NAME_LAT, station.getLat());
            initialValues.put(BusLineContract.StationEntry.COLUMN_NAME_DIRECTION, station.getDirection());
            initialValues.put(BusLineContract.StationEntry.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
            mDb.insert(BusLineContract.StationEntry.TABLE_NAME, "", initialValues);
        }
    }

    /**
     * Returns a row count, not an id; insertStation only compares it with zero. A null number is
     * bound as the text "null" by String.valueOf, which a stored NULL never equals.
     */
    public int findStation(final String no) {
        final StringBuilder sbSql = new StringBuilder();
        sbSql.append("select ").append(BusLineContract.StationEntry._ID).append(" from ").append(BusLineContract.StationEntry.TABLE_NAME).append(" where ").append(BusLineContract.StationEntry.COLUMN_NAME_NO)
                .append("=?");
        LogUtil.i(sbSql.toString());

        final Cursor c = mDb.rawQuery(sbSql.toString(), new String[] { String.valueOf(no) });
        int ret = c.getCount();
        c.close();

        return ret;
    }

    public void updateStation(final String no) {
        final StringBuilder sbSql = new StringBuilder();
        // Only the timestamp changes. The time is written into the SQL text, and the number is a
        // bound parameter.
        sbSql.append("update ").append(BusLineContract.StationEntry.TABLE_NAME).append(" set ").append(BusLineContract.StationEntry.COLUMN_NAME_TIMESTAMP).append("=").append(System.currentTimeMillis()).append(" where ")
                .append(BusLineContract.StationEntry.COLUMN_NAME_NO).append("=?");
        LogUtil.i(sbSql.toString());

        mDb.execSQL(sbSql.toString(), new Object[] { String.valueOf(no) });
    }

    public List<Station> getStations() {
        final List<Station> stations = new ArrayList<>();

        final StringBuilder sbSql = new StringBuilder();
        // Selected columns must stay in the order of the five-argument Station constructor; the
        // timestamp at index 5 is not read.
        sbSql.append("select ").append(BusLineContract.StationEntry.COLUMN_NAME_NO).append(",").append(BusLineContract.StationEntry.COLUMN_NAME_NAME).append(",").append(BusLineContract.StationEntry.COLUMN_NAME_LNG)
                .append(",").append(BusLineContract.StationEntry.COLUMN_NAME_LAT).append(",").append(BusLineContract.StationEntry.COLUMN_NAME_DIRECTION).append(",")
                .append(BusLineContract.StationEntry.COLUMN_NAME_TIMESTAMP).append(" from ").append(BusLineContract.StationEntry.TABLE_NAME).append(" order by ").append(BusLineContract.StationEntry.COLUMN_NAME_TIMESTAMP)
                .append(" desc ");
        LogUtil.i(sbSql.toString());

        Cursor c = null;
        try {
            c = mDb.rawQuery(sbSql.toString(), null);
            while (c.moveToNext()) {
                // Stations rebuilt here have no people count, bus number or bus list; getBuses
                // returns null for them.
                stations.add(new Station(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getString(4)));
            }
            c.close();
        } catch (final Exception e) {
            // Errors are logged, and the stations read so far are returned instead of an exception
            // being thrown.
            LogUtil.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return stations;
    }

    /**
     * Removes every row with this number; with insertStation's upsert there is normally at most
     * one.
     */
    public void removeStation(final String no) {
        final StringBuilder sbSql = new StringBuilder();
        sbSql.append("delete from ").append(BusLineContract.StationEntry.TABLE_NAME).append(" where ").append(BusLineContract.StationEntry.COLUMN_NAME_NO).append("=?");
        LogUtil.i(sbSql.toString());

        mDb.execSQL(sbSql.toString(), new Object[] { String.valueOf(no) });
    }
}
