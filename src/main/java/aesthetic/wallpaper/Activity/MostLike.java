/*
 * Shows one of three ranked wallpaper feeds, by views, likes or shares as chosen by the "Type"
 * intent extra, in a three-column staggered grid, with a navigation drawer, an optional banner ad
 * and an exit dialog on Back. onCreate reads the theme color and register id from shared
 * preferences, styles the action bar, and wires the drawer and ad. It then calls loadImages if the
 * network is up, or shows the retry panel otherwise. loadImages parses the first page into the
 * static arrImageList and hands it to setUi, which builds a CustomGridOnline adapter over that
 * same list. The adapter's scroll listener calls onLoadMore, which bumps pageNo and calls
 * loadMore; loadMore appends the next page and clears the adapter's isLoading flag so later
 * scrolls can page again.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.Model_class.Model_Images;
import aesthetic.wallpaper.R;
import aesthetic.wallpaper.Util;
import aesthetic.wallpaper.Utils.ConnectionDetector;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate, the Volley listeners and the adapter's scroll and click callbacks all run on the main
 * thread, so the fields below are read and written there without locking.
 */
public class MostLike extends AppCompatActivity {

    ProgressDialog progressDialog;
    GridView grid;
    RelativeLayout relList, relNodata, relCheckInternetConnection, relLoadImage, relAD;
    /**
     * The list the first page is parsed into. setUi passes this same object to the adapter, so
     * loadMore's appends through addItem grow it, and the grid's click handler reads ids and
     * photos from it by position.
     */
    public static ArrayList<Model_Images> arrImageList;
    /**
     * Read from the "RegisterId" preference in onCreate, which may give null, and forwarded to
     * Detailpage on each grid tap.
     */
    public static String myRegisterId;
    SharedPreferences prefs;
    String mActivityTitle;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer labels. Each entry's index is the position handled in addDrawerItems, so reordering
     * must be mirrored there and in ArrayImage.
     */
    public static final String[] ArrayData = {"HOME", "CATEGORIES", "TRENDING", "MOST LIKED", "MOST SHARED", "OFFLINE",
            "THEME", "SHARE APP", "MORE APP", "RATE APP"};
    /**
     * Icons paired by index with ArrayData. DrawerAdapter.getCount uses ArrayData's length and
     * indexes this array by the same position, so both arrays must keep the same length.
     */
    public static final int[] ArrayImage = {R.drawable.home, R.drawable.category, R.drawable.trending,R.drawable.like,
            R.drawable.share,R.drawable.offline , R.drawable.theme, R.drawable.app_share, R.drawable.more_app, R.drawable.rate};
    /**
     * Result of the latest network availability check, made in onCreate or on a retry tap.
     */
    boolean flag;
    /**
     * Theme color string from the "Color" preference. Null selects the fixed fallback color used
     * in every themed spot of this class. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse.
     */
    String myTheme;
    boolean interstitialCanceled;
    View dialogLayout;
    Typeface tf;

    /**
     * Replaced by every setUi call. loadMore and its listeners act on whichever adapter is
     * current.
     */
    private CustomGridOnline customGridOnline;
    /**
     * One-based page index for the ranked endpoints. loadImages requests whatever value it holds,
     * onLoadMore increments it before loadMore, and loadMore's error listener decrements it back.
     */
    private int pageNo = 1;
    private RecyclerView rv_mostLike;
    /**
     * Footer spinner shown while a next page is loading.
     */
    private ProgressBar progrerss;
    private static final String TAG = "MostLike--";
    private ConnectionDetector cd;
    int MAINPOSITION;

    /**
     * Page size, sent as the pp query value with every request beside page.
     */
    public static int noOfrecords = 12;
    String strTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Typeface shared by the action bar title and every drawer row.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        myTheme = prefs.getString("Color", null);
        myRegisterId = prefs.getString("RegisterId", null);

