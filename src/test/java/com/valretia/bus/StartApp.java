/*
 * Launches IndexActivity under Robolectric the way its launcher would, pointed at the local
 * BusServer. It waits until the server has counted at least one start. It then draws the window's
 * decor view into a bitmap, saves that as target/screen-home.png, and prints the visible texts.
 */
package com.valretia.bus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valretia.bus.tj.IndexActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as its launcher does, against the bus server stand-in; saves the
 * screen to target/screen-home.png and prints its texts. Run by the README's start command, not
 * by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestEnv {

    @Test
    public void start() throws Exception {
        System.out.println("bus server stand-in: " + TestEnv.SERVER.url());
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // setup() only takes the activity to resumed, so the start report may still be pending.
        // waitFor idles the main looper until the server's counter moves, and fails after 15
        // seconds.
        TestEnv.waitFor(() -> TestEnv.SERVER.starts() > 0);
        System.out.println("starts reported to the server: " + TestEnv.SERVER.starts());

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs at the window's current size give every view a size before drawing. A zero
        // width or height would make createBitmap throw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored. The target directory
            // must already exist, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        System.out.println("texts: " + TestEnv.texts(screen));
    }
}
