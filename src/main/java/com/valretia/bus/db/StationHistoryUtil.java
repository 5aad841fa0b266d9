/*
 * Keeps searched station names in one table, at most one row per name as long as every write goes
 * through insert. open must come first, since it creates the mDb that insert, getHistories and
 * remove use. insert refreshes the timestamp of a known name or adds a new one, and getHistories
 * returns the names newest first.
 */
package com.valretia.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretia.bus.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Searched station names, one row per name. Each insert refreshes the timestamp, so getHistories
 * lists recent names first.
 */
public class StationHistoryUtil {

    private Context mCtx = null;
    private SQLiteDatabase mDb;
    private BusLineDbHelper mDbHelper;

    public StationHistoryUtil(final Context ctx) {
        mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Creates a new helper on each call and returns false when the writable database can't be
     * opened, which leaves mDb unset.
     */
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
     * A name already stored only gets a new timestamp.
     */
    public void insert(final String name) {
        final ContentValues values = new ContentValues();
        values.put(BusLineContract.StationHistoryEntry.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
        // The update doubles as the lookup: a name already stored gets only a new timestamp and no
        // second row. Only when 0 rows matched is the name added and a row inserted.
        if (mDb.update(BusLineContract.StationHistoryEntry.TABLE_NAME, values, BusLineContract.StationHistoryEntry.COLUMN_NAME_NAME + "=?", new String[] { name }) == 0) {
            values.put(BusLineContract.StationHistoryEntry.COLUMN_NAME_NAME, name);
            mDb.insert(BusLineContract.StationHistoryEntry.TABLE_NAME, "", values);
        }
    }

    /**
     * Newest first.
     */
    public List<String> getHistories() {
        final List<String> histories = new ArrayList<>();

        final StringBuilder sbSql = new StringBuilder();
        // _ID desc puts the later insert first when two timestamps are equal.
        sbSql.append("select ").append(BusLineContract.StationHistoryEntry.COLUMN_NAME_NAME).append(" from ").append(BusLineContract.StationHistoryEntry.TABLE_NAME)
                .append(" order by ").append(BusLineContract.StationHistoryEntry.COLUMN_NAME_TIMESTAMP).append(" desc, ").append(BusLineContract.StationHistoryEntry._ID).append(" desc");
        LogUtil.i(sbSql.toString());

        // No selection arguments are needed, because every stored name is returned.
        final Cursor c = mDb.rawQuery(sbSql.toString(), null);
        while (c.moveToNext()) {
            histories.add(c.getString(0));
        }
        c.close();

        return histories;
    }

    public void remove(final String name) {
        // The name is bound, not spliced into the SQL, so names containing quotes still match
        // exactly.
        mDb.delete(BusLineContract.StationHistoryEntry.TABLE_NAME, BusLineContract.StationHistoryEntry.COLUMN_NAME_NAME + "=?", new String[] { name });
    }
}
