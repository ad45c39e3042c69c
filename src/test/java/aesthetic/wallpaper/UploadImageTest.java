/*
 * Drives the UploadImage screen under Robolectric against the local ApiServer on port 8765, then
 * queries that server to check what the app sent. setUp starts the server, registers PickedImages
 * under the media store authority and builds the activity, waiting until the category spinner is
 * filled. pick plays the gallery round trip: it sets PickedImages.path, clicks the select button
 * and answers the ACTION_PICK request with RESULT_OK, so a query on the returned URI yields that
 * path. The server keeps its catalogue in memory for the whole JVM run, so an image uploaded by
 * one test is still listed in the next.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import aesthetic.wallpaper.Activity.UploadImage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class UploadImageTest {

    /** The gallery's media store, as ACTION_PICK's answer is read back: one picked file. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pick writes the file's
         * path here before the click, and it stays until the next pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI, projection, selection or sort gets the same single row holding only the
            // DATA column, so the row id pick appends does not matter; if pick never ran, the
            // value is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Fixed as image/png whatever the URI, even for the text file the second test picks.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private UploadImage screen;
    private EditText name;
    private Spinner spinner;

    @Before
    public void setUp() {
        // Calling this before every test does no harm: once the port is bound, ApiServer.start
        // returns without making a second server, so one server and its in-memory catalogue serve
        // the whole JVM run.
        Wait.startServer();
        // Registers PickedImages for the media store authority, so content URIs under MediaStore,
        // such as the one pick returns, resolve to it.
        Robolectric.setupContentProvider(PickedImages.class, MediaStore.AUTHORITY);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the lookups below.
        screen = Robolectric.buildActivity(UploadImage.class).setup().get();
        name = screen.findViewById(R.id.editText);
        spinner = screen.findViewById(R.id.spinner);
        // The tests read the spinner's adapter and selected row right away, so this polls the main
        // looper, for at most 15 seconds, until both are there.
        Wait.until(() -> spinner.getAdapter() != null && spinner.getSelectedView() != null);
    }

    /**
     * Needs the select button to start an activity for result: if none was started,
     * getNextStartedActivityForResult gives null and reading .intent throws NullPointerException;
     * any action other than ACTION_PICK fails the assertion.
     */
    private void pick(File file) {
        PickedImages.path = file.getPath();
        screen.findViewById(R.id.btnSelectImage).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The appended row id 1 is arbitrary, since PickedImages answers every URI with the same
        // path; receiveResult delivers onActivityResult with the request code the click used for
        // that intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    /**
     * setSelection alone may leave the selection callback queued on the main looper; the 50 ms
     * idle lets it run before the next click.
     */
    private void select(int position) {
        spinner.setSelection(position);
        Wait.idle(50);
    }

    private static File picture(String suffix) throws Exception {
        File file = File.createTempFile("picked", suffix);
        // The source path is relative, so the tests must run with the project root as working
        // directory; REPLACE_EXISTING is needed because createTempFile has already made the empty
        // file. The suffix ends the uploaded file name, which addImage on the server uses to store
        // a .png or a .jpg.
        Files.copy(new File("stubs/server/uploads/abstract_01.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * Success path: the form's first state, a picked PNG, the name Uploaded Sky and spinner
     * position 2, then one click on upload. After the success toast the form must be empty again,
     * and the server must list the new image first in search, home page and category 2, with its
     * thumbnail served.
     */
    @Test
    public void uploadsThePickedImageIntoTheChosenCategoryAndResetsTheForm() throws Exception {
        assertEquals("Select Category", ((TextView) spinner.getSelectedView()).getText().toString());
        // Five rows in all, counting the Select Category row at position 0 that is read above.
        assertEquals(5, spinner.getAdapter().getCount());
        pick(picture(".png"));
        assertEquals("Change Photo", ((TextView) screen.findViewById(R.id.txtSelectPhoto)).getText().toString());
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.btnImage)).getDrawable() instanceof BitmapDrawable);
        name.setText("Uploaded Sky");
        // Position 2 must be the category whose id is 2, because the cat_id=2 query below looks
        // for the upload there, while the server matches the category by its name.
        select(2);

        screen.findViewById(R.id.relUpload).performClick();
        // Taken right after the click and before any idling, so the latest dialog is the one the
        // upload opened; any other dialog type fails the cast.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The POST runs on OkHttp's thread and its answer reaches the activity through main-looper
        // posts, so this polls for up to 15 seconds.
        Wait.until(() -> "Your image successfully upload.".equals(ShadowToast.getTextOfLatestToast()));
        // Every progress post is queued while the body is written, before the response post, so
        // all have run by the time of the toast; the last reports bytes sent equal to the total.
        assertEquals(100, progress.getProgress());
        // The reset of the name, the photo label and the spinner to position 0 marks success; the
        // failed upload in the next test leaves the name as typed.
        assertEquals("", name.getText().toString());
        assertEquals("Select Photo", ((TextView) screen.findViewById(R.id.txtSelectPhoto)).getText().toString());
        assertEquals(0, spinner.getSelectedItemPosition());

        // searchdetail lists matches newest first, so element 0 is the highest id whose name holds
        // Uploaded Sky; the server decodes %20 to a space.
        JSONObject found = Wait.api("apicontrollers/searchdetail.php?name=Uploaded%20Sky")
                .getJSONObject("response").getJSONObject("data").getJSONArray("home photo").getJSONObject(0);
        // The upload got the largest existing id plus one, so it also heads page 1 of the home
        // page and of category 2, both sorted newest first.
        assertEquals(found.getString("id"), Wait.api("apicontrollers/home_page.php?page=1&pp=12").getJSONObject("response")
                .getJSONObject("data").getJSONArray("home photo").getJSONObject(0).getString("id"));
        assertEquals(found.getString("id"), Wait.api("apicontrollers/category_wise_photo.php?cat_id=2&page=1&pp=12").getJSONObject("response")
                .getJSONObject("data").getJSONArray("category_wise_wallpaper").getJSONObject(0).getString("id"));
        // The thumbnail, at most 120 pixels wide, exists only in the server's memory, under
        // thumbs/ plus the photo name given to the upload.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765/uploads/thumbs/"
                + found.getString("photo")).openConnection()).getResponseCode());
    }

    /**
     * Expects the upload button to refuse in turn a screen without categories, an empty name, no
     * chosen category and no picked image; a picked file the server can't decode then fails the
     * upload and leaves the form as it was.
     */
    @Test
    public void checksNameThenCategoryThenImageAndReportsAFailedUpload() throws Exception {
        // A second activity whose getcategory request goes through a refusing proxy; idling 300 ms
        // inside the action matters, because the proxy override is lifted as soon as the action
        // returns.
        Wait.failing("getcategory", () -> {
            UploadImage noCategories = Robolectric.buildActivity(UploadImage.class).setup().get();
            Wait.idle(300);
            ((EditText) noCategories.findViewById(R.id.editText)).setText("No categories came");
            noCategories.findViewById(R.id.relUpload).performClick();
        });
        // Even with a name entered, a screen without categories answers the click with this toast.
        assertEquals("Select Categories", ShadowToast.getTextOfLatestToast());

        // Back on the screen from setUp, whose categories did load and whose name field is still
        // empty.
        screen.findViewById(R.id.relUpload).performClick();
        assertEquals("Enter Image Name", name.getError().toString());

        name.setText("Checked");
        screen.findViewById(R.id.relUpload).performClick();
        // With no category chosen, the spinner's own row is expected to read Select Categories,
        // not the Select Category it showed at first.
        assertEquals("Select Categories", ((TextView) spinner.getSelectedView()).getText().toString());

        select(1);
        screen.findViewById(R.id.relUpload).performClick();
        assertEquals("Select Image", ShadowToast.getTextOfLatestToast());

        // Text bytes under a .png name: ImageIO.read on the server gives null for them, so
        // addImage answers status Failed while the HTTP status is still 200.
        File notAnImage = File.createTempFile("picked", ".png");
        Files.writeString(notAnImage.toPath(), "not an image");
        pick(notAnImage);
        screen.findViewById(R.id.relUpload).performClick();
        // The app is expected to report that Failed answer with this toast and, unlike after a
        // success, to keep the typed name.
        Wait.until(() -> "Please check internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Checked", name.getText().toString());
    }

    /**
     * Clicks the drawer row at position 9, with a null view and id 9, and expects it to open a
     * store search URI for the publisher name held in the more_apps string.
     */
    @Test
    public void moreAppsSearchesTheStoreForThePublisher() {
        ((ListView) screen.findViewById(R.id.navList)).performItemClick(null, 9, 9);
        assertEquals("market://search?q=pub:" + screen.getString(R.string.more_apps),
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
