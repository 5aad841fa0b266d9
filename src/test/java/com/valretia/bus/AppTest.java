/*
 * Robolectric tests of the home screen and MainActivity. The first test starts IndexActivity,
 * waits until the server's start count goes up, then clicks each home tile and checks that
 * MainActivity is started with the expected "pos" extra. The second builds MainActivity at every
 * position, then walks the menu through all eight picks. Both rely on SECTIONS listing the
 * fragments in the order MainActivity.showSection gives positions.
 */
package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.valretia.bus.tj.AboutFragment;
import com.valretia.bus.tj.IndexActivity;
import com.valretia.bus.tj.LineSearchFragment;
import com.valretia.bus.tj.MainActivity;
import com.valretia.bus.tj.MyFavoriteFragment;
import com.valretia.bus.tj.MyLineFragment;
import com.valretia.bus.tj.NewsFragment;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.StationSearchFragment;
import com.valretia.bus.tj.TransferSearchFragment;
import com.valretia.bus.tj.UpdateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the home screen's tiles and the sections they open. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends TestEnv {

    /**
     * Index equals position: entry 0 is the default case of showSection and entries 1 to 7 follow
     * its cases. Reordering this array or the switch breaks both tests.
     */
    private static final Class<?>[] SECTIONS = { LineSearchFragment.class, StationSearchFragment.class,
            TransferSearchFragment.class, MyFavoriteFragment.class, NewsFragment.class, MyLineFragment.class,
            UpdateFragment.class, AboutFragment.class };

    @Test
    public void homeTilesOpenTheirSectionsAndTheStartIsReported() {
        // The count is taken before the activity starts, so the wait below only passes once this
        // launch has been reported.
        int starts = TestEnv.SERVER.starts();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TestEnv.waitFor(() -> TestEnv.SERVER.starts() > starts);

        // Paired by index with positions, so the transfer tile must send 2, the line search tile
        // 0, the about tile 7, and so on.
        int[] tiles = { R.id.layout_transfer, R.id.layout_linesearch, R.id.layout_aboutus,
                R.id.layout_stationsearch, R.id.layout_favorite, R.id.layout_news };
        int[] positions = { 2, 0, 7, 1, 3, 4 };
        for (int i = 0; i < tiles.length; i++) {
            index.findViewById(tiles[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click is checked
            // against its own intent.
            Intent intent = shadowOf(index).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(positions[i], intent.getIntExtra("pos", -1));
        }
    }

    @Test
    public void eachPositionShowsItsSectionAndTheMenuReachesAllEight() {
        for (int pos = 0; pos < SECTIONS.length; pos++) {
            // A fresh activity for each position, so only the "pos" extra decides which section is
            // shown first.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("pos", pos)).setup().get();
            assertEquals(SECTIONS[pos], TestEnv.shown(main).getClass());
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pos", 0)).setup().get();
        for (int pick = 0; pick < SECTIONS.length; pick++) {
            // The menu button is looked up in the section shown at that moment, which shows every
            // section's layout has btn_menu.
            TestEnv.shown(main).getView().findViewById(R.id.btn_menu).performClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = menu.getListView();
            // Eight entries means R.array.sections has exactly one entry per position in SECTIONS.
            assertEquals(8, items.getCount());
            shadowOf(menu).clickOnItem(pick);
            // Fragment commits run later, not at once, so the check below comes only after this
            // waitFor call returns.
            TestEnv.waitFor(() -> true);
            assertEquals(SECTIONS[pick], TestEnv.shown(main).getClass());
        }
        // The last pick is 7, so the section shown is AboutFragment and its text must include
        // R.string.about.
        assertTrue(TestEnv.texts(TestEnv.shown(main).getView()).contains(main.getString(R.string.about)));
    }
}
