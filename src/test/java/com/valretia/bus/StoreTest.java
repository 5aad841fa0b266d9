/*
 * Exercises the app's SQLite-backed stores and its two response caches directly on the application
 * context, with no screens involved. Saved lines, stations and histories are expected to list
 * newest first. A repeated key moves the existing entry to the front instead of adding a row, so
 * inserts are spaced by short sleeps to keep their times distinct. Transfers are checked for
 * keeping the HISTORY and FAVORITE kinds apart. The database cache is checked for its one-day
 * expiry by writing back-dated rows straight through BusLineDbHelper. The in-memory RequestCache
 * is checked for its size limit and per-entry lifetime.
 */
package com.valretia.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.bean.Transfer;
import com.valretia.bus.db.BusLineContract.CacheEntry;
import com.valretia.bus.db.BusLineDbHelper;
import com.valretia.bus.db.CacheUtil;
import com.valretia.bus.db.MyLineUtil;
import com.valretia.bus.db.MyStationUtil;
import com.valretia.bus.db.MyTransferUtil;
import com.valretia.bus.db.StationHistoryUtil;
import com.valretia.bus.utils.RequestCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved lines, stations, histories and transfers, and the two response caches. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the back-dated cache rows sit a
     * minute on either side of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Every store in a test opens on this one application context, so a value written through one
     * can be read through another.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void linesAndStationsRefreshOnRepeatListNewestFirstAndDelete() throws Exception {
        MyLineUtil lines = new MyLineUtil(ctx);
        lines.open();
        lines.insertLine(line("8", "1", "8路"));
        lines.insertLine(line("8", "2", "8路"));
        lines.insertLine(line("13", "1", "13路"));
        lines.insertLine(line("8", "1", "renamed"));
        List<Line> saved = lines.getLines();
        // Trace: 8/1, 8/2 and 13/1 are inserted, then 8/1 again. The repeat adds no row but makes
        // 8/1 the newest, leaving 8/1, 13/1, 8/2.
        assertArrayEquals(new String[] { "8/1", "13/1", "8/2" }, keys(saved));
        // The repeated insert did not replace the stored name with renamed; it only refreshed the
        // entry's place in the order.
        assertEquals("8路", saved.get(0).getName());
        assertEquals("天津西站", saved.get(0).getStartStation());
        lines.removeLine("8");
        assertArrayEquals(new String[] { "13/1" }, keys(lines.getLines()));

        MyStationUtil stations = new MyStationUtil(ctx);
        stations.open();
        stations.insertStation(new Station("8_1_2", "鼓楼", 117.1801, 39.1428, "1"));
        // These 5 ms sleeps keep the insert times distinct, so newest-first order is well defined.
        // Without them, equal times could leave the order undefined.
        Thread.sleep(5);
        stations.insertStation(new Station("8_1_3", "东南角", 117.1882, 39.1361, "1"));
        Thread.sleep(5);
        stations.insertStation(new Station("8_1_2", "鼓楼", 117.1801, 39.1428, "1"));
        List<Station> st = stations.getStations();
        assertEquals(2, st.size());
        assertEquals("8_1_2", st.get(0).getNo());
        // The coordinate survives the round trip through the database to within 1e-9.
        assertEquals(39.1428, st.get(0).getLat(), 1e-9);
        assertEquals("8_1_3", st.get(1).getNo());
        stations.removeStation("8_1_2");
        assertEquals(1, stations.getStations().size());
        lines.close();
        stations.close();
    }

    @Test
    public void historyAndTransferKindsStayApartAndDeleteAlone() throws Exception {
        StationHistoryUtil history = new StationHistoryUtil(ctx);
        history.open();
        history.insert("鼓楼");
        Thread.sleep(5);
        history.insert("天津站");
        Thread.sleep(5);
        history.insert("鼓楼");
        // 鼓楼 was inserted twice. It is listed once, at the front, because its second insert is the
        // newest.
        assertEquals(List.of("鼓楼", "天津站"), history.getHistories());

        MyTransferUtil transfers = new MyTransferUtil(ctx);
        transfers.open();
        Transfer a = new Transfer("鼓楼", "天津站", 39142800, 117180100, 39136400, 117210100);
        Transfer b = new Transfer("八里台", "中山门", 39101100, 117186100, 39113100, 117248200);
        transfers.insertTransfer(a, MyTransferUtil.HISTORY);
        Thread.sleep(5);
        transfers.insertTransfer(b, MyTransferUtil.HISTORY);
        Thread.sleep(5);
        transfers.insertTransfer(a, MyTransferUtil.FAVORITE);
        // Trace: a HISTORY, b HISTORY, a FAVORITE, a HISTORY again. The favourite does not count
        // as a history duplicate, and the second history insert only moves a ahead of b.
        transfers.insertTransfer(a, MyTransferUtil.HISTORY);

        List<Transfer> hist = transfers.getTransfers(MyTransferUtil.HISTORY);
        assertEquals(2, hist.size());
        assertEquals("鼓楼", hist.get(0).getStart());
        assertEquals(MyTransferUtil.HISTORY, hist.get(0).getType());
        assertEquals(117210100, hist.get(0).getEndLng());
        assertEquals("八里台", hist.get(1).getStart());
        List<Transfer> fav = transfers.getTransfers(MyTransferUtil.FAVORITE);
        assertEquals(1, fav.size());
        assertEquals(MyTransferUtil.FAVORITE, fav.get(0).getType());
        assertEquals(39142800, fav.get(0).getStartLat());

        // Removal is per kind, so deleting the favourite leaves both history rows in place.
        transfers.removeTransfer(a, MyTransferUtil.FAVORITE);
        assertEquals(0, transfers.getTransfers(MyTransferUtil.FAVORITE).size());
        assertEquals(2, transfers.getTransfers(MyTransferUtil.HISTORY).size());
        transfers.removeTransfer(a, MyTransferUtil.HISTORY);
        assertEquals(1, transfers.getTransfers(MyTransferUtil.HISTORY).size());
        // The transfer operations never touched the station history, and removing a name from the
        // history below leaves transfers alone.
        assertEquals(List.of("鼓楼", "天津站"), history.getHistories());
        history.remove("鼓楼");
        assertEquals(List.of("天津站"), history.getHistories());
        assertEquals(1, transfers.getTransfers(MyTransferUtil.HISTORY).size());
        history.close();
        transfers.close();
    }

    @Test
    public void databaseCacheDropsRowsOlderThanADay() {
        CacheUtil cache = new CacheUtil(ctx);
        cache.open();
        BusLineDbHelper helper = new BusLineDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        // Rows are written with back-dated timestamps, bypassing CacheUtil.put. old is one minute
        // past the one-day limit and recent is one minute inside it.
        db.insert(CacheEntry.TABLE_NAME, null, row("old", now - DAY - 60000));
        db.insert(CacheEntry.TABLE_NAME, null, row("recent", now - DAY + 60000));

        // Reading an expired key returns null and also deletes its row, as the count on the next
        // line proves.
        assertNull(cache.get("old"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, CacheEntry.TABLE_NAME, "key=?", new String[] { "old" }));
        assertEquals("recent-value", cache.get("recent").getValue());
        // put stamps the current time, so the entry reads back at once.
        cache.put("fresh", "v");
        assertEquals("v", cache.get("fresh").getValue());
        helper.close();
        cache.close();
    }

    @Test
    public void memoryCacheHoldsTwentyAndExpires() {
        RequestCache cache = new RequestCache();
        // Twenty-one entries, u0 to u20, go into a cache that holds twenty. The first one put, u0,
        // is dropped, while u1 and u20 remain.
        for (int i = 0; i <= 20; i++) {
            cache.put("u" + i, "d" + i, 60000);
        }
        assertNull(cache.get("u0"));
        assertEquals("d1", cache.get("u1"));
        assertEquals("d20", cache.get("u20"));

        // A lifetime of -1 ms is already over when read, so get returns null.
        cache.put("gone", "x", -1);
        assertNull(cache.get("gone"));
    }

    /**
     * Builds a cache row whose value is the key with -value appended, so every read can be matched
     * to its key.
     */
    private static ContentValues row(String key, long timestamp) {
        ContentValues v = new ContentValues();
        v.put(CacheEntry.COLUMN_NAME_KEY, key);
        v.put(CacheEntry.COLUMN_NAME_VALUE, key + "-value");
        v.put(CacheEntry.COLUMN_NAME_TIMESTAMP, timestamp);
        return v;
    }

    /**
     * Sleeps first, so each Line built here is inserted later than the one before. All share the
     * same stations and hours and differ only by number, name and direction.
     */
    private static Line line(String no, String dir, String name) throws InterruptedException {
        Thread.sleep(5);
        return new Line(no, name, "天津西站", "天津站", "6:00-22:00", "1", dir);
    }

    /**
     * Turns lines into number/direction strings, so both order and identity can be checked with
     * one array assertion.
     */
    private static String[] keys(List<Line> lines) {
        List<String> keys = new ArrayList<>();
        for (Line l : lines) {
            keys.add(l.getNo() + "/" + l.getDirection());
        }
        return keys.toArray(new String[0]);
    }
}