        setContentView(R.layout.activity_most_like);
        rv_mostLike = findViewById(R.id.rv_mostLike);
        // Background for the retry button relLoadImage: a rectangle filled with the theme color
        // and given a 1 px white stroke below, then attached once the views are looked up.
        GradientDrawable shape = new GradientDrawable();

        // Selects the feed: "View", "Like" or "Share". Any other value leaves the title text empty
        // and builds no request URL.
        strTitle = getIntent().getStringExtra("Type");

//      ActionBar
        if (myTheme != null) {
            // Both branches build the same right-aligned white title view. They differ only in
            // whether the bar and the retry button use myTheme or the fixed fallback color.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayShowHomeEnabled(false);
            // OR-ing in DISPLAY_SHOW_CUSTOM keeps the options already set and adds the flag that
            // makes the bar show the view given to setCustomView.
            supportActionBar.setDisplayOptions(supportActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView v1 = new TextView(supportActionBar.getThemedContext());
            v1.setTextColor(Color.WHITE);
            v1.setGravity(Gravity.RIGHT);
            if (strTitle.equals("View")) {
                v1.setText("TRENDING");
            } else if (strTitle.equals("Like")) {
                v1.setText("MOST LIKED");
            } else if (strTitle.equals("Share")) {
                v1.setText("MOST SHARED");
            }
            v1.setTextSize(18);
            v1.setTypeface(tf);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // A 60 px left padding plus a width equal to the screen width in pixels stretches the
            // label across the bar, and right gravity places the text at the far end.
            v1.setPadding(60, 0, 0, 0);
            v1.setWidth(displaymetrics.widthPixels);
            supportActionBar.setCustomView(v1);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(myTheme)));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor(myTheme));
            shape.setStroke(1, Color.WHITE);
            shape.setCornerRadius(1);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayOptions(supportActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView v1 = new TextView(supportActionBar.getThemedContext());
            v1.setTextColor(Color.WHITE);
            v1.setGravity(Gravity.RIGHT);
            if (strTitle.equals("View")) {
                v1.setText("TRENDING");
            } else if (strTitle.equals("Like")) {
                v1.setText("MOST LIKED");
            } else if (strTitle.equals("Share")) {
                v1.setText("MOST SHARED");
            }
            v1.setTypeface(tf);
            v1.setTextSize(18);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            v1.setPadding(60, 0, 0, 0);
            v1.setWidth(displaymetrics.widthPixels);
            supportActionBar.setCustomView(v1);
            // The fallback color here is the same literal used in DrawerAdapter.getView, so both
            // places must change together.
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ec1562")));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor("#ec1562"));
            shape.setStroke(1, Color.WHITE);
            shape.setCornerRadius(1);
        }

        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Captured once here. onDrawerClosed restores the bar title to this value.
        mActivityTitle = getTitle().toString();

        relList = findViewById(R.id.relList);
        relNodata = findViewById(R.id.relNodata);
        relCheckInternetConnection = findViewById(R.id.relCheckInternetConnection);
        relLoadImage = findViewById(R.id.relLoadImage);
        relAD = findViewById(R.id.relAD);
        progrerss = findViewById(R.id.progrerss);

        relLoadImage.setBackground(shape);
        // setupDrawer must run here, because onPostCreate calls mDrawerToggle.syncState and would
        // hit a null toggle otherwise.
        addDrawerItems();
        setupDrawer();
        get_Ads();

        // A fresh list for this instance replaces whatever list an earlier instance left in the
        // static field.
        arrImageList = new ArrayList<Model_Images>();

        // Without a connection no request is made and only the retry panel shows. A tap on
        // relLoadImage repeats the check.
        flag = Util.isNetworkAvailable(this);
        if (flag) {
            loadImages();
        } else {
            relCheckInternetConnection.setVisibility(View.VISIBLE);
        }

        // Load Image
        relLoadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = Util.isNetworkAvailable(MostLike.this);
                if (flag) {
                    relCheckInternetConnection.setVisibility(View.GONE);
                    // A retry always reloads through loadImages, which clears the list and, on
                    // success, has setUi build a new adapter.
                    loadImages();
                } else {
                    relCheckInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches page pageNo of the selected feed. On status "200" it fills arrImageList and calls
     * setUi. Both listeners dismiss the dialog; a parse failure or a network error also shows the
     * retry panel.
     */
    private void loadImages() {

        progressDialog = new ProgressDialog(MostLike.this);
        progressDialog.setMessage("Loading...");
        // Back can cancel the dialog but an outside touch cannot. The response listener dismisses
        // it; on a parse failure or a network error the retry panel is shown instead.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Emptied first so a retry does not keep items from an earlier attempt.
        arrImageList.clear();

        String str_url = null;
        try {
            // The three feeds differ only in endpoint. For example, "Like" with pageNo 1 gives
            // server_url + "apicontrollers/mostlikedetail.php?page=1&pp=12".
            if (strTitle.equals("View")) {
                str_url = getString(R.string.server_url) + "apicontrollers/mostviewdetail.php?page=" + pageNo + "&pp=" + noOfrecords;
            } else if (strTitle.equals("Like")) {
                str_url = getString(R.string.server_url) + "apicontrollers/mostlikedetail.php?page=" + pageNo + "&pp=" + noOfrecords;
            } else if (strTitle.equals("Share")) {
                str_url = getString(R.string.server_url) + "apicontrollers/mostsharedetail.php?page=" + pageNo + "&pp=" + noOfrecords;
            }

            Log.e(TAG, "loadImages: " + str_url);
            // Volley delivers the listener callbacks below on the main thread, so they may touch
            // views directly.
            RequestQueue requestQueue = Util.requestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, str_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Status is compared as a string; org.json's getString also turns a
                        // numeric 200 into "200". All three feeds read items from
                        // response.data.mostlike, each with id, name and photo. A missing key
                        // throws JSONException and lands in the catch below.
                        if (obj.getString("status").equals("200")) {
                            JSONArray array = obj.getJSONObject("response").getJSONObject("data").getJSONArray("mostlike");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String photo = object.getString("photo");

                                Model_Images objMobileApp = new Model_Images();
                                objMobileApp.setId(id);
                                objMobileApp.setName(name);
                                objMobileApp.setPhoto(photo);
                                arrImageList.add(objMobileApp);
                            }
                            Log.e(TAG, "onResponse: "+arrImageList.size() );
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // setUi is called only here, so the grid and its paging are set up
                            // only after a successful first page.
                            setUi(arrImageList);
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        // A malformed body is handled like a network failure: the dialog closes
                        // and the retry panel is shown.
                        Log.e(TAG, "onResponse: " + e.getMessage());
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        relCheckInternetConnection.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    relCheckInternetConnection.setVisibility(View.VISIBLE);
                }
            });
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "loadImages: " + e.getMessage());
        }
    }

    /**
     * Installs a fresh three-column vertical staggered grid and a new adapter, replacing any
     * previous ones. The parameter shadows the static field but receives that same list from
     * loadImages. Paging state restarts with the new adapter, since isLoading starts false.
     */
    private void setUi(ArrayList<Model_Images> arrImageList) {
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_mostLike.setLayoutManager(lm);
        customGridOnline = new CustomGridOnline(rv_mostLike, MostLike.this, arrImageList);
        rv_mostLike.setAdapter(customGridOnline);

        customGridOnline.setOnLoadMoreListener(new MainActivity.CustomGridOnline.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer spinner is hidden again in loadMore's response and error listeners.
                progrerss.setVisibility(View.VISIBLE);
                // Incremented before the request so loadMore builds the URL for the next page.
                pageNo = pageNo + 1;
                loadMore();
            }
        });
    }

    /**
     * Fetches page pageNo into a separate list and appends it to the adapter's list. Unlike
     * loadImages, it shows no dialog and never clears existing items.
     */
    private void loadMore() {

        String str_url = null;
        // Collected separately so addItem can insert exactly this page and notify only its range.
        final ArrayList<Model_Images> data = new ArrayList<>();
        if (strTitle.equals("View")) {
            str_url = getString(R.string.server_url) + "apicontrollers/mostviewdetail.php?page=" + pageNo + "&pp=" + noOfrecords;
        } else if (strTitle.equals("Like")) {
            str_url = getString(R.string.server_url) + "apicontrollers/mostlikedetail.php?page=" + pageNo + "&pp=" + noOfrecords;
        } else if (strTitle.equals("Share")) {
            str_url = getString(R.string.server_url) + "apicontrollers/mostsharedetail.php?page=" + pageNo + "&pp=" + noOfrecords;
        }
        Log.e(TAG, "loadImages: " + str_url);
        try {
            RequestQueue requestQueue = Util.requestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, str_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                    try {

                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("status").equals("200")) {
                            JSONArray array = obj.getJSONObject("response").getJSONObject("data").getJSONArray("mostlike");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String photo = object.getString("photo");

                                Model_Images objMobileApp = new Model_Images();
                                objMobileApp.setId(id);
                                objMobileApp.setName(name);
                                objMobileApp.setPhoto(photo);
                                data.add(objMobileApp);
                            }
                            Log.e(TAG, "onResponse: " + arrImageList.size());
                            progrerss.setVisibility(View.GONE);
                            // setLoaded runs for a non-empty page, and after a network error. An
                            // empty page or a non-200 status leaves isLoading true, and paging
                            // then stops for this adapter.
                            if (data.size() != 0) {
                                Log.e("adapter", "" + data.size());
                                customGridOnline.setLoaded();
                                // arrImageList.size() is evaluated before addItem appends, so it
                                // is the insertion start. With 12 items shown and 12 new ones,
                                // notifyItemRangeInserted(12, 12) announces positions 12 to 23.
                                customGridOnline.addItem(data, arrImageList.size());
                            } else {
                                progrerss.setVisibility(View.GONE);
                            }
                        } else {
                            progrerss.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // A parse failure only logs. The spinner hide above is skipped and
                        // setLoaded is not called, so the spinner stays visible and isLoading
                        // stays true.
                        Log.e(TAG, "onResponse: " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error);
                    // The page that failed is asked for again on the next scroll to the end.
                    progrerss.setVisibility(View.GONE);
                    pageNo = pageNo - 1;
                    // Clearing isLoading here lets the scroll listener fire again after a failure.
                    customGridOnline.setLoaded();
                }
            });
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "loadMore: " + e.getMessage());
        }
    }


    //    Navigation Drawer
    public class DrawerAdapter extends BaseAdapter {

        /**
         * Builds rows from the parallel label and icon arrays. As a non-static inner class it
         * reads tf and myTheme from the enclosing activity.
         */
        Activity activity;
        String[] data;
        int[] Image;
        LayoutInflater inflater = null;

        public DrawerAdapter(Activity a, String[] d, int[] i) {
            activity = a;
            data = d;
            Image = i;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.length;
        }

        public Object getItem(int position) {
            // Returns the position itself, not a label. The click listener in addDrawerItems works
            // from the position argument only.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Recycled rows are reused as they come. Every label, icon and tint is set again below
            // on each call, so nothing stale carries over.
            if (vi == null)
                vi = inflater.inflate(R.layout.drawercell, null);
            RelativeLayout relMidle = vi.findViewById(R.id.relMidleLine);
            TextView txTitle = vi.findViewById(R.id.txtDrawer);
            txTitle.setText(data[position]);
            txTitle.setTypeface(tf);

            ImageView imageView = vi.findViewById(R.id.imageView);
            imageView.setImageResource(Image[position]);

            if (myTheme != null) {
                // SRC_IN paints the theme color over the icon's opaque pixels only, keeping its
                // shape.
                imageView.setColorFilter(new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN));
                relMidle.setBackgroundColor(Color.parseColor(myTheme));
            } else {
                imageView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN));
                relMidle.setBackgroundColor(Color.parseColor("#ec1562"));
            }
            return vi;
        }
    }

    /**
     * Maps drawer positions, in ArrayData order, to actions. Positions 0 to 6 open another screen
     * and finish this one with no transition animation. Positions 7 to 9 close the drawer and hand
     * off to a share sheet or the store, keeping this screen.
     */
    private void addDrawerItems() {
        DrawerAdapter adapter = new DrawerAdapter(MostLike.this, ArrayData, ArrayImage);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("position", "" + position);
                if (position == 0) {
                    Intent ii = new Intent(MostLike.this, MainActivity.class);
                    startActivity(ii);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 1) {
                    Intent io = new Intent(MostLike.this, Categories.class);
                    startActivity(io);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 2) {
                    // The three ranked feeds switch by restarting this same activity with a
                    // different Type. finish() drops the current instance so the feeds do not
                    // stack.
                    Intent io = new Intent(MostLike.this, MostLike.class);
                    io.putExtra("Type", "View");
                    startActivity(io);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 3) {
                    Intent io = new Intent(MostLike.this, MostLike.class);
                    io.putExtra("Type", "Like");
                    startActivity(io);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 4) {
                    Intent io = new Intent(MostLike.this, MostLike.class);
                    io.putExtra("Type", "Share");
                    startActivity(io);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 5) {
                    Intent ii = new Intent(MostLike.this, Offline.class);
                    startActivity(ii);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 6) {
                    Intent ii = new Intent(MostLike.this, Setting.class);
                    startActivity(ii);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 7) {
                    mDrawerLayout.closeDrawers();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own entry in
                    // the recent tasks list.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sharingIntent, "Share Link!"));
                } else if (position == 8) {
                    mDrawerLayout.closeDrawers();
                    try {
                        // The market: scheme needs an app that handles it. Without one,
                        // startActivity throws ActivityNotFoundException and the web page is
                        // opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.more_apps))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.more_apps))));
                    }
                } else if (position == 9) {
                    mDrawerLayout.closeDrawers();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Ties the home button to mDrawerLayout. Each open or close invalidates the options menu so it
     * is rebuilt for the new drawer state.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(MostLike.this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restoration makes the home indicator match whether the drawer was
        // left open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home taps to open or close the drawer. Other items fall through to
        // the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never just closes this screen or the drawer; it always
        // shows the exit dialog.
        exitApp();
    }

    private void exitApp() {
        final Dialog dialog = new Dialog(MostLike.this);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_exit_app, null, false);
        TextView tx_yes = dialog_layout.findViewById(R.id.tx_yes);
        TextView tx_no = dialog_layout.findViewById(R.id.tx_no);

        tx_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity and the activities below it in the task that share its
                // affinity.
                finishAffinity();
            }
        });

        tx_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialog_layout);
        dialog.show();
    }

    /**
     * The banner shows only when MainActivity.adVisibility equals "1", with MainActivity.bann_ads
     * as the ad unit id; any other value hides relAD. An exception, such as one from a null
     * adVisibility, is logged and leaves relAD as laid out.
     */
    private void get_Ads() {
        try {
            if (MainActivity.adVisibility.equals("1")) {
                google_Banner(MainActivity.bann_ads);
            } else {
                relAD.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "get_Ads: " + e.getMessage());
        }
    }

    private void google_Banner(String Ad_url) {
        relAD.setVisibility(View.VISIBLE);
        try {
            // Created in code and added to relAD. get_Ads runs once per onCreate, so each activity
            // instance adds one banner.
            AdView ad_view = new AdView(MostLike.this);
            ad_view.setAdSize(AdSize.BANNER);
            ad_view.setAdUnitId(Ad_url);
            relAD.addView(ad_view);
            AdRequest bannerad = new AdRequest.Builder().build();
            ad_view.loadAd(bannerad);
        } catch (Exception e) {
            Log.e(TAG, "google_Banner: " + e.getMessage());
        }
    }

    /**
     * Binds thumbnails, opens Detailpage on tap and, through its own scroll listener, asks for the
     * next page when the end of the list is in view. isLoading blocks further requests until
     * setLoaded is called.
     */
    public static class CustomGridOnline extends RecyclerView.Adapter<CustomGridOnline.ViewHolder> {

        private Activity activity;
        private List<Model_Images> data;
        private LayoutInflater inflater = null;
        private int lastVisibleItem, totalItemCount;
        /**
         * Starts at 5 but is overwritten on every scroll with the number of attached child views,
         * so in practice it holds the visible count.
         */
        private int visibleThreshold = 5;
        private boolean isLoading;
        private MainActivity.CustomGridOnline.OnLoadMoreListener onLoadMoreListener;
        /**
         * Keeps its previous value when findFirstVisibleItemPositions returns an empty array.
         */
        private int pastVisibleItems;

        public CustomGridOnline(RecyclerView recyclerView, MostLike activity, ArrayList<Model_Images> arrImageList) {
            this.activity = activity;
            data = arrImageList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // RecyclerView loading
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    visibleThreshold = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // With three spans this returns one first-visible position per span; only span
                    // 0's is used.
                    int[] firstVisibleItems = gridLayoutManager.findFirstVisibleItemPositions(null);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        pastVisibleItems = firstVisibleItems[0];
                    }

                    // Sums the first visible position and the visible child count, which equals
                    // the total once the end is reached. For example, 24 items with position 15
                    // first visible and 9 children attached gives 24, so the next page is
                    // requested.
                    int currentTotalItems = pastVisibleItems + visibleThreshold;

                    // Paging starts only once the list holds at least MainActivity.noOfrecords
                    // items, and only while no page is pending.
                    if (totalItemCount >= MainActivity.noOfrecords && !isLoading) {
                        if (totalItemCount == currentTotalItems) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set after the callback, so a request starts at most once until
                            // setLoaded runs. It is set even when no listener is attached.
                            isLoading = true;
                        }
                    }
                }
            });
        }

        /**
         * The listener type is the interface nested in MainActivity.CustomGridOnline, not the one
         * declared in this class.
         */
        public void setOnLoadMoreListener(MainActivity.CustomGridOnline.OnLoadMoreListener onLoadMore) {
            onLoadMoreListener = onLoadMore;
        }

        /**
         * Must run after each page request finishes, or the scroll listener never requests another
         * page.
         */
        public void setLoaded() {
            isLoading = false;
        }

        /**
         * size must be the list size before the append. An empty page changes nothing and sends no
         * notification.
         */
        public void addItem(ArrayList<Model_Images> page, int size) {
            if (page.size() != 0) {
                data.addAll(page);
                notifyItemRangeInserted(size, page.size());
            }
        }

        @Override
        public CustomGridOnline.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.grid_single, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomGridOnline.ViewHolder holder, final int position) {

            // Thumbnails load from server_url + "uploads/thumbs/" + photo, with defalt_img shown
            // until the load finishes.
            Glide.with(activity)
                    .load(activity.getString(R.string.server_url) + "uploads/thumbs/" +
                            data.get(position).getPhoto())
                    .placeholder(R.drawable.defalt_img)
                    .into(holder.grid_image);

            // The handler reads the static arrImageList rather than data; both are the same list
            // when the adapter is built by setUi. The position is the one captured at bind time,
            // and Position and ArraySize are sent as strings.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Detailpage.class);
                    intent.putExtra("Id", arrImageList.get(position).getId());
                    intent.putExtra("Position", position + "");
                    intent.putExtra("Photo", arrImageList.get(position).getPhoto());
                    intent.putExtra("RegisterId", myRegisterId);
                    intent.putExtra("ArraySize", arrImageList.size() + "");
                    intent.putExtra("Activity", "MostLike");
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public interface OnLoadMoreListener {
            void onLoadMore();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView grid_image;

            public ViewHolder(View itemView) {
                super(itemView);
                grid_image = itemView.findViewById(R.id.grid_image);
            }
        }
    }
}
