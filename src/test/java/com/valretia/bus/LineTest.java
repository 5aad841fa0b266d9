package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.valretia.bus.adapter.LineDetailAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.db.MyLineUtil;
import com.valretia.bus.tj.BusApplication;
import com.valretia.bus.tj.LineDetailActivity;
import com.valretia.bus.tj.LineDetailMapActivity;
import com.valretia.bus.tj.LineListActivity;
import com.valretia.bus.tj.LineSearchActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.StationDetailActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 6 and 16: line search, line lists, line detail, the line map and my lines. */
@RunWith(RobolectricTestRunner.class)
public class LineTest extends TestEnv {

    /**
     * Scans the search results for number 8 with the given direction, "1" or "2", and skips every
     * other match. If none matches, the test fails here rather than going on with null.
     */
    private static Line line8(String direction) {
        for (Line line : Client.lineSearch("8路")) {
            if ("8".equals(line.getNo()) && direction.equals(line.getDirection())) {
                return line;
            }
        }
        throw new AssertionError("line 8 missing");
    }

    /**
     * Each call opens a fresh MyLineUtil on the application context. A line written through one
     * handle can therefore be read through another; none of these handles is closed here.
     */
    private static MyLineUtil store() {
        MyLineUtil store = new MyLineUtil(RuntimeEnvironment.getApplication());
        store.open();
        return store;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    @Test
    public void lineSearchSuggestsSearchesAndListsStoredLines() {
        // The stored line is seeded before the section is built, so the stored list shows it at
        // once, with no wait. Deleting through the row's button must empty both the view and the
        // store.
        MyLineUtil store = store();
        store.insertLine(line8("1"));
        Fragment section = TestEnv.section(0);
        View view = section.getView();
        ListView stored = (ListView) view.findViewById(R.id.listView_lines);
        assertEquals(1, stored.getCount());
        stored.getAdapter().getView(0, null, stored).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, stored.getCount());
        assertEquals(0, store.getLines().size());

        // With the input still empty, search shows the hint toast and starts no activity.
        view.findViewById(R.id.btn_search).performClick();
        assertEquals(section.getString(R.string.hint_linesearch), ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView input = (AutoCompleteTextView) view.findViewById(R.id.input_line);
        // Typing 8 triggers suggestions. Two are expected, with 8路 first.
        input.setText("8");
        TestEnv.waitFor(() -> input.getAdapter().getCount() == 2);
        assertEquals("8路", input.getAdapter().getItem(0));
        // Search starts LineListActivity and passes the raw input "8" as lineName, not the
        // suggestion.
        view.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(section.getActivity()).getNextStartedActivity();
        assertEquals(LineListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("lineName"));
    }

    @Test
    public void lineListStoresTheTappedLineAndOpensItsDetail() throws Exception {
        ActivityController<LineListActivity> controller = Robolectric.buildActivity(LineListActivity.class,
                new Intent().putExtra("lineName", "8路")).setup();
        LineListActivity activity = controller.get();
        ListView lines = list(activity, R.id.listview_line_list);
        TestEnv.waitFor(() -> lines.getCount() == 2);
        // Tapping row 1 stores direction 2 in MyLineUtil and opens its detail. The Line inside the
        // detail intent is checked through its start station.
        shadowOf(lines).performItemClick(1);
        Line stored = store().getLines().get(0);
        assertEquals("8", stored.getNo());
        assertEquals("2", stored.getDirection());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("天津站", ((Line) intent.getSerializableExtra("line")).getStartStation());
        // After destroy, storeOpen must report the activity's store as closed.
        controller.pause().stop().destroy();
        assertFalse(storeOpen(activity));

        // The toast count is taken before the unknown line is opened. The wait can then tell the
        // new no-result toast from any shown earlier.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(LineListActivity.class, new Intent().putExtra("lineName", "999路")).setup();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineSearchListFinishesLoadingAfterItsStateWasSaved() {
        // Background loading is held, so its result arrives only after the state was saved and the
        // activity stopped. The list must still fill with both lines.
        holdBackground();
        ActivityController<LineSearchActivity> controller = Robolectric.buildActivity(LineSearchActivity.class,
                new Intent().putExtra("line", "8路")).setup();
        controller.pause().saveInstanceState(new Bundle()).stop();
        runHeld();
        assertEquals(2, list(controller.get(), R.id.listView_lines).getCount());
    }

    @Test
    public void lineDetailShowsStationsWithBusesSwitchesRefreshesAndOpensAStation() {
        LineDetailActivity activity = Robolectric.buildActivity(LineDetailActivity.class,
                new Intent().putExtra("line", line8("1"))).setup().get();
        ListView stations = list(activity, R.id.listview_linedetail);
        TestEnv.waitFor(() -> stations.getCount() == 7);
        assertEquals("天津西站—>—>天津站", ((TextView) activity.findViewById(R.id.line_direction)).getText().toString());
        // Row 2, 鼓楼, shows the approaching bus's plate, its passenger count and its distance to
        // this station.
        List<String> guLou = TestEnv.texts(stations.getAdapter().getView(2, null, stations));
        assertEquals("[鼓楼, （津A10801）, 23人, 距离本站549米]", guLou.toString());

        // Tapping a station passes the line number and the station to StationDetailActivity. The
        // same station is also recorded in BusApplication.mClickStation.
        shadowOf(stations).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("lineNo"));
        assertEquals("鼓楼", ((Station) intent.getSerializableExtra("station")).getName());
        assertEquals("鼓楼", BusApplication.mClickStation.getName());

        // Switch loads the other direction, so the first station and the direction label swap
        // ends.
        activity.findViewById(R.id.btn_switch).performClick();
        TestEnv.waitFor(() -> "天津站".equals(((Station) stations.getItemAtPosition(0)).getName()));
        assertEquals("天津站—>—>天津西站", ((TextView) activity.findViewById(R.id.line_direction)).getText().toString());

        // Nothing reloads the emptied list until the 15 s refresh comes.
        View progress = activity.findViewById(R.id.pb_refresh);
        // Waiting for the progress bar to hide makes sure the switch's load has finished.
        // Otherwise a load still in flight could refill the list after the adapter is emptied.
        TestEnv.waitFor(() -> progress.getVisibility() == View.GONE);
        LineDetailAdapter adapter = (LineDetailAdapter) stations.getAdapter();
        adapter.clear();
        adapter.notifyDataSetChanged();
        // An always-true condition lets pending work run once. The list must stay empty, which
        // shows that nothing but the timer reloads it.
        TestEnv.waitFor(() -> true);
        assertEquals(0, stations.getCount());
        // Advancing 15 seconds fires the periodic refresh, which restores all seven stations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestEnv.waitFor(() -> stations.getCount() == 7);
    }

