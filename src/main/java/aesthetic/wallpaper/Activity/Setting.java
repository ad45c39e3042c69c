/*
 * Shows the theme_colors resource as a three-column grid of swatches. A tap saves that colour and
 * restarts at MainActivity, and every DrawerScreen's onCreate reads it from then on.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.R;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

/**
 * THEME: a tap on a colour saves it as the "Color" pref ("#RRGGBB", as every screen hands it to
 * Color.parseColor) and takes the user home.
 */
public class Setting extends DrawerScreen {

    @Override
    String screenTitle() {
        return "THEME";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray array = getResources().obtainTypedArray(R.array.theme_colors);
        final int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            // An index with no colour would read as 0, a transparent swatch.
            colors[i] = array.getColor(i, 0);
        }
        // The TypedArray must be recycled once its colours have been copied out.
        array.recycle();
        setGrid(3, R.layout.grid_single, colors.length, (cell, position) -> {
            cell.findViewById(R.id.grid_image).setBackgroundColor(colors[position]);
            cell.setOnClickListener(view -> {
                // Masking drops the alpha byte and %06X zero-pads the rest, so 0xFF1565C0 becomes
                // "#1565C0"; commit writes synchronously, so the next screen reads the new value.
                prefs.edit().putString("Color", String.format("#%06X", colors[position] & 0xFFFFFF)).commit();
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(0, 0);
                finish();
            });
        });
    }
}
