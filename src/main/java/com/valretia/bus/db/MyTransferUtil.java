/*
 * Stores searched (HISTORY) and favourite (FAVORITE) transfers in one table, told apart by the
 * type column. Call open first, because it creates mDb, which every other method uses.
 * insertTransfer, findTransfer and removeTransfer all match rows through WHERE_TRANSFER and
 * whereArgs, so a row's identity is its start name, end name and type. getTransfers reads one type
 * back, newest timestamp first, and close releases the helper.
 */
package com.valretia.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretia.bus.bean.Transfer;
import com.valretia.bus.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Searched and favourite transfers, kept apart by type. A transfer is identified by start, end
 * and type, and each insert refreshes its timestamp, so getTransfers lists recent ones first.
 */
public class MyTransferUtil {

    /**
     * These values are stored in the type column and bound as strings in every query, so HISTORY
     * and FAVORITE rows for the same start and end are separate rows.
     */
    public static final int HISTORY = 0;
    public static final int FAVORITE = 1;

    /**
     * Its three placeholders are filled in the order start, end, type, which is the order
     * whereArgs builds.
     */
    private static final String WHERE_TRANSFER = BusLineContract.TransferEntry.COLUMN_NAME_START + "=? and " + BusLineContract.TransferEntry.COLUMN_NAME_END + "=? and "
            + BusLineContract.TransferEntry.COLUMN_NAME_TYPE + "=?";

    private Context mCtx = null;
    private SQLiteDatabase mDb;
    private BusLineDbHelper mDbHelper;

    public MyTransferUtil(final Context ctx) {
        mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Makes a new helper on each call and returns false when the writable database can't be
     * opened; in that case mDb stays unset and the other methods can't be used.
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
     * A transfer already stored with this type only gets a new timestamp.
     */
    public void insertTransfer(final Transfer transfer, final int type) {
        final ContentValues values = new ContentValues();
        values.put(BusLineContract.TransferEntry.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
        // update touches only the timestamp, so it serves as both the existence check and the
        // refresh. Only when it matched 0 rows are the other columns added to the same
        // ContentValues and a new row inserted. For example, if A to B is already a favourite with
        // old coordinates, storing A to B again as a favourite with new coordinates only moves it
        // to the top, and the old coordinates stay.
        if (mDb.update(BusLineContract.TransferEntry.TABLE_NAME, values, WHERE_TRANSFER, whereArgs(transfer, type)) == 0) {
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_START, transfer.getStart());
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_START_LAT, transfer.getStartLat());
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_START_LNG, transfer.getStartLng());
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_END, transfer.getEnd());
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_END_LAT, transfer.getEndLat());
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_END_LNG, transfer.getEndLng());
            values.put(BusLineContract.TransferEntry.COLUMN_NAME_TYPE, type);
            mDb.insert(BusLineContract.TransferEntry.TABLE_NAME, "", values);
        }
    }

    /**
     * Returns the number of matching rows.
     */
    public int findTransfer(final Transfer transfer, final int type) {
        // Fetching just the _ID column is enough, because only the row count is used; 0 means the
        // transfer isn't stored with this type.
        final Cursor c = mDb.query(BusLineContract.TransferEntry.TABLE_NAME, new String[] { BusLineContract.TransferEntry._ID }, WHERE_TRANSFER, whereArgs(transfer, type), null, null, null);
        final int ret = c.getCount();
        c.close();
        return ret;
    }

    public void removeTransfer(final Transfer transfer, final int type) {
        // Deletes every row with the same start, end and type, whatever their coordinates.
        mDb.delete(BusLineContract.TransferEntry.TABLE_NAME, WHERE_TRANSFER, whereArgs(transfer, type));
    }

    /**
     * Newest first, each built with its type.
     */
    public List<Transfer> getTransfers(final int type) {
        final List<Transfer> transfers = new ArrayList<>();

        final StringBuilder sbSql = new StringBuilder();
        // The _ID desc part breaks ties between rows that carry the same millisecond timestamp, so
        // the row inserted later comes first.
        sbSql.append("select ").append(BusLineContract.TransferEntry.COLUMN_NAME_START).append(",").append(BusLineContract.TransferEntry.COLUMN_NAME_END).append(",")
                .append(BusLineContract.TransferEntry.COLUMN_NAME_START_LAT).append(",").append(BusLineContract.TransferEntry.COLUMN_NAME_START_LNG).append(",")
                .append(BusLineContract.TransferEntry.COLUMN_NAME_END_LAT).append(",").append(BusLineContract.TransferEntry.COLUMN_NAME_END_LNG).append(" from ")
                .append(BusLineContract.TransferEntry.TABLE_NAME).append(" where ").append(BusLineContract.TransferEntry.COLUMN_NAME_TYPE).append("=? order by ")
                .append(BusLineContract.TransferEntry.COLUMN_NAME_TIMESTAMP).append(" desc, ").append(BusLineContract.TransferEntry._ID).append(" desc");
        LogUtil.i(sbSql.toString());

        // The type goes in as a bound argument in its string form, the same way as in whereArgs.
        final Cursor c = mDb.rawQuery(sbSql.toString(), new String[] { String.valueOf(type) });
        while (c.moveToNext()) {
            // Indices follow the SELECT order, as the Transfer constructor takes them.
            transfers.add(new Transfer(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), type));
        }
        c.close();

        return transfers;
    }

    private static String[] whereArgs(final Transfer transfer, final int type) {
        // Coordinates are deliberately left out, so two transfers with the same start and end
        // names and the same type count as one row.
        return new String[] { String.valueOf(transfer.getStart()), String.valueOf(transfer.getEnd()), String.valueOf(type) };
    }
}
