/*
 * Drives three screens through TestEnv's helpers: the news section lists items and opens one in
 * NewsActivity, the update section shows the server's version beside the installed one and hands a
 * download link to a viewer, and RealtimeActivity loads a bus picture. The realtime test depends
 * on its order of steps. Its first start must write the picture into the disk cache before the
 * second start can read it there, and the unknown bus number comes last so that only the default
 * drawable can appear.
 */
package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valretia.bus.api.Client;
import com.valretia.bus.tj.NewsActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.RealtimeActivity;
import com.valretia.bus.utils.FileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 15, 17 and 18: news, the update check and the realtime picture. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends TestEnv {

    @Test
    public void newsListsTheServersNewsNewestFirstAndShowsOne() {
        // Section 4 of the main screen is the news section. Its list fills asynchronously, so the
        // test waits for all three rows before it reads any of them.
        Fragment section = section(4);
        ListView news = (ListView) section.getView().findViewById(R.id.listView_news);
        waitFor(() -> news.getCount() == 3);
        // Row 0 is expected to hold the newest item, title first and then its date, and row 2 the
        // oldest. Checking both ends proves the newest-first order.
        assertEquals(Arrays.asList("8路线路调整通知", "2025-12-15"), texts(news.getAdapter().getView(0, null, news)));
        assertEquals("实时公交查询上线", texts(news.getAdapter().getView(2, null, news)).get(0));

        // Clicking row 0 starts NewsActivity for that item. Its content view shows the screen
        // title, then the item's title, date and body, in that order.
        shadowOf(news).performItemClick(0);
        NewsActivity activity = next(section.getActivity());
        assertEquals(Arrays.asList("公交资讯", "8路线路调整通知", "2025-12-15",
                "即日起8路公交车在营口道站增设临时站台，请乘客留意。"),
                texts(activity.findViewById(android.R.id.content)));
    }

    @Test
    public void updateShowsBothVersionsAndOpensTheNewerDownload() {
        // Section 6 is the update screen. The newest version arrives from the server, so the label
        // for the local version is checked only after that label has filled.
        Fragment section = section(6);
        TextView newest = (TextView) section.getView().findViewById(R.id.version_new);
        waitFor(() -> newest.getText().toString().equals("最新版本：1.1"));
        assertEquals("（当前版本：1.0）", ((TextView) section.getView().findViewById(R.id.version_local)).getText().toString());
        section.getView().findViewById(R.id.btn_update).performClick();
        Intent intent = shadowOf(section.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download link must sit under the same server base as the API calls, with the
        // common.action endpoint replaced by the download path.
        assertTrue(intent.getDataString().startsWith(SERVER.url().replace("common.action", "download/")));
    }

    @Test
    public void realtimePictureLoadsThroughTheDiskCacheElseTheDefault() {
        // Mounting external storage lets FileUtil use its disk cache. Without it the second start
        // would find no cached file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first start fetches this bus's picture over the network. A bitmap 64 pixels wide
        // marks the server's image rather than the default drawable.
        RealtimeActivity activity = Robolectric.buildActivity(RealtimeActivity.class,
                new Intent().putExtra("busNo", "津A10801")).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.imageView_realtime);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);

        // The second start finds the picture in the disk cache.
        assertTrue(FileUtil.getDiskCache().exists(Client.RealtimeImage("津A10801")));
        // A second activity for the same bus must show the same 64-pixel picture, now that the
        // cached file exists.
        activity = Robolectric.buildActivity(RealtimeActivity.class,
                new Intent().putExtra("busNo", "津A10801")).setup().get();
        ImageView cached = (ImageView) activity.findViewById(R.id.imageView_realtime);
        waitFor(() -> cached.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cached.getDrawable()).getBitmap().getWidth() == 64);

        // This bus number is expected to have no picture, so the view falls back to ic_default.
        // The check uses the resource id the drawable was created from.
        activity = Robolectric.buildActivity(RealtimeActivity.class,
                new Intent().putExtra("busNo", "津Z00000")).setup().get();
        ImageView none = (ImageView) activity.findViewById(R.id.imageView_realtime);
        waitFor(() -> none.getDrawable() != null);
        assertEquals(R.drawable.ic_default, shadowOf(none.getDrawable()).getCreatedFromResId());
    }
}
