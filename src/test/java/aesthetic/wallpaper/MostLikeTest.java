/*
 * Robolectric tests of the ranking screen, which lists images by views, likes or shares. The four
 * arrays run in parallel by type index 0 to 2: the Type extra, the action bar title, the server
 * endpoint that ranks by that type and the count field it ranks on. open reaches the screen
 * through the home drawer as a user would, and expected orders come from the whole ranking fetched
 * from the server.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aesthetic.wallpaper.Activity.Detailpage;
import aesthetic.wallpaper.Activity.MainActivity;
import aesthetic.wallpaper.Activity.MostLike;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MostLikeTest {
    private static final String[] TYPES = {"View", "Like", "Share"};
    private static final String[] TITLES = {"TRENDING", "MOST LIKED", "MOST SHARED"};
    private static final String[] ENDPOINTS = {"mostviewdetail", "mostlikedetail", "mostsharedetail"};
    private static final String[] COUNTS = {"views", "likes", "shares"};

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /** The ranking screen as the home screen's drawer opens it (TRENDING is entry 2). */
    private static MostLike open(int type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the ads config answer before using the drawer.
        Wait.until(() -> MainActivity.adVisibility != null);
        ((ListView) main.findViewById(R.id.navList)).performItemClick(null, 2 + type, 2 + type);
        return Robolectric.buildActivity(MostLike.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView loaded(MostLike screen, int count) {
        RecyclerView grid = screen.findViewById(R.id.rv_mostLike);
        // Waits for the exact count, not just any, so a page still loading is not mistaken for
        // done.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() > 0);
        return grid;
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        // arrImageList is the screen's static list in grid order.
        for (aesthetic.wallpaper.Model_class.Model_Images image : MostLike.arrImageList) {
            ids.add(image.getId());
        }
        return ids;
    }

    private static JSONArray ranking(int type) throws Exception {
        return Wait.api("apicontrollers/" + ENDPOINTS[type] + ".php?page=1&pp=1000")
                .getJSONObject("response").getJSONObject("data").getJSONArray("mostlike");
    }

    @Test
    public void eachRankingShowsItsTitleAndTheServersOrderPaged() throws Exception {
        for (int type = 0; type < TYPES.length; type++) {
            MostLike screen = open(type);
            assertEquals(TITLES[type], ((TextView) screen.getSupportActionBar().getCustomView()).getText().toString());
            RecyclerView grid = loaded(screen, 12);
            // Scrolling to the end loads the second page of 12.
            grid.scrollBy(0, 100000);
            loaded(screen, 24);
            JSONArray ranking = ranking(type);
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                expected.add(ranking.getJSONObject(i).getString("id"));
                if (i > 0) {
                    // Also checks that the server's counts never rise down the list; likes 9, 7, 7
                    // would pass.
                    assertTrue(ranking.getJSONObject(i - 1).getInt(COUNTS[type]) >= ranking.getJSONObject(i).getInt(COUNTS[type]));
                }
            }
            assertEquals(expected, ids());
        }
    }

    @Test
    public void anImageLikedInDetailMovesUpInMostLiked() throws Exception {
        MostLike screen = open(1);
        RecyclerView grid = loaded(screen, 12);
        JSONArray ranking = ranking(1);
        // Finds the first row whose count equals the row above: with likes 9, 7, 7, tied is 2. One
        // more like puts that image at 8, above the 7 at index 1, so it must rise.
        int tied = 1;
        while (ranking.getJSONObject(tied - 1).getInt("likes") != ranking.getJSONObject(tied).getInt("likes")) {
            tied++;
        }
        String id = ids().get(tied);
        // Brings the row into layout so its view holder exists.
        grid.scrollToPosition(tied);
        Wait.idle(50);
        grid.findViewHolderForAdapterPosition(tied).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The Activity extra tells the detail page its images came from MostLike.
        assertEquals("MostLike", detail.getStringExtra("Activity"));
        Detailpage page = Robolectric.buildActivity(Detailpage.class, detail).setup().get();
        // The header counts within the 12 loaded ranking images, one-based.
        assertEquals((tied + 1) + " of 12", ((TextView) page.findViewById(R.id.txtHeader)).getText().toString());
        page.findViewById(R.id.fab_like).performClick();
        Wait.idle(300);

        // A fresh screen reloads the ranking after the like.
        loaded(open(1), 12);
        assertTrue(ids().indexOf(id) < tied);
    }

    @Test
    public void offlineShowsCheckConnectionAndRetryLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Started directly with the Type extra, skipping the drawer.
        MostLike screen = Robolectric.buildActivity(MostLike.class, new Intent().putExtra("Type", "Share")).setup().get();
        View panel = screen.findViewById(R.id.relCheckInternetConnection);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.relLoadImage).performClick();
        // Back online, retry hides the panel at once and loads the first page.
        assertEquals(View.GONE, panel.getVisibility());
        loaded(screen, 12);
    }

    @Test
    public void aFailedFirstPageOffersRetryAndAFailedNextPageIsAskedAgain() throws Exception {
        // A one-element array carries the activity out of the lambda, whose captured locals must
        // be effectively final.
        MostLike[] started = new MostLike[1];
        // The first page request fails inside this block, so the screen ends on the connection
        // panel.
        Wait.failing("mostsharedetail", () -> {
            started[0] = Robolectric.buildActivity(MostLike.class, new Intent().putExtra("Type", "Share")).setup().get();
            Wait.until(() -> started[0].findViewById(R.id.relCheckInternetConnection).getVisibility() == View.VISIBLE);
        });
        MostLike screen = started[0];
        // The loading dialog is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.relLoadImage).performClick();
        RecyclerView grid = loaded(screen, 12);

        View progress = screen.findViewById(R.id.progrerss);
        // Page 2 fails while the progress view shows and then hides.
        Wait.failing("page=2", () -> {
            grid.scrollBy(0, 100000);
            Wait.until(() -> progress.getVisibility() == View.GONE);
        });
        // A small scroll up and back to the end asks for page 2 again, which now loads.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100000);
        loaded(screen, 24);
        JSONArray ranking = ranking(2);
        // Row 12 is the first image of page 2, in server order.
        assertEquals(ranking.getJSONObject(12).getString("id"), ids().get(12));
    }

    @Test
    public void drawerGoesHomeAndBackAsksBeforeClosing() {
        MostLike screen = open(0);
        ((ListView) screen.findViewById(R.id.navList)).performItemClick(null, 0, 0);
        // Entry 0 goes home and finishes the ranking screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // MOST SHARED gets the same exit dialog as home.
        MainActivityTest.exitDialogNoKeepsYesCloses(open(2));
    }
}
