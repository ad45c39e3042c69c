/*
 * Checks that Util.UNRELIABLE_INTEGER_FACTORY lets Gson read int and Integer fields from JSON
 * numbers, numeric strings, empty strings and null.
 */
package aesthetic.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class UtilTest {
    static class Row {
        int count;
        Integer total;
    }

    @Test
    public void unreliableIntegersReadFromNumbersStringsAndEmptyValues() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(Util.UNRELIABLE_INTEGER_FACTORY).create();
        Row numbers = gson.fromJson("{\"count\": 12, \"total\": \"34\"}", Row.class);
        assertEquals(12, numbers.count);
        assertEquals(Integer.valueOf(34), numbers.total);
        // Without the factory Gson rejects the empty string with a JsonSyntaxException; with it
        // the primitive becomes 0, and a null Integer stays null.
        Row empty = gson.fromJson("{\"count\": \"\", \"total\": null}", Row.class);
        assertEquals(0, empty.count);
        assertNull(empty.total);
    }
}
