/*
 * Loads the category list from getcategory.php and shows it in a two-column grid; a tap opens
 * CategoryDeatilpage with the category's id and name. The request is sent only when a network is
 * connected; otherwise the retry panel shows, and tapping it runs the same check and request
 * again.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.Model_class.CategoryGeterSeter;
import aesthetic.wallpaper.R;
import aesthetic.wallpaper.Util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CATEGORIES: a grid of getcategory.php's categories; a tap opens that category's images.
 */
public class Categories extends DrawerScreen {
    private static final String TAG = "Categories--";
    /**
     * Filled by the response handler and read by bindCategory at the adapter position, so it must
     * hold at least as many entries as the count passed to setGrid.
     */
    ArrayList<CategoryGeterSeter> arrCategoryList = new ArrayList<>();

    @Override
    String screenTitle() {
        return "CATEGORIES";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCategories();
        relLoadImage.setOnClickListener(view -> loadCategories());
    }

    private void loadCategories() {
        if (!Util.isNetworkAvailable(this)) {
            relCheckInternetConnection.setVisibility(View.VISIBLE);
            return;
        }
        relCheckInternetConnection.setVisibility(View.GONE);
        String url = getString(R.string.server_url) + "apicontrollers/getcategory.php";
        // Volley delivers both listeners on the main thread; a network or server error is only
        // logged, and the grid and retry panel stay as they were.
        Util.requestQueue(this).add(new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                // The status is compared as a string; for any other value the list keeps its
                // earlier contents and setGrid still runs with them.
                if (obj.getString("status").equals("200")) {
                    JSONArray array = obj.getJSONObject("response").getJSONObject("data").getJSONArray("category");
                    // Clearing before refilling makes a retry or a second reply replace the
                    // categories rather than append to them.
                    arrCategoryList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CategoryGeterSeter category = new CategoryGeterSeter();
                        category.setId(object.getString("id"));
                        category.setName(object.getString("name"));
                        category.setPhoto(object.getString("photo"));
                        arrCategoryList.add(category);
                    }
                }
                // Two columns, with the count taken at this moment; an empty array gives count 0
                // and shows the no-data text.
                setGrid(2, R.layout.category_cell, arrCategoryList.size(), this::bindCategory);
            } catch (Exception e) {
                // A missing key or a body that is not JSON lands here, leaving the grid untouched.
                Log.e(TAG, "onResponse: " + e.getMessage());
            }
        }, error -> Log.e(TAG, "onErrorResponse: " + error.getMessage())));
    }

    private void bindCategory(View cell, int position) {
        final CategoryGeterSeter category = arrCategoryList.get(position);
        ((TextView) cell.findViewById(R.id.txtName)).setText(category.getName());
        ((TextView) cell.findViewById(R.id.txtName)).setTypeface(tf);
        // The photo field is a file name appended to the thumbs path under server_url; the
        // placeholder shows until Glide has loaded it.
        Glide.with(this).load(getString(R.string.server_url) + "uploads/thumbs/" + category.getPhoto())
                .placeholder(R.drawable.defalt_img).into((ImageView) cell.findViewById(R.id.grid_image));
        // The listener is set on every bind so a recycled cell opens its current category rather
        // than the one it showed before.
        cell.setOnClickListener(view -> {
            Intent intent = new Intent(this, CategoryDeatilpage.class);
            intent.putExtra("Id", category.getId());
            intent.putExtra("Title", category.getName());
            startActivity(intent);
        });
    }
}
