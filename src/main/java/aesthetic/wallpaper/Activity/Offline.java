/*
 * Lists the files in external storage's Wallpaper folder and shows each one in a three-column
 * grid, loaded through Glide.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.R;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;

/**
 * OFFLINE: the images that Detailpage's download saved under external storage's Wallpaper folder.
 */
public class Offline extends DrawerScreen {

    @Override
    String screenTitle() {
        return "OFFLINE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles returns null when the folder is missing or unreadable; the empty array then
        // makes setGrid show the no-data text.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Wallpaper").listFiles();
        final File[] saved = files != null ? files : new File[0];
        // The cells are ordered by path name, the order File.compareTo uses.
        Arrays.sort(saved);
        setGrid(3, R.layout.grid_single, saved.length, (cell, position) ->
                Glide.with(this).load(saved[position]).placeholder(R.drawable.loading)
                        .into((ImageView) cell.findViewById(R.id.grid_image)));
    }
}
