/*
 * Keeps string values under string keys in the cache table with a one-day lifetime. open must be
 * called before put, get, removeCache or cleanAll, since they use the database handle it sets, and
 * close releases it through the helper. Expiry is lazy: get deletes stale entries when it reads
 * them.
 */
package com.valretia.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretia.bus.bean.Cache;
import com.valretia.bus.utils.LogUtil;

public class CacheUtil {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int.
     */
    private static final int INTERVAL = 24 * 60 * 60 * 1000;
    private Context mCtx = null;
    private SQLiteDatabase mDb;
    private BusLineDbHelper mDbHelper;

    public CacheUtil(final Context ctx) {
        mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    public void cleanAll() {
        mDb.delete(BusLineContract.CacheEntry.TABLE_NAME, null, null);
    }

    /**
     * Returns false when the database cannot be opened; mDb is then left as it was before the
     * call.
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

    public void put(final String key, final String value) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(BusLineContract.CacheEntry.COLUMN_NAME_KEY, key);
        initialValues.put(BusLineContract.CacheEntry.COLUMN_NAME_VALUE, value);
        initialValues.put(BusLineContract.CacheEntry.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
        // Adds a row on each call rather than replacing an existing key, so one key can have
        // several rows.
        mDb.insert(BusLineContract.CacheEntry.TABLE_NAME, "", initialValues);
    }

    public Cache get(final String key) {
        Cache cache = null;
        final StringBuilder sbSql = new StringBuilder();
        sbSql.append("select ").append(BusLineContract.CacheEntry.COLUMN_NAME_KEY).append(",").append(BusLineContract.CacheEntry.COLUMN_NAME_VALUE).append(",").append(BusLineContract.CacheEntry.COLUMN_NAME_TIMESTAMP)
                .append(" from ").append(BusLineContract.CacheEntry.TABLE_NAME).append(" where ").append(BusLineContract.CacheEntry.COLUMN_NAME_KEY).append(" =?");
        LogUtil.i(sbSql.toString());

        final Cursor c = mDb.rawQuery(sbSql.toString(), new String[] { String.valueOf(key) });
        // With several rows for a key, the last row read decides the result. A stale row deletes
        // every row for its key, and if that stale row is last the method returns null.
        while (c.moveToNext()) {
            cache = new Cache(c.getString(0), c.getString(1), c.getLong(2));
            // Entries older than one day are dropped
            if (System.currentTimeMillis() - cache.getTimestamp() > INTERVAL) {
                removeCache(cache);
                cache = null;
            }
        }
        c.close();

        return cache;
    }

    public void removeCache(final Cache cache) {
        final StringBuilder sbSql = new StringBuilder();
        // Deletes by key alone, so every row with that key is removed, not just the entry passed
        // in.
        sbSql.append("delete from ").append(BusLineContract.CacheEntry.TABLE_NAME).append(" where ").append(BusLineContract.CacheEntry.COLUMN_NAME_KEY).append("=?");
        LogUtil.i(sbSql.toString());

        mDb.execSQL(sbSql.toString(), new Object[] { String.valueOf(cache.getKey()) });
    }
}
