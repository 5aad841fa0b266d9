package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.Spinner;

import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.tj.BusApplication;
import com.valretia.bus.tj.GetoffActivity;
import com.valretia.bus.tj.GetoffService;
import com.valretia.bus.tj.LineDetailActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.ReachActivity;
import com.valretia.bus.tj.ReachService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: the arrival and get-off reminders, from a line's detail to the alert. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends TestEnv {

    /**
     * The helpers share these fields. The application provides started services, toasts and system
     * services; the detail screen and its station list come from openLine8.
     */
    private Application app;
    private LineDetailActivity detail;
    private ListView stations;

    @Before
    public void openLine8() {
        BusApplication.mReachStation = null;
        BusApplication.mGetoffStation = null;
        app = RuntimeEnvironment.getApplication();
        Line line = Client.lineSearch("8路").get(0);
        detail = Robolectric.buildActivity(LineDetailActivity.class, new Intent().putExtra("line", line)).setup().get();
        stations = (ListView) detail.findViewById(R.id.listview_linedetail);
        waitFor(() -> stations.getCount() == 7);
    }

    /**
     * Gets a fresh view for the row from the adapter and clicks the button inside it. The click
     * therefore goes through the views the adapter binds.
     */
    private void tap(int row, int button) {
        stations.getAdapter().getView(row, null, stations).findViewById(button).performClick();
    }

    /** Picks the distance at index in the alert screen opened by the last tap and confirms it. */
    private Intent confirm(int index) {
        Activity alert = next(detail);
        ((Spinner) alert.findViewById(R.id.spinner_miles)).setSelection(index);
        // Idling after setSelection lets the spinner deliver its selection before confirm reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        alert.findViewById(R.id.btn_confirm).performClick();
        assertTrue(alert.isFinishing());
        // Confirm must finish the alert screen. The service it started is taken from the
        // application's queue of started services.
        return shadowOf(app).getNextStartedService();
    }

    private void assertAlerted(String message) {
        // Reads the newest dialog's message and checks that the vibrator is running.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void arrivalReminderAlertsOnceTheBusIsThatCloseAndASecondTapClearsIt() {
        tap(2, R.id.btn_reach);
        // Spinner index 1 gives a 600 m reminder; index 0 gives 300 m in the get-off test.
        Intent service = confirm(1);
        assertEquals(ReachService.class.getName(), service.getComponent().getClassName());
        assertEquals("600", service.getStringExtra("mile"));
        assertEquals("鼓楼", BusApplication.mReachStation.getName());
        assertEquals(app.getString(R.string.reach_remind_setted), ShadowToast.getTextOfLatestToast());

        // The bus 津A10801 is 549 m before 鼓楼.
        Robolectric.buildService(ReachService.class, service).create().startCommand(0, 1);
        // One second of looper time lets the service run its first check. The bus, 549 m away, is
        // inside 600 m, so it alerts and clears mReachStation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertAlerted("8路距离鼓楼站已经小于600米");
        assertNull(BusApplication.mReachStation);

        // The reminder is set again, and one more tap clears it without starting the alert screen.
        tap(2, R.id.btn_reach);
        confirm(1);
        tap(2, R.id.btn_reach);
        assertNull(BusApplication.mReachStation);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void getoffReminderOffersSettingsWithoutGpsAndAlertsNearTheStation() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the get-off button shows the no-GPS dialog. Its positive button opens the
        // location settings screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(4, R.id.btn_getoff);
        AlertDialog noGps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_gps), shadowOf(noGps).getMessage().toString());
        noGps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(detail).getNextStartedActivity().getAction());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(4, R.id.btn_getoff);
        // Row 4 is 营口道. The service receives the very Station object that is also stored in
        // mGetoffStation.
        Intent service = confirm(0);
        assertEquals(GetoffService.class.getName(), service.getComponent().getClassName());
        assertEquals("300", service.getStringExtra("mile"));
        Station yingKouDao = (Station) service.getSerializableExtra("station");
        assertEquals("营口道", yingKouDao.getName());
        assertSame(yingKouDao, BusApplication.mGetoffStation);
        assertEquals(app.getString(R.string.getoff_remind_setted), ShadowToast.getTextOfLatestToast());

        // A fix about 110 m north of 营口道.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 0.001 degree of latitude is roughly 111 m, so the message pattern accepts 100 to 119 m.
        fix.setLatitude(yingKouDao.getLat() + 0.001);
        fix.setLongitude(yingKouDao.getLng());
        fix.setTime(System.currentTimeMillis());
        // The location is given before the service starts. Five seconds later it is inside 300 m,
        // so the service alerts and stops itself.
        shadowOf(locations).simulateLocation(fix);
        Service getoff = Robolectric.buildService(GetoffService.class, service).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().matches("您距离营口道站还有1[01][0-9]米,请做好下车准备"));
        assertTrue(shadowOf(getoff).isStoppedBySelf());

        // A further tap must leave no get-off station and open no screen.
        tap(4, R.id.btn_getoff);
        assertNull(BusApplication.mGetoffStation);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
