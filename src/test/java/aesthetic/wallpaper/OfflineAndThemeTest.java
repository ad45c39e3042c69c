/*
 * Robolectric tests of the offline list and the theme colour. The Offline screen shows the images
 * saved through the detail page's offline save. The colour picked in Setting is stored under Color
 * in MY_PREFS_NAME and read by the home, ranking and detail screens opened later.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aesthetic.wallpaper.Activity.Detailpage;
import aesthetic.wallpaper.Activity.MainActivity;
import aesthetic.wallpaper.Activity.MostLike;
import aesthetic.wallpaper.Activity.Offline;
import aesthetic.wallpaper.Activity.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineAndThemeTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void offlineShowsTheDownloadedImagesOrNoData() {
        Offline empty = Robolectric.buildActivity(Offline.class).setup().get();
        // No file is saved yet, so the no-data text shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNodata).getVisibility());

        Detailpage page = DetailpageTest.openFromHome(2);
        // Saves image 2 for offline use through the detail page, as a user would.
        page.findViewById(R.id.fab_save).performClick();
        Wait.until(() -> "Image is saved successfully for offline use.".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.btnBack).performClick();

        Offline offline = Robolectric.buildActivity(Offline.class).setup().get();
        assertEquals("OFFLINE", ((TextView) offline.getSupportActionBar().getCustomView()).getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.txtNodata).getVisibility());
        // The one saved file becomes one row.
        assertEquals(1, ((RecyclerView) offline.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    private static int actionBarColour(android.app.Activity activity) {
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The action bar container keeps its background in the private field mBackground, read by
        // reflection; it holds a ColorDrawable of the theme colour.
        return ((ColorDrawable) org.robolectric.util.ReflectionHelpers.getField(bar, "mBackground")).getColor();
    }

    @Test
    public void chosenThemeIsSavedAndUsedByTheScreensOpenedAfterwards() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        RecyclerView colours = setting.findViewById(R.id.rv_list);
        Wait.until(() -> colours.getChildCount() > 1);
        // Picks the second colour in the list.
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();
        String saved = setting.getSharedPreferences("MY_PREFS_NAME", 0).getString("Color", null);
        // The choice is stored at once as a hex string.
        assertEquals("#1565C0", saved);
        // Choosing a colour also sends the user home.
        Intent home = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The saved hex string parsed to its int colour for the checks below.
        int theme = Color.parseColor(saved);
        assertEquals(theme, actionBarColour(main));
        ListView navList = main.findViewById(R.id.navList);
        // Builds the first drawer row to read its divider's colour.
        View row = navList.getAdapter().getView(0, null, navList);
        assertEquals(theme, ((ColorDrawable) row.findViewById(R.id.relMidleLine).getBackground()).getColor());

        MostLike ranking = Robolectric.buildActivity(MostLike.class, new Intent().putExtra("Type", "View")).setup().get();
        // The ranking screen and the detail header use the same colour.
        assertEquals(theme, actionBarColour(ranking));
        Detailpage page = DetailpageTest.openFromHome(0);
        assertEquals(theme, ((ColorDrawable) page.findViewById(R.id.relHeader).getBackground()).getColor());
    }
}
