/*
 * Covers transfer search in MainActivity section 2, the plan screen TransferDetailActivity, and
 * the favourites section 3, all against the local bus server. Places are built as Baidu GeoPoints:
 * WGS-84 degrees are scaled to integer microdegrees and converted by the map SDK. This lets
 * expected coordinates be compared with the ones the app puts in its Transfer. Place inputs open
 * PromptActivity for a result; the test builds that activity itself, picks a place, and hands the
 * result back through receiveResult. store() reopens the transfer store to check what the screens
 * saved.
 */
package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valretia.bus.adapter.PlanAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Transfer;
import com.valretia.bus.db.MyLineUtil;
import com.valretia.bus.db.MyTransferUtil;
import com.valretia.bus.tj.LineSearchActivity;
import com.valretia.bus.tj.MainActivity;
import com.valretia.bus.tj.PromptActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.TransferDetailActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13 and 14: transfer search, transfer plans and favourites. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends TestEnv {

    /**
     * Multiplies degrees by 1e6 and truncates toward zero to get the int microdegrees that
     * GeoPoint takes, then converts from WGS-84 to Baidu coordinates.
     */
    private static GeoPoint baidu(double lat, double lng) {
        return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)));
    }

    /** 鼓楼 to 天津站, as picked places give them. */
    private static Transfer guLouToStation() {
        // Both ends go through the same conversion, so the expected values match the app's own
        // only if it converts picked places this way.
        GeoPoint start = baidu(39.1428, 117.1801);
        GeoPoint end = baidu(39.1364, 117.2101);
        return new Transfer("鼓楼", "天津站", start.getLatitudeE6(), start.getLongitudeE6(),
                end.getLatitudeE6(), end.getLongitudeE6());
    }

    /**
     * Each call opens a new connection on the application context, so reads see what any screen
     * has written.
     */
    private static MyTransferUtil store() {
        MyTransferUtil store = new MyTransferUtil(RuntimeEnvironment.getApplication());
        store.open();
        return store;
    }

    /** Touches a place input, types into PromptActivity and picks the first place. */
    private static void pick(MainActivity main, View input, String text) {
        // A bare ACTION_DOWN at 0,0 is all the input needs to request PromptActivity for a result.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PromptActivity.class.getName(), request.intent.getComponent().getClassName());
        PromptActivity prompt = Robolectric.buildActivity(PromptActivity.class, request.intent).setup().get();
        ((EditText) prompt.findViewById(R.id.input_prompt)).setText(text);
        ListView places = (ListView) prompt.findViewById(R.id.listView_prompts);
        // Place suggestions load in the background, so the looper is idled until there is at least
        // one to pick.
        waitFor(() -> places.getCount() > 0);
        shadowOf(places).performItemClick(0);
        assertTrue(prompt.isFinishing());
        // The result is handed back under the original request intent, so MainActivity gets it
        // under the request code it used.
        shadowOf(main).receiveResult(request.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
    }

    @Test
    public void transferSearchPicksPlacesUsesTheFixAndKeepsHistory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pos", 2)).setup();
        MainActivity main = controller.get();
        View view = shown(main).getView();
        EditText start = (EditText) view.findViewById(R.id.input_start);
        EditText end = (EditText) view.findViewById(R.id.input_end);
        View search = view.findViewById(R.id.btn_search);
        // Both inputs are empty, so search stops at the start hint.
        search.performClick();
        assertEquals(main.getString(R.string.hint_start), ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.1430);
        fix.setLongitude(117.1800);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix fills the start input with 我的位置. Idling the looper for a second lets the
        // delayed location delivery run.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("我的位置", start.getText().toString());
        search.performClick();
        // The start is now set but the end is still empty, so the end hint is shown.
        assertEquals(main.getString(R.string.hint_end), ShadowToast.getTextOfLatestToast());

        pick(main, end, "天津站");
        assertEquals("天津站", end.getText().toString());
        // Picking 鼓楼 replaces the location-based start, so the plan uses the picked place's
        // coordinates and not the GPS fix.
        pick(main, start, "鼓楼");
        assertEquals("鼓楼", start.getText().toString());
        search.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferDetailActivity.class.getName(), intent.getComponent().getClassName());
        Transfer transfer = (Transfer) intent.getSerializableExtra("transfer");
        // Only start latitude and end longitude are compared with the converted values, which is
        // enough to show both ends came from the picks.
        assertEquals(guLouToStation().getStartLat(), transfer.getStartLat());
        assertEquals(guLouToStation().getEndLng(), transfer.getEndLng());

        // Pausing and resuming the same activity makes the section show the search just saved. The
        // view found earlier is still the one on screen because nothing was recreated.
        controller.pause().resume();
        ListView history = (ListView) view.findViewById(R.id.listView_transfers);
        assertEquals(1, history.getCount());
        history.getAdapter().getView(0, null, history).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, history.getCount());
        assertEquals(0, store().getTransfers(MyTransferUtil.HISTORY).size());
    }

    @Test
    public void transferPlansByPolicyWithStepsMapFavouriteAndBack() {
        TransferDetailActivity activity = Robolectric.buildActivity(TransferDetailActivity.class,
                new Intent().putExtra("transfer", guLouToStation())).setup().get();
        ListView plans = (ListView) activity.findViewById(R.id.listView_plans);
        View layoutPlans = activity.findViewById(R.id.layout_plans);
        // The first policy's plans load on open. The single row must appear inside a visible
        // layout_plans.
        waitFor(() -> plans.getCount() == 1);
        assertEquals(View.VISIBLE, layoutPlans.getVisibility());
        for (int policy : new int[] { R.id.btn_transfer_first, R.id.btn_walk_first, R.id.btn_time_first }) {
            ((PlanAdapter) plans.getAdapter()).clear();
            activity.findViewById(policy).performClick();
            waitFor(() -> plans.getCount() == 1);
        }
        // The first text of a plan row is the line it rides, 8路 here.
        assertEquals("8路", texts(plans.getAdapter().getView(0, null, plans)).get(0));

        shadowOf(plans).performItemClick(0);
        View layoutPlan = activity.findViewById(R.id.layout_plan);
        assertEquals(View.VISIBLE, layoutPlan.getVisibility());
        ViewGroup steps = (ViewGroup) activity.findViewById(R.id.layout_plan_detail);
        List<String> texts = texts(steps);
        // Five step texts run from 鼓楼 to 天津站, with the ride on 8路 at index 2.
        assertEquals(5, texts.size());
        assertEquals("鼓楼", texts.get(0));
        assertEquals("天津站", texts.get(4));
        assertTrue(texts.get(2).startsWith("乘坐8路"));
        // Every step that starts with 乘坐 is clicked. The next started activity must be
        // LineSearchActivity with the ridden line's name.
        for (int i = 0; i < steps.getChildCount(); i++) {
            View step = steps.getChildAt(i);
            if (step instanceof TextView && ((TextView) step).getText().toString().startsWith("乘坐")) {
                step.performClick();
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8路", intent.getStringExtra("line"));

        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        // btn_right shows the map, with the transit route as the first overlay and the location
        // overlay as the second.
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertTrue(map.getOverlays().get(0) instanceof TransitOverlay);
        assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);

        // btn_menu goes back one level per click: from the map to the plan, then from the plan to
        // the plan list. From the list, it finishes the activity.
        View back = activity.findViewById(R.id.btn_menu);
        back.performClick();
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(View.VISIBLE, layoutPlan.getVisibility());
        back.performClick();
        assertEquals(View.GONE, layoutPlan.getVisibility());
        assertEquals(View.VISIBLE, layoutPlans.getVisibility());
        assertEquals(View.VISIBLE, plans.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());

        // Finishing only marks the activity, so its views still respond. The favourite button
        // toggles: the first click stores the pair as FAVORITE and findTransfer returns 1; the
        // second click deletes it and findTransfer returns 0.
        View favorite = activity.findViewById(R.id.btn_favorite);
        favorite.performClick();
        assertEquals(activity.getString(R.string.text_favorite_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, store().findTransfer(guLouToStation(), MyTransferUtil.FAVORITE));
        favorite.performClick();
        assertEquals(activity.getString(R.string.text_favorite_delete_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store().findTransfer(guLouToStation(), MyTransferUtil.FAVORITE));
    }

    @Test
    public void noPlanGivesTheNoResultToast() {
        // The start is 北京 and the end is the usual 天津站. The server returns no plan for this pair,
        // so the screen shows no_result once its request completes.
        GeoPoint far = baidu(39.9087, 116.3975);
        Transfer beijing = new Transfer("北京", "天津站", far.getLatitudeE6(), far.getLongitudeE6(),
                guLouToStation().getEndLat(), guLouToStation().getEndLng());
        Activity activity = Robolectric.buildActivity(TransferDetailActivity.class,
                new Intent().putExtra("transfer", beijing)).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesShowStoredLinesAndFavouriteTransfers() {
        MyLineUtil lines = new MyLineUtil(RuntimeEnvironment.getApplication());
        lines.open();
        // The first 13路 result from the server is saved as a line. One favourite and one history
        // transfer are stored, so the transfer list must show only the favourite.
        lines.insertLine(Client.lineSearch("13路").get(0));
        store().insertTransfer(guLouToStation(), MyTransferUtil.FAVORITE);
        store().insertTransfer(new Transfer("天塔", "八里台", 1, 1, 2, 2), MyTransferUtil.HISTORY);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pos", 3)).setup();
        // recreate rebuilds the activity and restores the section. The next assertion checks that
        // the child container still holds exactly one child afterwards.
        controller.recreate();
        Fragment favorites = shown(controller.get());
        assertEquals(1, ((ViewGroup) favorites.getView().findViewById(R.id.container)).getChildCount());
        ListView lineList = (ListView) favorites.getView().findViewById(R.id.listView_lines);
        waitFor(() -> lineList.getCount() == 1);
        assertEquals("13路", texts(lineList.getAdapter().getView(0, null, lineList)).get(1));

        // btn_mytransfer swaps the child fragment. Its transactions are committed so that the new
        // fragment's list, which also uses the id listView_lines, can be found.
        favorites.getView().findViewById(R.id.btn_mytransfer).performClick();
        favorites.getChildFragmentManager().executePendingTransactions();
        ListView transfers = (ListView) favorites.getChildFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.listView_lines);
        waitFor(() -> transfers.getCount() == 1);
        // The row's second text is the start and end joined by " - ". The stored HISTORY transfer
        // does not appear.
        assertEquals("鼓楼 - 天津站", texts(transfers.getAdapter().getView(0, null, transfers)).get(1));
        shadowOf(transfers).performItemClick(0);
        assertEquals(TransferDetailActivity.class.getName(),
                shadowOf(favorites.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
