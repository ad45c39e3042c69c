/*
 * Base activity for the drawer screens. onCreate loads the font and reads the saved theme colour
 * from the "Color" pref, then inflates the shared layout, builds the action-bar title, finds the
 * shared views, fills the drawer and adds the banner; the subclass then calls setGrid to show its
 * cells. Subclasses must call super.onCreate first, because every field they use (tf, prefs,
 * rv_list, relLoadImage, relCheckInternetConnection) is assigned there. Drawer taps lead either to
 * an outside action or to another screen, and in the second case this screen is finished.
 * mDrawerToggle, built in onCreate, is later fed the post-create, configuration and menu events.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.R;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The drawer screens opened from the drawer (Categories, Offline, Setting): the action-bar title,
 * the drawer with UploadImage's eleven entries, the banner, the exit dialog on back and the theme
 * colour, with a grid that each screen fills.
 */
public abstract class DrawerScreen extends AppCompatActivity {
    private static final String TAG = "DrawerScreen";
    /**
     * Light font from assets, used by the title, the drawer rows and the subclasses' cell text.
     */
    Typeface tf;
    SharedPreferences prefs;
    /**
     * The saved "Color" pref, or null when no theme has been picked.
     */
    String myTheme;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    RelativeLayout relCheckInternetConnection, relLoadImage, relAD;
    RecyclerView rv_list;
    TextView txtNodata;

