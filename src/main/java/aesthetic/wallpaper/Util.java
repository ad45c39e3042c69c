/*
 * Holds app-wide helpers that the screens call directly: a lazily created, shared Volley request
 * queue, a Gson factory for loosely typed integer fields, and a check for a connected network. The
 * queue is built from the application context, so it outlives whichever activity first asks for
 * it.
 */
package aesthetic.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Util {
    private static RequestQueue requestQueue;

    /** The one request queue of the app, so its dispatcher threads are started once. */
    public static synchronized RequestQueue requestQueue(Context context) {
        // synchronized keeps two first callers from building two queues.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Reads int and Integer fields that the API may send as a number, as a string such as "12",
     * or as an empty string or null: the last two give 0 for an int and null for an Integer.
     */
    public static final TypeAdapterFactory UNRELIABLE_INTEGER_FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for any other type lets Gson fall back to its own adapters.
            final boolean primitive = type.getRawType() == int.class;
            if (!primitive && type.getRawType() != Integer.class) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<Integer>() {
                @Override
                public void write(JsonWriter out, Integer value) throws IOException {
                    // A null Integer is written as JSON null.
                    out.value(value);
                }

                @Override
                public Integer read(JsonReader in) throws IOException {
                    String text;
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        text = "";
                    } else {
                        // nextString also accepts a number token and returns its text, so 12 and
                        // "12" both arrive here as text; trimming makes " 7 " read as 7.
                        text = in.nextString().trim();
                    }
                    if (text.isEmpty()) {
                        return primitive ? 0 : null;
                    }
                    // Text such as "12.5" or "abc", or a number outside the int range, makes
                    // Integer.valueOf throw NumberFormatException.
                    return Integer.valueOf(text);
                }
            };
        }
    };

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
