/*
 * Stores the user's saved lines in the line table, one row per route number and direction, and
 * lists them most recently saved first. open must be called first to set the database handle that
 * the other methods use, and close releases it. insertLine acts as an upsert: findLine counts rows
 * matching number and direction. A match only refreshes the timestamp through updateLine, so the
 * other columns keep their first saved values.
 */
package com.valretia.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretia.bus.bean.Line;
import com.valretia.bus.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLineUtil {

    private Context mCtx = null;
    private SQLiteDatabase mDb;
    private BusLineDbHelper mDbHelper;

    public MyLineUtil(final Context ctx) {
        mCtx = ctx;
    }

    public void close() {
        mDbHelper.close();
    }

    public void cleanAll() {
        mDb.delete(BusLineContract.LineEntry.TABLE_NAME, null, null);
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
     * Saving line "8" with direction "1" twice gives one row whose timestamp is the time of the
     * second save. Saving "8" with direction "2" then adds a second row.
     */
    public void insertLine(final Line line) {
        if (findLine(line) > 0) {
            updateLine(line);
        } else {
            final ContentValues initialValues = new ContentValues();
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_NO, line.getNo());
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_NAME, line.getName());
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_START_STATION, line.getStartStation());
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_END_STATION, line.getEndStation());
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_DIRECTION, line.getDirection());
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_TIME, line.getTime());
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_TICKET, line.getTicket());
            // Milliseconds since the epoch; getLines sorts on this value, so the newest save is
            // listed first.
            initialValues.put(BusLineContract.LineEntry.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
            mDb.insert(BusLineContract.LineEntry.TABLE_NAME, "", initialValues);
        }
    }

    /**
     * Returns how many rows share the number and direction, not an id; insertLine only tests it
     * against zero.
     */
    public int findLine(final Line line) {
        final StringBuilder sbSql = new StringBuilder();
        sbSql.append("select ").append(BusLineContract.LineEntry._ID).append(" from ").append(BusLineContract.LineEntry.TABLE_NAME)
                .append(" where ").append(BusLineContract.LineEntry.COLUMN_NAME_NO).append("=? and ").append(BusLineContract.LineEntry.COLUMN_NAME_DIRECTION).append("=?");
        LogUtil.i(sbSql.toString());

        // String.valueOf turns a null number or direction into the text "null", while insertLine
        // stores a real NULL. A stored NULL never equals that text, so such a line is inserted
        // again on each save.
        final Cursor c = mDb.rawQuery(sbSql.toString(), new String[] { String.valueOf(line.getNo()), String.valueOf(line.getDirection()) });
        final int ret = c.getCount();
        c.close();

        return ret;
    }

    public void updateLine(final Line line) {
        final StringBuilder sbSql = new StringBuilder();
        // The timestamp is written into the SQL text as a number, while number and direction are
        // bound parameters.
        sbSql.append("update ").append(BusLineContract.LineEntry.TABLE_NAME).append(" set ").append(BusLineContract.LineEntry.COLUMN_NAME_TIMESTAMP).append("=").append(System.currentTimeMillis()).append(" where ")
                .append(BusLineContract.LineEntry.COLUMN_NAME_NO).append("=? and ").append(BusLineContract.LineEntry.COLUMN_NAME_DIRECTION).append("=?");
        LogUtil.i(sbSql.toString());

        mDb.execSQL(sbSql.toString(), new Object[] { String.valueOf(line.getNo()), String.valueOf(line.getDirection()) });
    }

    public List<Line> getLines() {
        final List<Line> lines = new ArrayList<>();

        final StringBuilder sbSql = new StringBuilder();
        // Selected columns must follow the Line constructor's parameter order; the timestamp at
        // index 7 is selected but not read.
        sbSql.append("select ").append(BusLineContract.LineEntry.COLUMN_NAME_NO).append(",").append(BusLineContract.LineEntry.COLUMN_NAME_NAME).append(",").append(BusLineContract.LineEntry.COLUMN_NAME_START_STATION).append(",")
                .append(BusLineContract.LineEntry.COLUMN_NAME_END_STATION).append(",").append(BusLineContract.LineEntry.COLUMN_NAME_TIME).append(",").append(BusLineContract.LineEntry.COLUMN_NAME_TICKET).append(",")
                .append(BusLineContract.LineEntry.COLUMN_NAME_DIRECTION).append(",").append(BusLineContract.LineEntry.COLUMN_NAME_TIMESTAMP).append(" from ").append(BusLineContract.LineEntry.TABLE_NAME)
                .append(" order by ").append(BusLineContract.LineEntry.COLUMN_NAME_TIMESTAMP).append(" desc ");
        LogUtil.i(sbSql.toString());

        Cursor c = null;
        try {
            c = mDb.rawQuery(sbSql.toString(), null);
            while (c.moveToNext()) {
                // Lines rebuilt here carry only the seven stored fields; company, distance, people
                // count and vehicle number stay at their defaults.
                lines.add(new Line(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            }
            c.close();
        } catch (final Exception e) {
            // A query failure is logged, and the lines read so far are returned, possibly as an
            // empty list.
            LogUtil.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lines;
    }

    /**
     * Deletes by number only, so both directions of a saved line are removed together.
     */
    public void removeLine(final String no) {
        final StringBuilder sbSql = new StringBuilder();
        sbSql.append("delete from ").append(BusLineContract.LineEntry.TABLE_NAME).append(" where ").append(BusLineContract.LineEntry.COLUMN_NAME_NO).append("=?");
        LogUtil.i(sbSql.toString());

        mDb.execSQL(sbSql.toString(), new Object[] { String.valueOf(no) });
    }
}
