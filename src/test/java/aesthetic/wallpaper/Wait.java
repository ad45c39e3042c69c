/*
 * Test helpers that let Robolectric tests keep up with the app's asynchronous HTTP work.
 * startServer brings up ApiServer; idle advances the paused main looper and also sleeps in real
 * time so server and OkHttp threads can progress; until repeats idle until a condition holds. api
 * reads the server directly over loopback, and failing makes requests whose URL contains a given
 * text fail while an action runs, by swapping the JVM-wide default ProxySelector.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Runs the main looper (and its frames) until the app's HTTP work has come back. */
final class Wait {

    static void startServer() {
        try {
            apiserver.ApiServer.start();
        } catch (IOException e) {
            // Any failure other than the port being taken, such as an unreadable catalogue.json,
            // fails the calling test here.
            throw new AssertionError(e);
        }
    }

    static void until(BooleanSupplier condition) {
        // Checks about every 10 ms, each round advancing both clocks, for up to 15 seconds of wall
        // time; the final assert checks once more, so a condition met at the deadline still
        // passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the main looper run for about this many milliseconds, so late answers arrive. */
    static void idle(long millis) {
        // idleFor moves the looper's fake clock and runs what falls due; the real sleep then gives
        // other threads time, since they don't follow the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A GET on the API server replacement, as the app makes it. */
    static JSONObject api(String pathAndQuery) throws Exception {
        // The port is written out here and must match ApiServer.PORT.
        try (InputStream in = new URL("http://127.0.0.1:8765/" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the action while the requests whose URL holds part fail as a dropped connection does. */
    static void failing(String part, Runnable action) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the one proxy is offered, with no direct route, so matching requests have
                // nowhere else to go.
                return uri.toString().contains(part)
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            action.run();
        } finally {
            // Restored even when the action throws, since the selector is shared by the whole JVM;
            // requests that choose their route after this go direct again.
            ProxySelector.setDefault(direct);
        }
    }
}
