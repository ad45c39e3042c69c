/*
 * Robolectric tests of the home screen: its action bar and drawer, the paged image feed, device
 * registration, search, the offline panel with retry, the ads config, drawer navigation and the
 * exit dialog. Expected feeds and ids are fetched from the test server with Wait.api rather than
 * written into the tests, so they follow whatever data the server holds. setUp starts that server
 * and fixes the device's ANDROID_ID, which registration sends and
 * registersOnceAndKeepsTheIdOfTheDevice queries back. Lists such as MainActivity.imagesList are
 * static, so tests read them only after each load settles.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import aesthetic.wallpaper.Activity.Categories;
import aesthetic.wallpaper.Activity.CategoryDeatilpage;
import aesthetic.wallpaper.Activity.Detailpage;
import aesthetic.wallpaper.Activity.MainActivity;
import aesthetic.wallpaper.Activity.MostLike;
import aesthetic.wallpaper.Activity.Offline;
import aesthetic.wallpaper.Activity.Setting;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Wait.startServer();
        // A fixed device id makes the registration request predictable, so the server can be asked
        // for the same user afterwards.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-main-test");
    }

    static { org.robolectric.shadows.ShadowLog.stream = System.out; }
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView loadedGrid(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_main);
        // Waits for items and for at least one laid-out row, since row lookups return nothing
        // before layout.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return grid;
    }

    private static List<String> photos(int page) throws Exception {
        List<String> photos = new ArrayList<>();
        // The same endpoint and page size of 12 as the feed's first page; rows sit under the key
        // home photo.
        org.json.JSONArray rows = Wait.api("apicontrollers/home_page.php?page=" + page + "&pp=12")
                .getJSONObject("response").getJSONObject("data").getJSONArray("home photo");
        for (int i = 0; i < rows.length(); i++) {
            photos.add(rows.getJSONObject(i).getString("photo"));
        }
        return photos;
    }

    @Test
    public void startsWithThemedActionBarDrawerSearchAndPermissionRequest() {
        ShadowLog.clear();
        MainActivity activity = start();
        TextView title = (TextView) ((RelativeLayout) activity.getSupportActionBar().getCustomView()).getChildAt(1);
        assertEquals("Aesthetic Wallpaper", title.getText().toString());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(10, ((ListView) activity.findViewById(R.id.navList)).getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.editText).isShown());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // the Firebase stand-in answers and the code logs it
        Wait.until(() -> ShadowLog.getLogsForTag("Main activity ---").stream().anyMatch(log -> log.msg.startsWith("onComplete")));
    }

    @Test
    public void homeFeedShowsFirstPageAndScrollingAppendsTheNextPages() throws Exception {
        MainActivity activity = start();
        RecyclerView grid = loadedGrid(activity);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(photos(1), photoList());

        List<String> expected = new ArrayList<>();
        // Collects every feed page until the first empty one, which marks the end of the feed.
        for (int page = 1; !photos(page).isEmpty(); page++) {
            expected.addAll(photos(page));
        }
        View progress = activity.findViewById(R.id.progrerss);
        // scroll to the end until no page is added: the page past the end is empty and stops paging
        int shown;
        // Each round scrolls far past the end, waits for the progress view to hide and idles
        // briefly for the adapter to update; a round that adds no rows ends the loop.
        do {
            shown = grid.getAdapter().getItemCount();
            grid.scrollBy(0, 100000);
            Wait.until(() -> progress.getVisibility() == View.GONE);
            Wait.idle(50);
        } while (grid.getAdapter().getItemCount() > shown);
        // The whole feed appears in server order, with no page doubled or skipped.
        assertEquals(expected, photoList());
        assertEquals(expected.size(), grid.getAdapter().getItemCount());
        // every appended row is laid out, down to the last one
        int last = -1;
        // Finds the highest adapter position among laid-out children; it equals the last index
        // only if the appended rows were laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            last = Math.max(last, grid.getChildAdapterPosition(grid.getChildAt(i)));
        }
        assertEquals(expected.size() - 1, last);
    }

    private static List<String> photoList() {
        List<String> photos = new ArrayList<>();
        for (aesthetic.wallpaper.Model_class.Model_Images image : MainActivity.imagesList) {
            photos.add(image.getPhoto());
        }
        return photos;
    }

    @Test
    public void registersOnceAndKeepsTheIdOfTheDevice() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        start();
        // Registration answers asynchronously, so poll until the id is stored.
        Wait.until(() -> prefs.getString("RegisterId", null) != null);
        String id = prefs.getString("RegisterId", null);
        // Asking the server again with the same device id returns the id the app stored, so one
        // device maps to one user.
        assertEquals(id, Wait.api("apicontrollers/userregister.php?device_id=device-main-test&type=Android")
                .getJSONObject("UserDetail").getString("id"));

        // commit() writes synchronously, so the next start reads saved.
        prefs.edit().putString("RegisterId", "saved").commit();
        ShadowLog.clear();
        loadedGrid(start());
        assertEquals("saved", prefs.getString("RegisterId", null));
        // The second start kept the stored id and logged nothing under hp, so it did not register
        // again.
        assertTrue(ShadowLog.getLogsForTag("hp").isEmpty());
    }

    @Test
    public void searchByKeyAndButtonShowsMatchesOrNoDataAndClearingReloadsTheFeed() throws Exception {
        MainActivity activity = start();
        RecyclerView grid = loadedGrid(activity);
        EditText editText = activity.findViewById(R.id.editText);
        TextView txtNodata = activity.findViewById(R.id.txtNodata);
        // Loads the second page first, so the search must replace 24 rows.
        grid.scrollBy(0, 100000);
        Wait.until(() -> grid.getAdapter().getItemCount() == 24);

        // a scroll of the grid while a search is under way reaches no emptied row; a failed search
        // closes its dialog and offers retry
        View panel = activity.findViewById(R.id.relCheckInternetConnection);
        editText.setText("forest");
        // Requests whose path contains name=forest fail inside this block, so the search ends on
        // the connection panel.
        Wait.failing("name=forest", () -> {
            editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            grid.scrollBy(0, -100000);
            Wait.until(() -> panel.getVisibility() == View.VISIBLE);
        });
        // The search's progress dialog is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Retry runs the same search again, now answered, and yields the two forest images.
        activity.findViewById(R.id.relLoadImage).performClick();
        Wait.until(() -> grid.getAdapter().getItemCount() == 2);
        for (aesthetic.wallpaper.Model_class.Model_Images image : MainActivity.imagesList) {
            assertTrue(image.getName().toLowerCase().contains("forest"));
        }

        // search results are not paged: scrolling to their end appends no home feed page
        int matches = Wait.api("apicontrollers/searchdetail.php?name=e").getJSONObject("response")
                .getJSONObject("data").getJSONArray("home photo").length();
        editText.setText("e");
        activity.findViewById(R.id.btnSearch).performClick();
        Wait.until(() -> grid.getAdapter().getItemCount() == matches);
        View progress = activity.findViewById(R.id.progrerss);
        // After the scroll settles the count is still matches, so no feed page was appended.
        grid.scrollBy(0, 100000);
        Wait.until(() -> progress.getVisibility() == View.GONE);
        assertEquals(matches, grid.getAdapter().getItemCount());

        editText.setText("no such wallpaper");
        activity.findViewById(R.id.btnSearch).performClick();
        // A search with no hits shows the no-data text.
        Wait.until(() -> txtNodata.getVisibility() == View.VISIBLE);

        // Emptying the field alone reloads the first feed page and hides the no-data text; no
        // button press is needed.
        editText.setText("");
        Wait.until(() -> grid.getAdapter().getItemCount() == 12 && txtNodata.getVisibility() == View.GONE);
        assertEquals(photos(1), photoList());
        // the reloaded feed pages on from page 2, once
        List<String> expected = new ArrayList<>(photos(1));
        expected.addAll(photos(2));
        grid.scrollBy(0, 100000);
        Wait.until(() -> grid.getAdapter().getItemCount() >= 24);
        // The extra idle gives a duplicate page 2 load time to arrive, so appending twice would
        // fail the list compare.
        Wait.idle(500);
        assertEquals(expected, photoList());
    }

    /** An offline start leaves the ads config unanswered; back still leaves the pages opened after retry. */
    @Test
    public void offlineStartShowsCheckConnectionRetryLoadsAndBackLeavesTheOpenedPages() throws Exception {
        // adVisibility is static and an earlier test may have set it; it is cleared so the null
        // check below proves this start got no ads answer.
        MainActivity.adVisibility = null;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // apiserver.ads names the file the server answers the ads config from, as the ads test
        // shows; here it leaves the config unanswered, and finally clears it so later tests get
        // the default.
        System.setProperty("apiserver.ads", "no-answer-while-offline.json");
        MainActivity activity;
        try {
            activity = start();
            Wait.idle(300);
        } finally {
            System.clearProperty("apiserver.ads");
        }
        View panel = activity.findViewById(R.id.relCheckInternetConnection);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With no ads answer the ad area stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.relAD).getVisibility());

        activity.findViewById(R.id.relLoadImage).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.relLoadImage).performClick();
        // Back online, retry hides the panel at once and starts the feed load.
        assertEquals(View.GONE, panel.getVisibility());
        RecyclerView grid = loadedGrid(activity);
        assertEquals(12, grid.getAdapter().getItemCount());

        assertNull(MainActivity.adVisibility);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail page opens with adVisibility still null, and back must still finish it.
        Detailpage detail = Robolectric.buildActivity(Detailpage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // The same holds for a category page, opened with the helper from CategoriesTest.
        CategoryDeatilpage page = CategoriesTest.openCategory(activity, 0);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void adsConfigShowsBannerOrHidesTheAdArea() throws Exception {
        RelativeLayout relAD = start().findViewById(R.id.relAD);
        // The banner is added as the single child once the config arrives.
        Wait.until(() -> relAD.getChildCount() == 1);
        assertTrue(relAD.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, relAD.getVisibility());
        // With the default ads answer counter is 3, the value the Detailpage interstitial loop
        // runs to.
        assertEquals(3, MainActivity.counter);

        File hidden = File.createTempFile("ads", ".json");
        // A visibility of 0 hides the ad area and adds no banner.
        Files.writeString(hidden.toPath(), "{\"visibility\": \"0\", \"ads\": []}");
        System.setProperty("apiserver.ads", hidden.getPath());
        try {
            RelativeLayout hiddenAD = start().findViewById(R.id.relAD);
            Wait.until(() -> hiddenAD.getVisibility() == View.GONE);
            assertEquals(0, hiddenAD.getChildCount());
        } finally {
            System.clearProperty("apiserver.ads");
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndIntents() {
        // Both arrays are indexed by drawer position: 1 Categories, 2 to 4 the rankings with their
        // Type extra, 5 Offline, 6 Setting; entry 0 is home itself and is skipped.
        String[] types = {null, null, "View", "Like", "Share"};
        Class<?>[] screens = {null, Categories.class, MostLike.class, MostLike.class, MostLike.class, Offline.class, Setting.class};
        for (int position = 1; position < screens.length; position++) {
            // A fresh home screen each round, since every entry finishes the one it was opened
            // from.
            MainActivity activity = start();
            ListView navList = activity.findViewById(R.id.navList);
            navList.performItemClick(null, position, position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[position].getName(), started.getComponent().getClassName());
            // Positions 5 and 6 carry no Type to check.
            if (position < types.length) {
                assertEquals(types[position], started.getStringExtra("Type"));
            }
            assertTrue(activity.isFinishing());
        }

        MainActivity activity = start();
        ListView navList = activity.findViewById(R.id.navList);
        // Entry 7 shares the app through a chooser whose text starts with the sharing text and
        // ends with the store details id.
        navList.performItemClick(null, 7, 7);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.sharing_text)));
        assertTrue(text.endsWith("details?id=aesthetic.wallpaper"));

        // MORE APP: the store search, or the web page where no store app is installed
        navList.performItemClick(null, 8, 8);
        // Entry 8 first tries the market scheme search for the publisher.
        assertEquals("market://search?q=pub:" + activity.getString(R.string.more_apps),
                shadowOf(activity).getNextStartedActivity().getDataString());
        String developerPage = "http://play.google.com/store/apps/developer?id=" + activity.getString(R.string.more_apps);
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // A browser is registered for the developer page only, and checkActivities(true) makes
        // starting an intent with no resolving activity throw, so the market intent fails and the
        // app falls back to that page.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(developerPage)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navList.performItemClick(null, 8, 8);
        assertEquals(developerPage, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Entry 9 opens the store details page over https.
        navList.performItemClick(null, 9, 9);
        assertEquals("https://play.google.com/store/apps/details?id=aesthetic.wallpaper",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Entries 7 to 9 leave the home screen open.
        assertFalse(activity.isFinishing());
    }

    /** Back on a drawer screen asks first: No keeps the screen, Yes closes the app. */
    static void exitDialogNoKeepsYesCloses(AppCompatActivity activity) {
        // Back does not finish at once; it shows the exit dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tx_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeClosing() {
        // The helper is shared with MostLikeTest for its own back check.
        exitDialogNoKeepsYesCloses(start());
    }
}
