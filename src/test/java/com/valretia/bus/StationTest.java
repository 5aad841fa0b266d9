/*
 * Drives the station screens against the local bus server: the station search section of
 * MainActivity with its suggestions and saved history, StationLineListActivity,
 * StationDetailActivity, and StationListActivity. Each test builds its activities with Robolectric
 * and uses waitFor to idle the main looper until a background load fills a list. It then checks
 * the Intent a tap starts and what the stores hold. Expected names, counts and figures are what
 * the server answers for these queries.
 */
package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.db.MyStationUtil;
import com.valretia.bus.db.StationHistoryUtil;
import com.valretia.bus.tj.LineDetailActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.StationDetailActivity;
import com.valretia.bus.tj.StationLineListActivity;
import com.valretia.bus.tj.StationListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10 and 11: station search with its history, station detail and stations by name. */
@RunWith(RobolectricTestRunner.class)
public class StationTest extends TestEnv {

    /**
     * Goes from an empty search, to a suggestion pick, to the stored history and its delete
     * button, and on to a line of the picked station.
     */
    @Test
    public void stationSearchSuggestsKeepsHistoryAndOpensTheLinesThrough() {
        Fragment section = section(1);
        View view = section.getView();
        view.findViewById(R.id.btn_search).performClick();
        // Nothing has been typed yet, so search only shows the hint toast and starts nothing.
        assertEquals(section.getString(R.string.hint_stationsearch), ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView input = (AutoCompleteTextView) view.findViewById(R.id.input_station);
        input.setText("天津");
        // Suggestions arrive from the server in the background. The loop idles the looper until
        // the adapter holds all four matches for 天津.
        waitFor(() -> input.getAdapter().getCount() == 4);
        // A pick from the drop-down puts its text in the input, then tells the listener.
        assertEquals("天津站", input.getAdapter().getItem(1));
        input.setText("天津站");
        // Null parent and view are passed, so the listener cannot depend on them. The text set
        // just above is what a real pick would have placed in the input.
        input.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent intent = shadowOf(section.getActivity()).getNextStartedActivity();
        assertEquals(StationLineListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("天津站", intent.getStringExtra("stationName"));

        // A new MainActivity is built, so the history list is read again from the database. This
        // proves the pick was stored and not only shown.
        ListView history = (ListView) section(1).getView().findViewById(R.id.listView_stations);
        assertEquals(1, history.getCount());
        assertEquals("天津站", history.getItemAtPosition(0));
        // Row 0 is inflated straight from the adapter to reach its delete button. The click must
        // empty both the shown list and the stored history checked next.
        history.getAdapter().getView(0, null, history).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, history.getCount());
        StationHistoryUtil store = new StationHistoryUtil(RuntimeEnvironment.getApplication());
        store.open();
        assertEquals(0, store.getHistories().size());

        // The Intent captured from the pick is reused, so stationName arrives exactly as the
        // search sent it.
        StationLineListActivity lines = Robolectric.buildActivity(StationLineListActivity.class, intent).setup().get();
        ListView list = (ListView) lines.findViewById(R.id.listview_stationdetail);
        waitFor(() -> list.getCount() == 4);
        // Item 2 of the four lines is 13路. It must arrive at LineDetailActivity as a Serializable
        // Line extra.
        shadowOf(list).performItemClick(2);
        intent = shadowOf(lines).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13路", ((Line) intent.getSerializableExtra("line")).getName());
    }

    @Test
    public void stationDetailShowsTheLinesWithVehicleDistanceAndPeople() {
        // The station comes from a real search, keeping the one numbered 600_1_2. If the server
        // returned no such station, the extra would carry null.
        Station station = null;
        for (Station s : Client.stationSearch("营口道"))
            if (s.getNo().equals("600_1_2")) station = s;
        StationDetailActivity activity = Robolectric.buildActivity(StationDetailActivity.class,
                new Intent().putExtra("station", station).putExtra("lineNo", "600")).setup().get();
        ListView lines = (ListView) activity.findViewById(R.id.listview_stationdetail);
        // Waiting for any row and then asserting exactly two makes a wrong count fail at once, not
        // after the 15 second timeout.
        waitFor(() -> lines.getCount() > 0);
        assertEquals(2, lines.getCount());
        // Each row shows, in layout order, the line with its plate, the distance to this station
        // in metres, and a people count.
        assertEquals(Arrays.asList("8路(津A10801)", "距离本站3254米", "23人"),
                texts(lines.getAdapter().getView(0, null, lines)));
        assertEquals(Arrays.asList("600路(津A16001)", "距离本站1190米", "12人"),
                texts(lines.getAdapter().getView(1, null, lines)));
        shadowOf(lines).performItemClick(0);
        assertEquals(LineDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stationsByNameStoreTheTappedStationAndOpenItsDetail() throws Exception {
        // The controller is kept so that the activity can be taken through pause, stop and destroy
        // at the end.
        ActivityController<StationListActivity> controller = Robolectric.buildActivity(StationListActivity.class,
                new Intent().putExtra("stationName", "天津站")).setup();
        StationListActivity activity = controller.get();
        ListView stations = (ListView) activity.findViewById(R.id.listview_station_list);
        waitFor(() -> stations.getCount() == 4);
        // Row 1 shows 2, 天津站 and 下行 in layout order.
        assertEquals(Arrays.asList("2", "天津站", "下行"), texts(stations.getAdapter().getView(1, null, stations)));
        shadowOf(stations).performItemClick(1);
        MyStationUtil store = new MyStationUtil(activity);
        store.open();
        // The tap stores the station before the detail screen opens, and the stored entry is the
        // one tapped.
        assertEquals("8_2_0", store.getStations().get(0).getNo());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8_2_0", ((Station) intent.getSerializableExtra("station")).getNo());
        // Destroying the screen must close the database its mDBUtil opened; storeOpen reads that
        // state by reflection.
        controller.pause().stop().destroy();
        assertFalse(storeOpen(activity));
    }
}
