/*
 * Runs ReachService and GetoffService directly, with intents built by hand and no screen. setUp
 * makes AsyncTask work run inline, so each check's server query completes while the main looper is
 * idled, and it also clears the static reminder stations. At each check the services read
 * BusApplication.mReachStation or mGetoffStation. While the station is set and the distance is
 * over the chosen mile, they check again 30 seconds later; once the station is null, the next
 * check stops the service. A null start intent stops the service at once.
 */
package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;

import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.tj.BusApplication;
import com.valretia.bus.tj.GetoffService;
import com.valretia.bus.tj.ReachService;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

/** The arrival and get-off reminders: alert within the chosen distance, otherwise check again. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends TestEnv {

    // 鼓楼, station 2 of line 8 direction 1; the bus 津A10801 is between stations 1 and 2.
    private static final Station GULOU = new Station("8_1_2", "鼓楼", 117.1801, 39.1428, "1");
    private static final Line LINE8 = new Line("8", "8路", "天津西站", "天津站", "6:00-22:00", "1", "1");

    @Before
    public void setUp() {
        // The reminder's server query then runs when the check runs, on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static stations outlive a single test in the same process, so they are reset
        // before each one.
        BusApplication.mReachStation = null;
        BusApplication.mGetoffStation = null;
    }

    @Test
    public void reachAlertsWhenTheBusIsWithinTheMileAndOtherwiseWaits() {
        // Built with no intent; onStartCommand with a null intent must stop the service at once.
        ReachService restarted = Robolectric.buildService(ReachService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        // The server's current distance to 鼓楼 is the threshold. The test sets one reminder one
        // metre below it and one exactly at it.
        int real = Client.ReachRemind("8", GULOU.getNo());
        assertTrue(real > 0);

        // At real − 1 the bus is just outside the mile. The first check shows no dialog and keeps
        // the station set.
        ReachService waiting = reach(GULOU, real - 1);
        idle(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GULOU, BusApplication.mReachStation);
        BusApplication.mReachStation = null; // the next check then stops the service
        // With the station cleared, nothing happens for 29 more seconds, and the check at 30
        // seconds stops the service.
        idle(29);
        assertFalse(shadowOf(waiting).isStoppedBySelf());
        idle(1);
        assertTrue(shadowOf(waiting).isStoppedBySelf());

        // The bus has already passed station 0, so even a 100000 m reminder shows nothing and
        // keeps the service running.
        Station before = new Station("8_1_0", "天津西站", 117.1632, 39.1589, "1");
        ReachService none = reach(before, 100000);
        idle(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, BusApplication.mReachStation);
        assertFalse(shadowOf(none).isStoppedBySelf());

        // At exactly the real distance the check alerts: a dialog shows, the phone vibrates and a
        // wake lock is held, then the station is cleared and the service stops. Equality therefore
        // counts as within the mile.
        ReachService alerting = reach(GULOU, real);
        idle(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("鼓楼站已经小于" + real + "米"));
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(BusApplication.mReachStation);
        assertTrue(shadowOf(alerting).isStoppedBySelf());
    }

    @Test
    public void getoffAlertsWithinTheMileWaitsFartherAndStopsWithoutAStation() {
        GetoffService restarted = Robolectric.buildService(GetoffService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        // With no mGetoffStation set, the first check after 5 seconds stops the service without
        // any alert.
        GetoffService unset = getoff(1000);
        idle(5);
        assertTrue(shadowOf(unset).isStoppedBySelf());
        assertNull(ShadowDialog.getLatestDialog());

        // A fix about 200 m north of the station.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 0.0018 degree of latitude is roughly 200 m, and the accepted 150 to 250 m range leaves
        // room for the distance formula.
        fix.setLatitude(GULOU.getLat() + 0.0018);
        fix.setLongitude(GULOU.getLng());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Supplied as the last known GPS location, where the service reads it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        BusApplication.mGetoffStation = GULOU;

        // A 1000 m reminder covers that distance, so the service alerts, vibrates and stops.
        GetoffService near = getoff(1000);
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        Matcher m = Pattern.compile("鼓楼站还有(\\d+)米").matcher(shadowOf(dialog).getMessage());
        assertTrue(m.find());
        int distance = Integer.parseInt(m.group(1));
        assertTrue(distance > 150 && distance < 250);
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertTrue(shadowOf(near).isStoppedBySelf());

        // distance − 1 falls just short, so no second dialog appears and the service keeps
        // waiting.
        GetoffService far = getoff(distance - 1);
        idle(5);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(shadowOf(far).isStoppedBySelf());
        BusApplication.mGetoffStation = null; // the next check then stops the service
        idle(29);
        assertFalse(shadowOf(far).isStoppedBySelf());
        idle(1);
        assertTrue(shadowOf(far).isStoppedBySelf());

        // At exactly the measured distance it alerts again, which makes two shown dialogs.
        BusApplication.mGetoffStation = GULOU;
        getoff(distance);
        idle(5);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    private static ReachService reach(Station station, int mile) {
        // The static station is set before the start because the service reads it at each check.
        // The mile travels as a string.
        BusApplication.mReachStation = station;
        Intent it = new Intent().putExtra("line", LINE8).putExtra("mile", String.valueOf(mile))
                .putExtra("station", station);
        return Robolectric.buildService(ReachService.class, it).create().startCommand(0, 1).get();
    }

    private static GetoffService getoff(int mile) {
        // Unlike reach, this helper leaves mGetoffStation alone, so callers set or clear it
        // themselves.
        Intent it = new Intent().putExtra("mile", String.valueOf(mile)).putExtra("station", GULOU);
        return Robolectric.buildService(GetoffService.class, it).create().startCommand(0, 1).get();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
    }
}