    /** The title in the action bar, which is also this screen's entry in UploadImage.ArrayData. */
    abstract String screenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        myTheme = prefs.getString("Color", null);
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the pref must
        // hold a value such as the "#RRGGBB" that Setting writes; with no pref the built-in
        // default colour is used.
        int color = Color.parseColor(myTheme != null ? myTheme : "#ec1562");
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_drawer_screen);

        ActionBar actionBar = getSupportActionBar();
        // Home-as-up gives the toggle a button to draw its indicator on; DISPLAY_SHOW_CUSTOM is
        // OR-ed into the current options so the custom title shows without clearing the others.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView title = new TextView(actionBar.getThemedContext());
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.RIGHT);
        title.setText(screenTitle());
        // The value is in sp, the unit setTextSize(float) uses by default.
        title.setTextSize(18);
        title.setTypeface(tf);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The title spans the full screen width with its text aligned right, leaving 60 px free at
        // the left end.
        title.setPadding(60, 0, 0, 0);
        title.setWidth(metrics.widthPixels);
        actionBar.setCustomView(title);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.navList);
        relCheckInternetConnection = findViewById(R.id.relCheckInternetConnection);
        relLoadImage = findViewById(R.id.relLoadImage);
        relAD = findViewById(R.id.relAD);
        rv_list = findViewById(R.id.rv_list);
        txtNodata = findViewById(R.id.txtNodata);
        // Background of the retry button: the theme colour with a 1 px white border and 1 px
        // corners.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setStroke(1, Color.WHITE);
        shape.setCornerRadius(1);
        relLoadImage.setBackground(shape);

        // The drawer icons and divider lines are tinted with the same colour as the action bar.
        addDrawerItems(color);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        get_Ads();
    }

    private void addDrawerItems(final int color) {
        mDrawerList.setAdapter(new BaseAdapter() {
            public int getCount() {
                // The row count comes from ArrayData, and ArrayImage is read at the same
                // positions, so it needs at least as many entries.
                return UploadImage.ArrayData.length;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is handed in; every field is set
                // again below, so a reused row never keeps another entry's text or icon.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.drawercell, parent, false);
                }
                TextView text = convertView.findViewById(R.id.txtDrawer);
                text.setText(UploadImage.ArrayData[position]);
                text.setTypeface(tf);
                ImageView image = convertView.findViewById(R.id.imageView);
                image.setImageResource(UploadImage.ArrayImage[position]);
                // SRC_IN paints the icon's opaque pixels in the theme colour and keeps its
                // transparent ones.
                image.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                convertView.findViewById(R.id.relMidleLine).setBackgroundColor(color);
                return convertView;
            }
        });
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            String entry = UploadImage.ArrayData[position];
            // The drawer closes on every tap, including a tap on the current screen's own entry.
            mDrawerLayout.closeDrawers();
            // Tapping the entry of the screen already shown does nothing more, so that screen is
            // not restarted.
            if (entry.equals(screenTitle())) {
                return;
            }
            // The three outside actions return early and leave this screen open beneath whatever
            // they start.
            switch (entry) {
                case "SHARE APP":
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    // A chooser lets the user pick the sharing app each time; the shared text ends
                    // with the app's store page, built from the package name.
                    startActivity(Intent.createChooser(sharingIntent, "Share Link!"));
                    return;
                case "MORE APP":
                    try {
                        // The market scheme needs an installed app that handles it; without one,
                        // ActivityNotFoundException is thrown and the web developer page is opened
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.more_apps))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.more_apps))));
                    }
                    return;
                case "RATE APP":
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    return;
            }
            // Every remaining entry opens a screen of this app.
            Intent intent;
            if (entry.equals("HOME")) {
                intent = new Intent(this, MainActivity.class);
            } else if (entry.equals("CATEGORIES")) {
                intent = new Intent(this, Categories.class);
            } else if (entry.equals("OFFLINE")) {
                intent = new Intent(this, Offline.class);
            } else if (entry.equals("UPLOAD IMAGE")) {
                intent = new Intent(this, UploadImage.class);
            } else if (entry.equals("THEME")) {
                intent = new Intent(this, Setting.class);
            } else {
                // TRENDING, MOST LIKED and MOST SHARED: the ranking screen with its Type
                intent = new Intent(this, MostLike.class);
                // Only TRENDING and MOST LIKED are checked by name, giving "View" and "Like", so
                // any entry not matched above gets "Share".
                intent.putExtra("Type", entry.equals("TRENDING") ? "View" : entry.equals("MOST LIKED") ? "Like" : "Share");
            }
            startActivity(intent);
            // The transition animation is turned off, and finishing makes each drawer hop replace
            // the current screen rather than pile up beneath the new one.
            overridePendingTransition(0, 0);
            finish();
        });
    }

    /** Shows the screen's grid: count cells of cellLayout, each filled by binder. */
    void setGrid(int spans, final int cellLayout, final int count, final CellBinder binder) {
        // Each call replaces both the layout manager and the adapter, so a screen can call it
        // again after a reload; count is fixed per call, so the binder's data must keep at least
        // count entries until the next call.
        rv_list.setLayoutManager(new GridLayoutManager(this, spans));
        rv_list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass; the cell view is its
                // only state.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(cellLayout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The binder gets a recycled cell and must reset everything it sets on it, click
                // listeners included.
                binder.bind(holder.itemView, position);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // A count of 0, such as an empty download folder, shows the no-data text; any other count
        // hides it.
        txtNodata.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * position runs from 0 to count - 1 of the setGrid call that created the adapter.
     */
    interface CellBinder {
        void bind(View cell, int position);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after any restored state has been applied makes the indicator match whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle recomputes its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home-button tap by opening or closing the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void get_Ads() {
        try {
            // adVisibility and bann_ads are MainActivity statics; if adVisibility is still null,
            // equals throws, the catch logs it, and relAD keeps the visibility set in the layout.
            if (MainActivity.adVisibility.equals("1")) {
                relAD.setVisibility(View.VISIBLE);
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(MainActivity.bann_ads);
                // The banner is placed in relAD before loading, so it appears there once an ad
                // arrives.
                relAD.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            } else {
                relAD.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "get_Ads: " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // As on the other drawer screens, back asks before closing the app.
        final Dialog dialog = new Dialog(this);
        // Back never closes this screen on its own; the default window background is cleared so
        // only the inflated exit layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View layout = getLayoutInflater().inflate(R.layout.dialog_exit_app, null, false);
        // finishAffinity finishes this activity and every activity below it with the same affinity
        // in the task, so yes closes the app's screens together.
        layout.findViewById(R.id.tx_yes).setOnClickListener(view -> finishAffinity());
        layout.findViewById(R.id.tx_no).setOnClickListener(view -> dialog.cancel());
        dialog.setContentView(layout);
        dialog.show();
    }
}
