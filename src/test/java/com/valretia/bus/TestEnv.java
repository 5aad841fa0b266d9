/*
 * Shared base for the Robolectric tests. A static initializer starts one BusServer for the whole
 * JVM and puts its URL in the bus.url system property. Because every test class extends this one,
 * that setting exists before any app class reads it. The helpers then act as the system would:
 * waitFor polls the main looper, holdBackground and runHeld capture and replay the app's
 * background tasks, section, shown and next build screens from intents, and texts gathers the
 * visible strings under a view.
 */
package com.valretia.bus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import busserver.BusServer;

import com.valretia.bus.tj.MainActivity;
import com.valretia.bus.tj.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The bus server stand-in, started once on loopback with the app's server setting pointed at it,
 * and the waits that the app's background requests need. Test classes extend it, so that the
 * setting is in place before the app's client is loaded.
 */
public class TestEnv {

    /**
     * One server instance serves every test class in the JVM. Tests read its counters, such as
     * starts(), to see what the app reported.
     */
    public static final BusServer SERVER;

    static {
        try {
            // A start failure is rethrown as ExceptionInInitializerError, so every subclass fails
            // to load instead of running with no server.
            SERVER = BusServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("bus.url", SERVER.url());
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before the deadline, so a condition that already holds returns
        // even after 15 seconds. Each round idles the looper and then sleeps 20 ms, so background
        // threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The background halves of the app's tasks, held from holdBackground() until runHeld(). */
    private static final List<Runnable> HELD = new ArrayList<>();

    /** Holds the app's background work, so that a screen can be paused while it loads. */
    public static void holdBackground() {
        // Clearing first keeps work captured by an earlier hold from being replayed later.
        HELD.clear();
        // Robolectric's paused AsyncTask shadow hands each background runnable to HELD::add
        // instead of running it, so nothing loads until runHeld.
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
    }

    /** Runs the held background work, then the results on the main looper; returns how many ran. */
    public static int runHeld() {
        int ran = 0;
        // Runs the held work in the order it was queued. The emptiness check is repeated, so work
        // added while running is drained too. The idle afterwards delivers the results that were
        // posted to the main looper.
        while (!HELD.isEmpty()) {
            HELD.remove(0).run();
            ran++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /** Whether the database that a screen's store (its mDBUtil) opened is still open. */
    public static boolean storeOpen(Activity screen) throws ReflectiveOperationException {
        // getDeclaredField only searches the screen's own class, so a screen whose mDBUtil lives
        // in a superclass throws NoSuchFieldException. A null store or null mDb ends in
        // NullPointerException.
        Field util = screen.getClass().getDeclaredField("mDBUtil");
        util.setAccessible(true);
        Object store = util.get(screen);
        Field db = store.getClass().getDeclaredField("mDb");
        db.setAccessible(true);
        return ((SQLiteDatabase) db.get(store)).isOpen();
    }

    /** Opens MainActivity at a section, as a home tile does, and returns the section shown. */
    public static Fragment section(int pos) {
        // The pos extra picks the section that MainActivity shows at start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pos", pos)).setup().get();
        return shown(main);
    }

    public static Fragment shown(MainActivity main) {
        // Pending fragment transactions are committed first, so the fragment in the container is
        // attached before it is looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // This is the next queued start request. If the activity started nothing, it is null and
        // the lookup below throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped along with its whole subtree. Empty TextViews are left
        // out too, so list indexes count only non-empty visible texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
