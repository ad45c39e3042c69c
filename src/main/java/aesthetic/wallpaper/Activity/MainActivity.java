/*
 * Runs the home screen of a wallpaper app. It fetches thumbnail records from the app's server with
 * Volley, shows them in a three-column staggered grid, appends further pages as the user scrolls,
 * and swaps in server search results when a query is submitted. loadImages empties the static
 * imagesList, resets pageNo and rebuilds the adapter through setUi, while loadMore appends to that
 * same list through the adapter. The adapter, both loaders and the detail-screen intent therefore
 * all read one shared list. On first run the device is registered and its id is kept in
 * SharedPreferences next to the theme color that styles the action bar and drawer, while a side
 * drawer opens other screens and a consent step comes before the banner ad settings are fetched.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.Model_class.Model_Images;
import aesthetic.wallpaper.Model_class.UserGeterSeter;
import aesthetic.wallpaper.Model_class.Word;
import aesthetic.wallpaper.R;
import aesthetic.wallpaper.Util;
import aesthetic.wallpaper.Utils.ConnectionDetector;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below carry state between onCreate and the asynchronous Volley, Firebase and consent
 * callbacks, which all run later on the main thread and read or overwrite these same fields.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The search box; its text drives the search field through the watcher set up in onCreate.
     */
    EditText editText;
    private ConnectionDetector cd;
    private GridView grid;
    ProgressDialog progressDialog;
    private CustomGridOnline customGridOnline;
    /**
     * prefs is the "MY_PREFS_NAME" store that holds the "Color" theme string and the "RegisterId"
     * value; tf is the Raleway font used by the title bar text and every drawer row.
     */
    SharedPreferences prefs;  Typeface tf;
    Context context=null;
    /**
     * Result of the most recent network check; onCreate sets it, and so does each tap on the retry
     * view.
     */
    boolean flag;
    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    String mActivityTitle;
    String myTheme, myRegisterId;
    List<Word> item_data;
    private RecyclerView rv_main;
    private ProgressBar progrerss;
    /**
     * Number of the last home-feed page requested: loadImages sets it back to 1, the load-more
     * listener raises it before each loadMore, and a failed loadMore lowers it again.
     */
    private int pageNo = 1;
    /**
     * Shown when the first request of loadImages returns a status other than "200", and hidden
     * again as soon as a "200" response arrives.
     */
    private TextView txtNodata;

    private Gson gson;
    String android_id;
    /**
     * relCheckInternetConnection is the retry panel and relLoadImage the tap target inside it;
     * relAD receives banner AdViews and is hidden whenever there is no network or the ad settings
     * turn ads off.
     */
    RelativeLayout relList,relNodata,relCheckInternetConnection,relLoadImage,relAD;
    String strRegisterid;
    View dialogLayout;
    ArrayList<UserGeterSeter> arrUserList;
    /**
     * Latest text of the search box, written by the text watcher. It stays null until the first
     * edit, and null or "" selects the paged home feed while any other value selects the search
     * endpoint.
     */
    String search;
    int MAINPOSITION;
    /**
     * Request code that pairs the storage permission request in onCreate with its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final String TAG = "Main activity ---";
    /**
     * Both are filled in by the consent flow; consentInformation must be set by handleUserConsent
     * before loadConsentForm reads its status.
     */
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;


    /**
     * ArrayData and ArrayImage are parallel: drawer row i shows ArrayData[i] with icon
     * ArrayImage[i], and addDrawerItems picks the action by that same position i. Reordering
     * either array therefore means reordering the other one and the position branches too.
     */
    public static final String[] ArrayData = {"HOME", "CATEGORIES", "TRENDING", "MOST LIKED",
            "MOST SHARED", "OFFLINE", "THEME", "SHARE APP", "MORE APP","RATE APP"};
    public static final int[] ArrayImage = {R.drawable.home, R.drawable.category, R.drawable.trending, R.drawable.like,
            R.drawable.share, R.drawable.offline, R.drawable.theme, R.drawable.app_share, R.drawable.more_app,R.drawable.rate};

    private String msg;
    /**
     * Filled from the server's ad settings by loadAdsAfterConsent. Because they are public static,
     * the values outlive this activity, and with several ad entries they end up holding the last
     * entry's values.
     */
    public static String ad_type,bann_ads,int_ads,adVisibility;
    public static int counter;
    /**
     * Page size sent as pp on every home-feed request; the adapter's scroll listener also needs at
     * least this many items before it will ask for another page.
     */
    public static int noOfrecords=12;

    /**
     * Static list shared by loadImages, loadMore (through the adapter, which holds this same list
     * as its data) and the click handler that builds the detail intent. A new list is assigned in
     * each onCreate.
     */
    public static ArrayList<Model_Images> imagesList;
    /**
     * Sets up the themed action bar before setContentView, then looks up the views, builds the
     * drawer, starts the consent and ad chain, and loads the first page only when the network is
     * available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new GsonBuilder().registerTypeAdapterFactory(Util.UNRELIABLE_INTEGER_FACTORY).create();
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .build();
        ConsentRequestParameters param = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        // Fetches the Firebase instance ID asynchronously. The listener only logs, and on failure
        // it also stores "Failed" in msg; nothing else in this class waits for the result.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            msg = "Failed";
                            return;
                        }

                        // The token itself is not written to the log
                        Log.e(TAG, "onComplete: "+msg );
                    }
                });

        // Asks for external storage write access when it is missing. The answer comes back later
        // in onRequestPermissionsResult, and onCreate carries on without waiting for it.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }

        RelativeLayout layout = null;
        // The font asset must exist under assets/fonts, because the action bar title and the
        // drawer rows both use tf.
        tf=Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Light.ttf");
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // A null value means no theme has been chosen, and the fixed fallback color is used. A
        // stored value must be a string that Color.parseColor accepts (for example "#RRGGBB"),
        // since it is parsed in several places below and in DrawerAdapter.
        myTheme = prefs.getString("Color", null);
        // Stays null until registerDevice has saved the id sent back by the server.
        myRegisterId = prefs.getString("RegisterId", null);
        // Keeps the keyboard closed when the screen opens, even though the layout contains the
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Rectangle filled with the theme color, with a 1-pixel white stroke; it becomes the
        // background of the retry button relLoadImage once the layout is inflated.
        GradientDrawable gd = new GradientDrawable();
        // The two branches build the same custom title bar; they differ only in taking the stored
        // theme color or the fixed fallback color.
        if (myTheme != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowHomeEnabled(false);
            // DISPLAY_SHOW_CUSTOM is OR-ed into the current options so the custom view appears
            // while the home-as-up setting made above is kept.
            mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);
            // The launcher icon is added but set to GONE, so it takes no space in the bar.
            ImageView img = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            img.setImageResource(R.mipmap.ic_launcher);
            img.setVisibility(View.GONE);
            img.setPadding(0, 0, 0, 0);
            img.setLayoutParams(params);
            layout.addView(img);
            TextView txt = new TextView(this);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            txt.setTextColor(Color.WHITE);
            txt.setGravity(Gravity.RIGHT);
            txt.setText(getString(R.string.app_name));
            txt.setTextSize(18);
            txt.setTypeface(tf);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The title view is made as wide as the screen, so right gravity pushes the app name
            // to the far edge instead of wrapping it tightly.
            txt.setWidth(displaymetrics.widthPixels);
            txt.setLayoutParams(params);
            layout.addView(txt);
            final RelativeLayout finalLayout = layout;
            mActionBar.setCustomView(finalLayout);
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(myTheme)));
            // Tapping anywhere on the custom title bar closes the soft keyboard opened by the
            // search box.
            finalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(finalLayout.getWindowToken(), 0);
                }
            });
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.parseColor(myTheme));
            gd.setStroke(1, Color.WHITE);
            gd.setCornerRadius(1);
            Log.e(TAG, "onCreate: "+Color.parseColor(myTheme) );
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);

            ImageView img = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            img.setImageResource(R.mipmap.ic_launcher);
            img.setVisibility(View.GONE);
            img.setPadding(0, 0, 0, 0);
            img.setLayoutParams(params);

            layout.addView(img);
            TextView txt = new TextView(this);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            txt.setTextColor(Color.WHITE);
            txt.setGravity(Gravity.RIGHT);
            txt.setText(getString(R.string.app_name));
            txt.setTextSize(18);
            txt.setTypeface(tf);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            txt.setWidth(displaymetrics.widthPixels);
            txt.setLayoutParams(params);
            layout.addView(txt);
            final RelativeLayout finalLayout = layout;
            mActionBar.setCustomView(finalLayout);
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ec1562")));
            finalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(finalLayout.getWindowToken(), 0);
                }
            });
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.parseColor("#ec1562"));
            gd.setStroke(1, Color.WHITE);
            gd.setCornerRadius(1);


        }

        // setContentView must come after the action bar work above and before every findViewById
        // below, which would return null without the inflated layout.
        setContentView(R.layout.activity_main);
        //get mobile generated number
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        relList = findViewById(R.id.relList);
        relNodata = findViewById(R.id.relNodata);
        relCheckInternetConnection = findViewById(R.id.relCheckInternetConnection);
        relLoadImage = findViewById(R.id.relLoadImage);
        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        rv_main = findViewById(R.id.rv_main);
        progrerss = findViewById(R.id.progrerss);
        txtNodata = findViewById(R.id.txtNodata);
        relAD=findViewById(R.id.relAD);

        // Depends on gd having been filled in by one of the two theme branches above.
        relLoadImage.setBackground(gd);
        // Saved so the drawer's close callback can put the title back.
        mActivityTitle = getTitle().toString();

        // setupDrawer creates mDrawerToggle, which onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected all use, so it must run during onCreate.
        addDrawerItems();
        setupDrawer();

        // Starts the consent step and then the ad settings request; this chain runs alongside
        // image loading and does not wait for it.
        get_AdsId();

        editText = findViewById(R.id.editText);
        Button button = findViewById(R.id.btnSearch);
        imagesList = new ArrayList<>();
        // Collects ids from registration responses; only the entry at index 0 is ever stored.
        arrUserList = new ArrayList<>();
        flag=Util.isNetworkAvailable(MainActivity.this);

        // With a network, the first page is always requested. When no id is stored yet,
        // registration is sent as well, and the two requests run at the same time because
        // loadImages does not wait for registerDevice.
        if (flag){
            if (myRegisterId != null) {
                loadImages();

            } else {
                registerDevice();
                loadImages();
            }
        }else {
            // Without a network nothing is requested. The retry panel stays up until a tap on
            // relLoadImage finds a connection.
            relCheckInternetConnection.setVisibility(View.VISIBLE);
            (findViewById(R.id.relAD)).setVisibility(View.GONE);
        }


        // Keeps search in step with the box. Clearing the box reloads the home feed at once, while
        // non-empty text waits for the search key or the button.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                search = editable.toString();
                if (editable.toString().equals("")){
                    loadImages();
                }

            }
        });
        /* Search key press event */
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a load. Returning false for any other
                // action lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    loadImages();
                    handled = true;
                }
                return handled;
            }
        });

        // Same effect as the keyboard's search action: it hides the keyboard and reloads using the
        // current search text.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(button.getWindowToken(), 0);
                loadImages();
            }
        });

        // Retry handler. It checks the network again and, on success, hides the retry panel and
        // loads in the same way as onCreate.
        relLoadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ////////check network Connection///////////
                flag= Util.isNetworkAvailable(MainActivity.this);
                if (flag) {
                    relCheckInternetConnection.setVisibility(View.GONE);
                    (findViewById(R.id.relAD)).setVisibility(View.VISIBLE);
                    // Reads the id again from prefs, since registerDevice may have stored one
                    // after onCreate read it.
                    myRegisterId = prefs.getString("RegisterId", null);

                    Log.d("myRegisterIdClick",""+myRegisterId);
                    if (myRegisterId != null) {
                        loadImages();
                    } else {
                        registerDevice();
                        loadImages();
                    }


                } else {
                    relCheckInternetConnection.setVisibility(View.VISIBLE);
                    (findViewById(R.id.relAD)).setVisibility(View.GONE);
                }
            }
        });
    }

    ///get Result and set on List///
    private void setUi(final ArrayList<Model_Images> imagesList) {
        // Builds a new adapter and layout manager for the list it is given. Because both loaders
        // share imagesList, the adapter's data and the static list are the same object.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // The adapter's constructor adds its own scroll listener to rv_main, so the old listeners
        // are cleared first; otherwise the listener of every earlier adapter would stay attached
        // and keep firing.
        rv_main.clearOnScrollListeners();
        customGridOnline = new CustomGridOnline(rv_main, MainActivity.this, imagesList);
        rv_main.setLayoutManager(mLayoutManager);
        rv_main.setAdapter(customGridOnline);
        // Only the home feed is paged; search results come whole, so they get no load-more.
        if (search != null && search.length() != 0) {
            return;
        }
        customGridOnline.setOnLoadMoreListener(new CustomGridOnline.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                progrerss.setVisibility(View.VISIBLE);
                // pageNo is increased before the request is built, so loadMore asks for the next
                // page. loadImages starts the counter again at page 1.
                pageNo = pageNo + 1;
                loadMore();
            }
        });
    }

    /**
     * Grid adapter over the shared image list. It binds thumbnails with Glide, opens the detail
     * screen on tap, and uses a scroll listener it adds to the RecyclerView to report when the end
     * of the data is reached.
     */
    @SuppressWarnings("deprecation")
    public static class CustomGridOnline extends RecyclerView.Adapter<CustomGridOnline.ViewHolder> {
        private LayoutInflater inflater = null;
        /**
         * The starting value of 5 is replaced on every scroll event by the layout manager's
         * current child count.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount, pastVisibleItems;
        /**
         * Load-more latch; while it is true, scrolling never triggers onLoadMore again.
         */
        private boolean isLoading;
        private Activity activity;
        private ArrayList<Model_Images> data;
        private OnLoadMoreListener onLoadMoreListener;

        /**
         * The RecyclerView passed in receives the scroll listener, so it must be the view this
         * adapter is set on, and its layout manager must be a StaggeredGridLayoutManager because
         * of the cast below.
         */
        public CustomGridOnline(RecyclerView recyclerView, MainActivity activity, ArrayList<Model_Images> data) {
            this.activity = activity;
            this.data = data;
            inflater = LayoutInflater.from(activity);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // The cast holds because setUi always installs a StaggeredGridLayoutManager
                    // before this adapter can scroll.
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) view.getLayoutManager();
                    visibleThreshold = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    // Passing null lets the layout manager create an array with one first-visible
                    // position per span; only the first span's position is used.
                    int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        pastVisibleItems = firstVisibleItems[0];
                    }
                    // Example: with 12 items, a first visible position of 3 and 9 attached
                    // children, 3 + 9 = 12 equals totalItemCount and load-more fires. Only exact
                    // equality triggers it.
                    int pastVisibleItemCount = pastVisibleItems + visibleThreshold;
                    // With fewer items than one full page, for example 7 search results, the
                    // listener never asks for more.
                    if (totalItemCount >= MainActivity.noOfrecords) {
                        if ((!isLoading && totalItemCount == pastVisibleItemCount)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // This latch stops repeated load-more calls while a page is in flight.
                            // Only setLoaded() clears it, and loadMore calls that after a
                            // non-empty page or a request error. After an empty page or a non-200
                            // status, no further page is requested.
                            isLoading = true;
                        }
                    }
                }
            });
        }

        /**
         * setUi sets this only for the home feed. Without a listener the latch below is still set
         * but nothing is requested.
         */
        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.onLoadMoreListener = mOnLoadMoreListener;
        }

        /**
         * Called only from loadMore, after a non-empty page has arrived or after a request error.
         */
        public void setLoaded() {
            isLoading = false;
        }


        /**
         * Appends a page to the shared list and tells the RecyclerView about only the new range.
         * An empty page changes nothing. position must be the list size before the append;
         * loadMore passes imagesList.size(), which is evaluated before addAll runs.
         */
        public void addItem(final ArrayList<Model_Images> page, int position) {
            if (page.size() != 0) {
                this.data.addAll(page);
                // Example: 12 items already shown and a page of 12 arrives, so items 12 to 23 are
                // announced as inserted and the earlier views are not rebound.
                notifyItemRangeInserted(position, page.size());
            }
        }

        /**
         * Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
         */
        @Override
        public CustomGridOnline.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.grid_single, parent, false);
            return new CustomGridOnline.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CustomGridOnline.ViewHolder holder, final int position) {
            // Thumbnail URL is server_url + "uploads/thumbs/" + the record's photo name; the
            // loading drawable shows until Glide has the image.
            Glide.with(activity).load(activity.getString(R.string.server_url) + "uploads/thumbs/" + data.get(position).getPhoto()).placeholder(R.drawable.loading).into(holder.grid_image);
            // The detail intent reads from the static imagesList, the same list as data here, and
            // passes the position and the list size as strings together with the "MainActivity"
            // source tag.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detail = new Intent(activity, Detailpage.class);
                    detail.putExtra("Id", imagesList.get(position).getId());
                    detail.putExtra("Position",""+position);
                    detail.putExtra("Photo",imagesList.get(position).getPhoto());
                    detail.putExtra("ArraySize",""+imagesList.size());
                    detail.putExtra("Activity", "MainActivity");
                    activity.startActivity(detail);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return data.size();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the thumbnail view from grid_single so binding does not look it up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView grid_image;
            public ViewHolder(View v) {
                super(v);
                grid_image = v.findViewById(R.id.grid_image);
            }
        }

        /**
         * Implemented in setUi, where it shows the footer spinner, raises pageNo and calls
         * loadMore.
         */
        public interface OnLoadMoreListener {
            void onLoadMore();
        }
    }

    /**
     * Fetches the page numbered by pageNo, which the listener has already raised, and parses it in
     * the same way as loadImages. It passes non-empty results to the adapter, and the footer
     * spinner is hidden on every outcome.
     */
    private void loadMore() {

        try {
            // Example: pageNo 2 with noOfrecords 12 asks for page=2&pp=12.
            String url = getString(R.string.server_url) + "apicontrollers/home_page.php?page=" + pageNo + "&pp=" + MainActivity.noOfrecords;
            Log.e(TAG, "loadImages: "+url );
            // Holds only this page; addItem copies its entries into the shared list.
            final ArrayList data = new ArrayList<>();
            RequestQueue rq = Util.requestQueue(this);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);

                    try {
                        JSONObject obj = new JSONObject(response);
                        String Status = obj.getString("status");
                        // Status is compared as the string "200". Any other status only hides the
                        // spinner, so the latch stays set.
                        if (Status.equals("200")) {
                            JSONObject jobResponse = obj.getJSONObject("response");
                            JSONObject jobData = jobResponse.getJSONObject("data");
                            // The array key contains a space, and both loaders read the same key.
                            JSONArray jArray = jobData.getJSONArray("home photo");

                            // Every entry needs id, name and photo. A missing key throws, and the
                            // catch below drops the whole page.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject oneObj = jArray.getJSONObject(i);
                                String Id = oneObj.getString("id");
                                String Name = oneObj.getString("name");
                                String Photo = oneObj.getString("photo");

                                Model_Images obj_orderlist = new Model_Images();
                                obj_orderlist.setId(Id);
                                obj_orderlist.setName(Name);
                                obj_orderlist.setPhoto(Photo);

                                data.add(obj_orderlist);

                            }
                            Log.e(TAG, "onResponse: " + data.size());
                            progrerss.setVisibility(View.GONE);
                            // The latch is cleared before the items are inserted, so the next
                            // scroll to the new end can request the following page.
                            if (data.size() != 0) {
                                Log.e("adapter",""+data.size());
                                customGridOnline.setLoaded();
                                customGridOnline.addItem(data, imagesList.size());
                            } else {
                                progrerss.setVisibility(View.GONE);

                            }

                        } else {
                            progrerss.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        progrerss.setVisibility(View.GONE);
                        Log.e(TAG, "onResponse: " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progrerss.setVisibility(View.GONE);
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    // The page that failed is asked for again on the next scroll to the end.
                    pageNo = pageNo - 1;
                    customGridOnline.setLoaded();

                }
            });

            rq.add(request);
        } catch (Exception e) {
            // Catches failures that happen while the request is being built, before any response
            // exists.
            Log.e(TAG, "loadMore: " + e.getMessage());
        }

    }

    /**
     * Entry point for the first load, a submitted search, a cleared search box and a retry. It
     * empties the shared list, requests page 1 of the home feed or the search results, and
     * rebuilds the grid through setUi when the answer arrives.
     */
    private void loadImages() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Back can close the dialog, but a touch outside it cannot; closing it does not stop the
        // request.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // imagesList is static and is shared with the adapter and the detail screen. It is emptied
        // at once, before the response arrives, and the previous adapter is told so until setUi
        // installs a new one.
        imagesList.clear();
        // The old adapter still holds the list that was just cleared, so it must be told about the
        // change before the RecyclerView next reads its count.
        if (customGridOnline != null) {
            customGridOnline.notifyDataSetChanged();
        }
        // Reset here so that a later loadMore continues from page 2 of the new home feed.
        pageNo = 1;


        try {

           String url;
            // A null or empty search selects page 1 of the home feed; anything else selects the
            // search endpoint, with the query escaped by Uri.encode, so "dark sky" becomes
            // name=dark%20sky.
            if (search!=null){
                if (search.length() == 0) {
                   url = getString(R.string.server_url) + "apicontrollers/home_page.php?page=" + pageNo + "&pp=" + MainActivity.noOfrecords;
                   Log.e(TAG, "loadImages: "+url );
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                   url = getString(R.string.server_url) + "/apicontrollers/searchdetail.php?name=" + Uri.encode(search);
                   Log.e(TAG, "loadImages: "+url );
                }
            } else {
                 url = getString(R.string.server_url) + "apicontrollers/home_page.php?page=" + pageNo + "&pp=" + MainActivity.noOfrecords;
                Log.e(TAG, "loadImages: "+url );
            }
            Log.e(TAG, "loadImages: "+url );
            RequestQueue rq = Util.requestQueue(this);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);

                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        // Home-feed and search answers share one shape, and both are read from the
                        // "home photo" array.
                        if (status.equals("200")) {

                            txtNodata.setVisibility(View.GONE);
                            JSONObject jobResponse = obj.getJSONObject("response");
                            JSONObject jobData = jobResponse.getJSONObject("data");
                            JSONArray jArray = jobData.getJSONArray("home photo");

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject oneObj = jArray.getJSONObject(i);
                                String Id = oneObj.getString("id");
                                String Name = oneObj.getString("name");
                                String Photo = oneObj.getString("photo");

                                Model_Images obj_orderlist = new Model_Images();
                                obj_orderlist.setId(Id);
                                obj_orderlist.setName(Name);
                                obj_orderlist.setPhoto(Photo);

                                // Entries go straight into the static list, which setUi then hands
                                // to the new adapter.
                                imagesList.add(obj_orderlist);

                            }
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Every successful load builds a new adapter and layout manager. Its
                            // scroll listener replaces the previous one, and the grid goes back to
                            // the top.
                            setUi(imagesList);
                            Log.e(TAG, "onResponse: " + imagesList.size());
                        } else {
                            // On a status other than "200" the grid is not rebuilt, and the
                            // no-data text shows over the list that was cleared before the
                            // request.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            txtNodata.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // On a parse error the dialog closes and setUi is not called, so the grid
                        // is not rebuilt for this response.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: " + e.getMessage());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    // As with no network: the retry view loads again.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A failed request is treated like having no network: the retry panel shows,
                    // and its tap handler calls loadImages again.
                    relCheckInternetConnection.setVisibility(View.VISIBLE);
                    (findViewById(R.id.relAD)).setVisibility(View.GONE);
                }
            });

            rq.add(request);

        } catch (Exception e) {
            // Closes the dialog when building the request fails, so it does not stay open with
            // nothing loading.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e(TAG, "loadImages: " + e.getMessage());
        }

    }

    /**
     * Registers this device with the server using its ANDROID_ID. On a "Success" status it stores
     * the returned id under "RegisterId", which the retry handler reads back later.
     */
    private void registerDevice() {
        try {
            // This endpoint answers with status "Success" rather than the "200" used by the other
            // endpoints.
            final String ur = getString(R.string.server_url)+"/apicontrollers/userregister.php?device_id=" + android_id + "&type=Android";
            Log.d("hp", ""+ur);
            final RequestQueue rq = Util.requestQueue(this);
            StringRequest request = new StringRequest(Request.Method.GET, ur, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: "+response );
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String status = jobj.getString("status");
                        if (status.equals("Success")) {
                            JSONObject object = jobj.getJSONObject("UserDetail");
                            String id = object.getString("id");
                            UserGeterSeter obj = new UserGeterSeter();
                            obj.setId(id);
                            // Each successful response adds an entry, but index 0 is what gets
                            // stored. If registration runs twice in one activity, for example
                            // after a retry, the first id is kept.
                            arrUserList.add(obj);
                            try {
                                strRegisterid = arrUserList.get(0).getId();
                            } catch (Exception e) {
                                Log.e(TAG, "onPostExecute: " + e.getMessage());
                            }
                                // commit writes to disk synchronously, so the id is already in
                                // prefs when the next retry tap reads it.
                                SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                                editor.putString("RegisterId", strRegisterid);
                                editor.commit();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "onResponse: " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }
            });
            rq.add(request);
        } catch (Exception e) {
            Log.e(TAG, "registerDevice: " + e.getMessage());
        }

    }

    /**
     * Fills the drawer from the parallel arrays and maps each row position to an action. Rows 1 to
     * 6 open another screen and finish this one, rows 7 to 9 leave the app to share or open the
     * store, and row 0 just closes the drawer.
     */
    private void addDrawerItems() {
        DrawerAdapter adapter = new DrawerAdapter(this, ArrayData, ArrayImage);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mDrawerLayout.closeDrawers();
                } else if (position == 1) {
                    Intent intent = new Intent(MainActivity.this, Categories.class);
                    startActivity(intent);
                    // Passing 0 for both animations switches screens without a transition, and
                    // finish removes this activity from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 2) {
                    Intent intent = new Intent(MainActivity.this, MostLike.class);
                    intent.putExtra("Type", "View");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                } else if (position == 3) {
                    // Rows 2, 3 and 4 all open MostLike and differ only in the Type extra: "View",
                    // "Like" and "Share".
                    Intent intent = new Intent(MainActivity.this, MostLike.class);
                    intent.putExtra("Type", "Like");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 4) {
                    Intent intent = new Intent(MainActivity.this, MostLike.class);
                    intent.putExtra("Type", "Share");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 5) {
                    Intent intent = new Intent(MainActivity.this, Offline.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 6) {
                    Intent intent = new Intent(MainActivity.this, Setting.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (position == 7) {
                    mDrawerLayout.closeDrawers();
                    // Shares a plain-text message made of the sharing_text string followed by this
                    // app's store link, built from the package name.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sharingIntent, "Share Link!"));
                } else if (position == 8) {
                    mDrawerLayout.closeDrawers();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.more_apps))));

                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.more_apps))));
                    }
                }else if (position == 9) {
                    mDrawerLayout.closeDrawers();
                    // Opens this app's store page, using the package name as the id.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goMarket);
                }
            }
        });
    }

    /**
     * Links the drawer to the action bar's home button. Opening or closing the drawer redraws the
     * options menu, and closing it also puts back the title saved in onCreate.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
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

    /**
     * syncState runs after the activity state is restored, so the drawer indicator matches whether
     * the drawer is actually open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * The toggle is told about configuration changes so it can update its own resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle consumes taps on the home button to open or close the drawer; every other item
     * goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer row adapter. It is an inner class so it can use the activity's tf font and myTheme
     * color, and it tints every icon and the row's line with that color.
     */
    @SuppressWarnings("deprecation")
    public class DrawerAdapter extends BaseAdapter {
        Activity activity;
        byte[] bytes;
        ByteArrayOutputStream byteStream;
        String[] data;
        LayoutInflater inflater = null;
        int[] images;

        public DrawerAdapter(Activity context, String[] data, int[] Imgdata) {
            this.activity = context;
            this.data = data;
            this.images = Imgdata;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * One row per ArrayData label; ArrayImage must have at least as many entries, or the icon
         * lookup in getView fails.
         */
        public int getCount() {
            return this.data.length;
        }

        /**
         * Returns the boxed position, which the click handler does not use, since it works from
         * the position argument alone.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View vi, ViewGroup parent) {
            // A recycled row is reused as it is; a new row is inflated without a parent and gets
            // its layout params from the ListView.
            if (vi == null) {
                vi = this.inflater.inflate(R.layout.drawercell, null);
            }
            RelativeLayout relme = vi.findViewById(R.id.relMidleLine);
            TextView text = vi.findViewById(R.id.txtDrawer);
            text.setText(this.data[position]);
            text.setTypeface(tf);
            ImageView image = vi.findViewById(R.id.imageView);
            // The icon is decoded from its resource, written out as PNG bytes, and decoded again
            // each time a row is bound. PNG ignores the quality value of 100.
            Bitmap icon = BitmapFactory.decodeResource(MainActivity.this.getResources(), this.images[position]);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Bitmap decodedIcon = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            Log.d("icon", "" + decodedIcon);
            image.setImageBitmap(decodedIcon);
            // SRC_IN keeps the icon's shape (its alpha) and fills it with the theme color, or with
            // the fixed fallback color when no theme is stored.
            if (myTheme != null) {
                int color = Color.parseColor(myTheme);
                image.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                relme.setBackgroundColor(Color.parseColor(myTheme));
            } else {
                int color = Color.parseColor("#ec1562");
                image.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                relme.setBackgroundColor(Color.parseColor("#ec1562"));
            }
            return vi;
        }
    }

    /**
     * AsyncTask wrapper around registerDevice. doInBackground only puts the Volley request in the
     * queue, and onPostExecute saves whatever id is at index 0 of arrUserList at that moment.
     */
    public class getUserRegister extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            registerDevice();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // With arrUserList still empty, get(0) throws, the error is logged, and
                // strRegisterid keeps its previous value, which may be null.
                strRegisterid = arrUserList.get(0).getId();
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: " + e.getMessage());
            }

            SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
            editor.putString("RegisterId", strRegisterid);
            editor.commit();

        }
    }
    /**
     * Starts the ad chain by delegating to the consent step.
     */
    private void get_AdsId() {
        handleUserConsent();
    }
    /**
     * Asks the User Messaging Platform for current consent information with default parameters.
     * Every path through this method and loadConsentForm ends in exactly one call to
     * loadAdsAfterConsent, whether the steps succeed or fail.
     */
    private void handleUserConsent() {

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // A form is loaded only when one is available; otherwise the ad settings
                        // are requested straight away.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsentForm();
                        } else {
                            loadAdsAfterConsent();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // A failed consent update is logged, and ads are still requested.
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e(TAG, "Consent info update failed: " + formError.getMessage());
                        loadAdsAfterConsent(); // Proceed to load ads
                    }
                }
        );
    }

    /**
     * Loads the consent form and shows it only when consent is REQUIRED. The ad settings are
     * requested after the form is dismissed, straight away when no form is needed, or after a load
     * failure.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm loadedForm) {
                        consentForm = loadedForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(MainActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    if (formError != null) {
                                        Log.e(TAG, "Consent form dismissed with error: " + formError.getMessage());
                                    }
                                    loadAdsAfterConsent();
                                }
                            });
                        } else {
                            loadAdsAfterConsent();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A form that fails to load does not block the ad settings request.
                        Log.e(TAG, "Consent form load failed: " + formError.getMessage());
                        loadAdsAfterConsent();
                    }
                }
        );
    }

    /**
     * Fetches the ad settings. On status "200" it reads data.visibility; "1" sets the static ad
     * fields and adds a banner for each entry in the ads array, and any other value hides the ad
     * area.
     */
    private void loadAdsAfterConsent() {

        String url = getString(R.string.server_url) + "apicontrollers/ads.php?platform=android";
        Log.e(TAG, "getAds: " + url);
        RequestQueue rq = Util.requestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("200")) {
                        JSONObject response1 = object.getJSONObject("response");
                        JSONObject data = response1.getJSONObject("data");
                        // The value is kept in a static field, and get_Ads checks it again before
                        // adding a banner.
                        adVisibility = data.getString("visibility");
                        if(adVisibility.equals("1")) {
                            JSONArray array = data.getJSONArray("ads");
                            // Each array entry overwrites the static fields and calls get_Ads, so
                            // two entries add two AdViews to relAD and leave the second entry's
                            // ids in the fields.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                ad_type = jsonObject.getString("type");
                                bann_ads = jsonObject.getString("banner_id");
                                counter = jsonObject.getInt("counter");
                                int_ads = jsonObject.getString("interstitial_id");
                                Log.e(TAG, "onResponse: " + ad_type+adVisibility+bann_ads+int_ads+counter);
                                get_Ads();
                            }
                        }else{
                            // Visibility other than "1" hides the ad area. A status other than
                            // "200" leaves relAD unchanged.
                            relAD.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
            }
        });
        rq.add(request);
    }


    /**
     * Adds the banner whose unit id is in bann_ads when adVisibility is "1", and hides the ad area
     * otherwise.
     */
    private void get_Ads() {
        try {
            if (adVisibility.equals("1")) {
                google_Banner(bann_ads);
            } else {
                relAD.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "get_Ads: " + e.getMessage());
        }
    }

    /**
     * Shows the ad area and adds a BANNER-size AdView for the given unit id, then starts loading
     * it. Each call adds another AdView instead of replacing one.
     */
    private void google_Banner(String banner) {
        relAD.setVisibility(View.VISIBLE);
        try {
            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(banner);
            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            relAD.addView(mAdView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();


            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            Log.e(TAG, "google_Banner: " + e.getMessage());
        }
    }

    /**
     * Back does not close the screen directly; it opens the exit confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Builds a confirmation dialog from dialog_exit_app. "Yes" closes this activity and those
     * below it with the same affinity, and "No" just cancels the dialog.
     */
    private void exitApp() {
        final Dialog mDialog = new Dialog(this);
        // A transparent window background lets the inflated layout's own shape and corners show,
        // instead of the default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_exit_app, null, false);
        TextView yesText = alertLayout.findViewById(R.id.tx_yes);
        TextView noText = alertLayout.findViewById(R.id.tx_no);
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });
        mDialog.setContentView(alertLayout);
        mDialog.show();

    }

    /**
     * Receives the answer to the storage request sent from onCreate, matched by
     * REQUEST_WRITE_STORAGE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults array means the request was interrupted; otherwise its
                // first element reports the single permission asked for.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

}
