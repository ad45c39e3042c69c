/*
 * Runs the app outside the test suite. It starts the local API server and resolves the package's
 * launcher activity the way the system does, then launches it. It lets the main looper and
 * background threads run for eight seconds, renders the window to a PNG, and prints the visible
 * texts and the home grid's cell counts. printTexts walks the view tree depth first, starting from
 * the decor view.
 */
package aesthetic.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the API server replacement and the app as the system starts a launcher activity, lets the
 * home screen load, then writes target/screenshot.png and prints what the screen shows.
 * Run with: mvn -q test -Plaunch (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        apiserver.ApiServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to this package and the first matching activity is used; when none
        // matches, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded by the name the package manager returned, so the activity marked as
        // launcher is built with the same intent it would receive.
        Class<?> launcher = Class.forName(info.activityInfo.name);
        android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_main);
        long end = System.currentTimeMillis() + 8000;
        // Each pass advances the paused main looper by 20 ms and runs what is due, then really
        // sleeps 20 ms so replies from background threads can be posted; at most about 400 passes
        // fit in the 8000 ms budget.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its width and height give the window
        // size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", screenshot: target/screenshot.png");
        printTexts(root);
        // Item count is what the adapter holds, while child count is only the cells laid out on
        // screen, so the second can be smaller.
        System.out.println("Grid cells: " + (grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount())
                + " (" + grid.getChildCount() + " laid out)");
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to an EditText's hint in brackets, so an empty field with hint
            // Search prints "Text: [Search]"; any other empty view prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("Text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