    @Test
    public void lineDetailLeftWhileLoadingClosesItsDialogsAndStopsRefreshing() {
        Line line = line8("1");
        // Loads stay queued while the detail goes through pause, resume and pause again.
        holdBackground();
        ActivityController<LineDetailActivity> controller = Robolectric.buildActivity(LineDetailActivity.class,
                new Intent().putExtra("line", line)).setup();
        controller.pause().resume().pause();
        // Two held loads are expected, one for each resume (the one inside setup and the explicit
        // one). Both finish after the last pause.
        assertEquals(2, runHeld());
        LineDetailActivity activity = controller.get();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Even though they finish while paused, the dialog tagged LineDetailActivity must be gone
        // and the list still fills with seven stations.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LineDetailActivity"));
        assertEquals(7, list(activity, R.id.listview_linedetail).getCount());
        // While paused, 15 seconds queue no refresh. Resuming queues exactly one load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, runHeld());
        controller.resume();
        assertEquals(1, runHeld());
    }

    @Test
    public void lineMapRefreshesOnlyWhileShownAndStopsLocatingWhenClosed() {
        // The map needs the line with its stations, so the detail is fetched first, synchronously.
        Line line = Client.getLineDetail(line8("1"));
        holdBackground();
        ActivityController<LineDetailMapActivity> controller = Robolectric.buildActivity(LineDetailMapActivity.class,
                new Intent().putExtra("line", line)).setup();
        // Setup queues one load, and the refresh at 15 seconds queues one more before the pause.
        assertEquals(1, runHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        controller.pause();
        assertEquals(1, runHeld());
        // While paused, 15 seconds queue nothing. After resume the next 15 seconds queue one
        // refresh again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, runHeld());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, runHeld());
        // After destroy and an idle, the main looper has nothing scheduled, so neither the refresh
        // nor the location work carries on.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void lineMapHoldsNumberedStationsBusesRouteAndLocation() {
        Line line = Client.getLineDetail(line8("1"));
        LineDetailMapActivity activity = Robolectric.buildActivity(LineDetailMapActivity.class,
                new Intent().putExtra("line", line)).setup().get();
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        // Overlays are expected in this order: route graphics, markers, then the user's location.
        // The markers are the seven stations plus one bus, and item 3 is the bus.
        TestEnv.waitFor(() -> map.getOverlays().size() == 3);
        List<Overlay> overlays = map.getOverlays();
        assertTrue(overlays.get(0) instanceof GraphicsOverlay);
        assertTrue(overlays.get(2) instanceof MyLocationOverlay);
        ItemizedOverlay<?> markers = (ItemizedOverlay<?>) overlays.get(1);
        assertEquals(8, markers.size());
        assertEquals("天津西站", markers.getItem(0).getTitle());
        assertEquals("津A10801", markers.getItem(3).getTitle());
        // onTap returning true means the map handled the tap on the first marker.
        assertTrue(markers.onTap(0));
    }

    @Test
    public void myLinesListsStoredLinesDeletesAndOpensDetail() {
        MyLineUtil store = store();
        store.insertLine(line8("1"));
        store.insertLine(line8("2"));
        Fragment section = TestEnv.section(5);
        ListView lines = (ListView) section.getView().findViewById(R.id.listView_lines);
        TestEnv.waitFor(() -> lines.getCount() == 2);
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, store.getLines().size());
        assertEquals(1, lines.getCount());

        // Tapping the remaining row opens the detail with a plain Line, checked by its exact
        // class.
        shadowOf(lines).performItemClick(0);
        Intent intent = shadowOf(section.getActivity()).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertSame(Line.class, intent.getSerializableExtra("line").getClass());
    }
}
