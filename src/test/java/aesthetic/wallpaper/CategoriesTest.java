/*
 * Robolectric tests of the category flow, run against the server that Wait.startServer provides
 * before each test. They cover the categories grid, the offline retry, the drawer and exit dialog,
 * and CategoryDeatilpage with its paging, no-data state and back counting. Robolectric never
 * starts activities by itself, so each step builds the next activity from the intent its
 * predecessor recorded. Replies arrive asynchronously, so each check first waits until the grid
 * holds the expected count. The asserted data (four categories, "City" second with id 2, twelve
 * and then fourteen images) is what the tests expect from that server.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aesthetic.wallpaper.Activity.Categories;
import aesthetic.wallpaper.Activity.CategoryDeatilpage;
import aesthetic.wallpaper.Activity.Detailpage;
import aesthetic.wallpaper.Activity.MainActivity;
import aesthetic.wallpaper.Activity.UploadImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    private static RecyclerView loaded(RecyclerView grid, int count) {
        // Requiring a laid-out child as well as the count means findViewHolderForAdapterPosition
        // can return holders for the visible cells.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() > 0);
        return grid;
    }

    /** Home, its drawer's CATEGORIES, and the category page that a tap on a category opens. */
    private static CategoryDeatilpage openCategory(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity.adVisibility is set, so the drawer screens built afterwards
        // find a value in get_Ads.
        Wait.until(() -> MainActivity.adVisibility != null);
        return openCategory(main, position);
    }

    /** The given home screen's drawer CATEGORIES, and the category page that a tap on a category opens. */
    static CategoryDeatilpage openCategory(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.navList)).performItemClick(null, 1, 1);
        // Drawer row 1 of the home screen is clicked, and the intent it records builds Categories,
        // which must show four cells before one is tapped.
        Categories categories = Robolectric.buildActivity(Categories.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = loaded(categories.findViewById(R.id.rv_list), 4);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tapped cell's recorded intent builds the category page.
        return Robolectric.buildActivity(CategoryDeatilpage.class, shadowOf(categories).getNextStartedActivity()).setup().get();
    }

    @Test
    public void categoriesGridOpensACategoryWithItsIdAndTitle() {
        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        // The custom action-bar view carries the screenTitle() text.
        assertEquals("CATEGORIES", ((TextView) categories.getSupportActionBar().getCustomView()).getText().toString());
        RecyclerView grid = loaded(categories.findViewById(R.id.rv_list), 4);
        // Position 1 must be the second category, City with id "2", and the tap must pass both as
        // extras.
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("City", ((TextView) cell.findViewById(R.id.txtName)).getText().toString());
        cell.performClick();
        Intent started = shadowOf(categories).getNextStartedActivity();
        assertEquals(CategoryDeatilpage.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("Id"));
        assertEquals("City", started.getStringExtra("Title"));
    }

    @Test
    public void offlineCategoriesShowCheckConnectionAndRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes Util.isNetworkAvailable report offline, so onCreate
        // shows the retry panel and sends no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.relCheckInternetConnection).getVisibility());
        // Restoring the saved info before the retry tap makes the second loadCategories hide the
        // panel and fill the grid.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        categories.findViewById(R.id.relLoadImage).performClick();
        assertEquals(View.GONE, categories.findViewById(R.id.relCheckInternetConnection).getVisibility());
        loaded(categories.findViewById(R.id.rv_list), 4);
    }

    @Test
    public void drawerReachesUploadImageAndBackAsksBeforeClosing() {
        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        ListView navList = categories.findViewById(R.id.navList);
        // Eleven rows, the length of UploadImage.ArrayData; row 6 must route to UploadImage.
        assertEquals(11, navList.getAdapter().getCount());
        navList.performItemClick(null, 6, 6);
        assertEquals(UploadImage.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
        // The exit-dialog check runs through MainActivityTest's shared helper on a newly built
        // Categories.
        MainActivityTest.exitDialogNoKeepsYesCloses(Robolectric.buildActivity(Categories.class).setup().get());
    }

    @Test
    public void categoryPageShowsTitleInThemeColourPagesAndOpensDetail() {
        // The colour is saved before the page opens, so its header background must equal #1565C0.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", 0).edit().putString("Color", "#1565C0").commit();
        CategoryDeatilpage page = openCategory(0);
        assertEquals("NATURE", ((TextView) page.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) page.findViewById(R.id.relHeader).getBackground()).getColor());
        RecyclerView grid = loaded(page.findViewById(R.id.rv_cateWiseImage), 12);
        // Scrolling far past the end must make the page load more, growing the list from 12 to 14.
        grid.scrollBy(0, 100000);
        loaded(grid, 14);
        for (aesthetic.wallpaper.Model_class.Model_Images image : CategoryDeatilpage.cat_imagesList) {
            assertEquals("1", image.getName());
        }

        // Position 13 is the last cell, so it is scrolled to and idled until laid out; its intent
        // must carry the index and the list size as strings, "13" and "14".
        grid.scrollToPosition(13);
        Wait.idle(50);
        grid.findViewHolderForAdapterPosition(13).itemView.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals("13", detail.getStringExtra("Position"));
        assertEquals(Detailpage.class.getName(), detail.getComponent().getClassName());
        assertEquals("CategoryDeatilpage", detail.getStringExtra("Activity"));
        assertEquals("14", detail.getStringExtra("ArraySize"));

        // The page's back button must finish it.
        page.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyOrFailedCategoryShowsNoData() {
        CategoryDeatilpage page = openCategory(3);
        // Category 3 is expected to have no images, which shows relNodata and hides relList.
        Wait.until(() -> page.findViewById(R.id.relNodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.relList).getVisibility());

        // Inside Wait.failing for category_wise_photo, opening category 0 must also end on the
        // no-data panel.
        Wait.failing("category_wise_photo", () -> {
            CategoryDeatilpage failed = openCategory(0);
            Wait.until(() -> failed.findViewById(R.id.relNodata).getVisibility() == View.VISIBLE);
        });
        // By then the most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backShowsTheInterstitialPathAfterCounterOpens() {
        // openCount is static, so it is reset here so that earlier tests cannot shift the counts.
        CategoryDeatilpage.openCount = 0;
        for (int open = 1; open <= 3; open++) {
            CategoryDeatilpage page = openCategory(1);
            // Each open leaves MainActivity.counter at 3 and raises openCount by one (1, then 2,
            // then 3), and after the third back it must be 0 again.
            assertEquals(3, MainActivity.counter);
            assertEquals(open, CategoryDeatilpage.openCount);
            page.onBackPressed();
            assertTrue(page.isFinishing());
        }
        assertEquals(0, CategoryDeatilpage.openCount);
    }
}
