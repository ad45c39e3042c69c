/*
 * Robolectric tests of the image detail screen, reached the way a user reaches it: the home
 * activity starts, its grid loads, a cell is tapped and Detailpage is built from the intent that
 * tap recorded. Each test checks what the screen shows, then reads a side effect back from outside
 * the app. That can be the view, like and share counts the test server keeps, the shadow
 * WallpaperManager, the content resolver or files on external storage. Native graphics mode makes
 * bitmaps decode for real, so sizes and pixels can be compared.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aesthetic.wallpaper.Activity.Detailpage;
import aesthetic.wallpaper.Activity.MainActivity;
import aesthetic.wallpaper.Utils.CustomViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailpageTest {

    @Before
    public void setUp() {
        Wait.startServer();
        // openCount is static, so without this reset a count left by an earlier test would break
        // backShowsTheInterstitialPathAfterCounterOpens, which expects the first open to read 1.
        Detailpage.openCount = 0;
    }

    /** The home screen as the app starts it, and the detail page that a tap on its cell opens. */
    static Detailpage openFromHome(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rv_main);
        // A view holder exists only for laid-out rows, hence the child count check; adVisibility
        // is set once the ads config has been answered, so the detail page never opens before that
        // answer.
        Wait.until(() -> grid.getAdapter() != null && grid.getChildCount() > position && MainActivity.adVisibility != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Under Robolectric the click only records the intent; building Detailpage from it passes
        // exactly the extras the home screen sends.
        Intent detail = shadowOf(main).getNextStartedActivity();
        Detailpage page = Robolectric.buildActivity(Detailpage.class, detail).setup().get();
        Wait.idle(300);
        return page;
    }

    /** The counts that the server replacement keeps for one image. */
    static JSONObject counts(String id) throws Exception {
        // pp=1000 asks for the whole list in one page, so any image id is found; each row carries
        // its views, likes and shares.
        JSONArray all = Wait.api("apicontrollers/mostviewdetail.php?page=1&pp=1000")
                .getJSONObject("response").getJSONObject("data").getJSONArray("mostlike");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no image " + id);
    }

    /** The live threads of every Volley request queue started so far. */
    private static long networkThreads() {
        // Each started Volley RequestQueue runs its own NetworkDispatcher threads, so an unchanged
        // count across an action means no new queue was created.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    private static String id(int position) {
        // imagesList holds the home feed in grid order, so id(n) is the id of the image in cell n.
        return MainActivity.imagesList.get(position).getId();
    }

    @Test
    public void opensAtTheTappedImageAndCountsAViewOfEachImageShown() throws Exception {
        // Read before opening, since opening at position 1 already counts a view of image 1.
        int viewsOf1 = counts(id(1)).getInt("views"), viewsOf2 = counts(id(2)).getInt("views");
        Detailpage page = openFromHome(1);
        TextView header = page.findViewById(R.id.txtHeader);
        CustomViewPager pager = page.findViewById(R.id.pager);
        // The header is one-based over the 12 images of the first feed page: position 1 reads 2 of
        // 12.
        assertEquals("2 of 12", header.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        long threads = networkThreads();
        pager.setCurrentItem(2, false);
        Wait.idle(1000);
        assertEquals("3 of 12", header.getText().toString());
        // Swiping reuses the request queue instead of starting more dispatcher threads.
        assertEquals(threads, networkThreads());
        // Each shown image gains exactly one view: image 1 on opening, image 2 after the swipe.
        assertEquals(viewsOf1 + 1, counts(id(1)).getInt("views"));
        assertEquals(viewsOf2 + 1, counts(id(2)).getInt("views"));
    }

    @Test
    public void likeIsCountedOnceAndTintsTheButton() throws Exception {
        Detailpage page = openFromHome(3);
        // RegisterId is the user id saved at registration, needed to ask the server whether this
        // user liked the image.
        String user = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", 0).getString("RegisterId", null);
        int likes = counts(id(3)).getInt("likes");
        FloatingActionButton like = page.findViewById(R.id.fab_like);
        // Clears earlier entries so the final count sees only the logs of these two taps.
        ShadowLog.clear();
        like.performClick();
        Wait.idle(300);
        assertNotNull(like.getColorFilter());
        assertEquals(likes + 1, counts(id(3)).getInt("likes"));
        assertEquals("True", Wait.api("apicontrollers/checklikeimage.php?image_id=" + id(3) + "&user_id=" + user).getString("like"));
        // the answer marks the image liked, so a second tap sends no second like
        Wait.idle(300);
        like.performClick();
        Wait.idle(300);
        // Exactly one sendLike entry under the Detailpage tag: the second tap sent nothing.
        assertEquals(1, ShadowLog.getLogsForTag("Detailpage").stream().filter(log -> log.msg.startsWith("sendLike")).count());
    }

    @Test
    public void shareSendsAContentUriOfTheShownImageAndIsCounted() throws Exception {
        Detailpage page = openFromHome(4);
        int shares = counts(id(4)).getInt("shares");
        Wait.idle(1000);
        page.findViewById(R.id.fab_share).performClick();
        // The share goes through a chooser; the real send intent sits in its EXTRA_INTENT with the
        // image as EXTRA_STREAM.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The app's own provider authority, so the receiver reads the image through the content
        // resolver and never gets a file path.
        assertEquals("aesthetic.wallpaper.provider", uri.getAuthority());
        Bitmap shared;
        try (InputStream in = page.getContentResolver().openInputStream(uri)) {
            shared = BitmapFactory.decodeStream(in);
        }
        java.awt.image.BufferedImage shown = javax.imageio.ImageIO.read(
                new File("stubs/server/uploads/" + MainActivity.imagesList.get(4).getPhoto()));
        // Compares the source's corner pixel with the shared copy's centre pixel; masking with
        // 0xFFFFFF drops alpha, so only red, green and blue must agree.
        assertEquals(shown.getRGB(0, 0) & 0xFFFFFF, shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2) & 0xFFFFFF);
        Wait.idle(300);
        assertEquals(shares + 1, counts(id(4)).getInt("shares"));
    }

    private static void clickAndWaitForToast(Activity page, int fab, String toast) {
        // A toast with the same text left from an earlier step could satisfy the wait without this
        // reset.
        ShadowToast.reset();
        page.findViewById(fab).performClick();
        // The toast comes after asynchronous work, so its text is polled.
        Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setsTheFullImageAsWallpaper() {
        Detailpage page = openFromHome(0);
        clickAndWaitForToast(page, R.id.fab_setas, "Set wallpaper successfully.");
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(page)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // 360 by 640 is the size of the full image, so no smaller copy was set.
        assertEquals(360, wallpaper.getWidth());
        assertEquals(640, wallpaper.getHeight());
    }

    @Test
    public void savesToTheGallery() {
        Detailpage page = openFromHome(0);
        clickAndWaitForToast(page, R.id.fab_gallery, "Image is saved in your photo gallery successfully.");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(page.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void downloadsAJpegForOfflineUse() {
        Detailpage page = openFromHome(0);
        clickAndWaitForToast(page, R.id.fab_save, "Image is saved successfully for offline use.");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Wallpaper").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals(360, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void aFailedWallpaperLoadSaysSoInsteadOfSuccess() {
        // an image that no other test loads, so Picasso's memory cache can't answer for the network
        Detailpage page = openFromHome(5);
        // Requests whose path contains uploads/ fail while the click runs, and the error toast
        // must follow.
        Wait.failing("uploads/", () -> clickAndWaitForToast(page, R.id.fab_setas, "Something went wrong, please try again."));
    }

    @Test
    public void backShowsTheInterstitialPathAfterCounterOpens() {
        // MainActivity.counter sets how many opens lead to the interstitial path; each round opens
        // a page, checks the count and goes back.
        for (int open = 1; open <= MainActivity.counter; open++) {
            Detailpage page = openFromHome(0);
            assertEquals(open, Detailpage.openCount);
            page.onBackPressed();
            assertTrue(page.isFinishing());
        }
        // the counter-th open took the interstitial path (no ad loaded: the screen closes) and reset the count
        assertEquals(0, Detailpage.openCount);
    }
}
