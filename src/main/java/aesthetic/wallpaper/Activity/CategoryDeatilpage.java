/*
 * Shows one category's wallpapers as a three-column staggered grid, fetched page by page from the
 * server, and opens the tapped image in Detailpage. onCreate reads the category id and title from
 * the intent, starts a fresh static cat_imagesList, then calls loadCatImages for page 1 and
 * get_Ads. The first page builds the CategoriesOnlineGrid adapter over that same list. The
 * adapter's scroll listener calls back into loadMoreCatImages, which appends each further page to
 * the list through addItem. Ads depend on the static openCount, which every instance shares: each
 * opening counts once, and the back press at the threshold tries an interstitial before leaving.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.Model_class.Model_Images;
import aesthetic.wallpaper.Model_class.NEW.ModelClassNew;
import aesthetic.wallpaper.R;
import aesthetic.wallpaper.Util;
import aesthetic.wallpaper.Utils.ConnectionDetector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDeatilpage extends Activity {

    private static final String TAG = "Category Detail --" ;
    /**
     * Static, so it keeps counting across every opening of this screen while the process lives.
     * get_Ads increments it, and onBackPressed resets it to 0 once an interstitial is attempted.
     */
    public static int openCount = 0;
    /**
     * Replaced by a new empty list in each onCreate and handed to the adapter as its data list.
     * Pages appended by addItem therefore land here too, and item clicks read from it by position.
     */
    public static ArrayList<Model_Images> cat_imagesList;
    /**
     * Ads
     */
    public static boolean adKEY;
    /**
     * Page size sent as the pp parameter on every request, while pageNo selects which page.
     */
    public static int noOfrecords = 12;

    RelativeLayout relList, relNodata;
    GridView Categoriesgrid;
    SharedPreferences prefs;
    String strId, strTitle;
    Typeface tf;
    int MAINPOSITION;
    ProgressDialog progressDialog;
    boolean interstitialCanceled;
    String myTheme;
    /**
     * One-based number of the last page requested. onLoadMore increments it before asking, and the
     * load-more error path steps it back.
     */
    private int pageNo = 1;
    /**
     * Null until a load succeeds, and null again once the ad is shown or fails to load.
     */
    private InterstitialAd mInterstitialAd;
    CategoriesOnlineGrid categoriesOnlineGrid;
    private RecyclerView rv_cateWiseImage;
    /**
     * Small spinner shown only while a further page loads; the first page uses the progress dialog
     * instead.
     */
    private ProgressBar progrerss;
    public static List<ModelClassNew.HomePhoto> arrImageList;
    private ConnectionDetector cd;
    private Gson gson;
    private RelativeLayout relAD;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // Null when no color was saved, in which case the header keeps the layout's own
        // background.
        myTheme = prefs.getString("Color", null);
        setContentView(R.layout.activity_category_deatilpage);
        gson = new GsonBuilder().registerTypeAdapterFactory(Util.UNRELIABLE_INTEGER_FACTORY).create();

        relList = findViewById(R.id.relList);
        relNodata = findViewById(R.id.relNodata);

        RelativeLayout relHeader = findViewById(R.id.relHeader);
        if (myTheme != null) {
            relHeader.setBackgroundColor(Color.parseColor(myTheme));
        }
        btnBack = findViewById(R.id.btnBack);

        Categoriesgrid = findViewById(R.id.Categoriesgrid);
        rv_cateWiseImage = findViewById(R.id.rv_cateWiseImage);
        progrerss = findViewById(R.id.progrerss);
        relAD = findViewById(R.id.relAD);
        Intent intent = getIntent();

        strId = intent.getStringExtra("Id");

        Log.e(TAG, "onCreate: " + strId);

        strTitle = intent.getStringExtra("Title");

        TextView txtTitle = findViewById(R.id.txtHeader);

        // The Title extra is shown upper-cased in the Raleway font loaded above.
        txtTitle.setText(strTitle.toUpperCase());
        txtTitle.setTypeface(tf);

        // Must exist before loadCatImages, whose response handler appends to it. Because the field
        // is static, a new list also drops items left by an earlier instance.
        cat_imagesList = new ArrayList<>();

        Log.e("array", "" + cat_imagesList.size());

        // Requests page 1 with pageNo at its initial 1. get_Ads runs right away, since the request
        // is only queued here and its reply comes later.
        loadCatImages();
        get_Ads();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Get List Of Category Images from API
     */

    private void loadCatImages() {
        // The dialog is dismissed on each response or error outcome below. Because it is
        // cancellable, the user can also close it with back while the request is pending.
        progressDialog = new ProgressDialog(CategoryDeatilpage.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        try {
            // For example, with strId 7 and pageNo 1 the query ends in ?cat_id=7&page=1&pp=12.
            String url = getString(R.string.server_url) + "apicontrollers/category_wise_photo.php?cat_id=" + strId + "&page=" + pageNo + "&pp=" + noOfrecords;

            Log.d("hp", "" + url);

            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // status is compared as text, so only the exact string 200 counts as
                        // success. A missing key throws and goes to the catch.
                        boolean success = jsonObject.getString("status").equals("200");
                        if (success) {

                            JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");

                            JSONObject jsonObjectData = jsonObjectResponse.getJSONObject("data");

                            JSONArray category_wise_wallpaper = jsonObjectData.getJSONArray("category_wise_wallpaper");

                            // Each entry yields one Model_Images, with cat_id stored as its name.
                            // A missing key aborts the rest of the page into the catch, and items
                            // already added stay in the list.
                            for (int i = 0; i < category_wise_wallpaper.length(); i++) {

                                JSONObject imageObject = category_wise_wallpaper.getJSONObject(i);
                                String id = imageObject.getString("id");
                                String cat_id = imageObject.getString("cat_id");
                                String strphoto = imageObject.getString("photo");

                                Model_Images model_gallery = new Model_Images();

                                model_gallery.setId(id);
                                model_gallery.setName(cat_id);
                                model_gallery.setPhoto(strphoto);

                                cat_imagesList.add(model_gallery);
                            }

                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                            Log.e(TAG, "onResponse: " + cat_imagesList.size());
                            // Builds the grid even when the array is empty. This path leaves
                            // relList and relNodata at whatever visibility they already had.
                            setUi(cat_imagesList);

                        } else {

                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                            // A non-200 status shows the no-data view when nothing has been
                            // collected yet, and the grid otherwise.
                            if (cat_imagesList.size() == 0) {
                                relList.setVisibility(View.GONE);
                                relNodata.setVisibility(View.VISIBLE);
                            } else {
                                relNodata.setVisibility(View.GONE);
                                relList.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (Exception e) {
                        // A parse failure hides the grid whatever was already added.
                        Log.e(TAG, "onResponse: " + e.getMessage());
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        relList.setVisibility(View.GONE);
                        relNodata.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    // A first load that fails shows the no-data view, as an empty category does.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    relList.setVisibility(View.GONE);
                    relNodata.setVisibility(View.VISIBLE);
                }
            });
            // Adding request to request queue
            RequestQueue requestQueue = Util.requestQueue(this);
            requestQueue.add(strReq);
        } catch (Exception e) {
            // Failures while building or queueing the request are only logged.
            Log.e(TAG, "loadCatImages: " + e.getMessage());
        }
    }

    private void setUi(ArrayList<Model_Images> cat_list) {

        // Three columns stacked vertically. The adapter's scroll listener casts the layout manager
        // back to this type.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        // cat_list is the static cat_imagesList itself, so the adapter's binding and its click
        // handler read one list.
        categoriesOnlineGrid = new CategoriesOnlineGrid(rv_cateWiseImage, CategoryDeatilpage.this, cat_list);
        rv_cateWiseImage.setLayoutManager(staggeredGridLayoutManager);
        rv_cateWiseImage.setAdapter(categoriesOnlineGrid);
        // Called from the adapter's scroll listener, which sets isLoading right after this
        // returns. The page request is only queued, so its reply and setLoaded come after that.
        categoriesOnlineGrid.setOnLoadMoreListener(new CategoriesOnlineGrid.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                progrerss.setVisibility(View.VISIBLE);
                // Incremented before the request so the URL asks for the next page, for example
                // page 2 after page 1. The error handler in loadMoreCatImages reverts it.
                pageNo = pageNo + 1;

                loadMoreCatImages();

            }
        });

    }

    private void loadMoreCatImages() {
        try {
            // Same endpoint as loadCatImages, with pageNo already advanced by onLoadMore.
            String url = getString(R.string.server_url) + "apicontrollers/category_wise_photo.php?cat_id=" + strId + "&page=" + pageNo + "&pp=" + noOfrecords;

            Log.d("url", "" + url);
            // Collects only this page, so addItem can append it and report exactly the inserted
            // range.
            ArrayList<Model_Images> category_list = new ArrayList<>();

            StringRequest strReqCate = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getString("status").equals("200");
                        if (success) {

                            JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");

                            JSONObject jsonObjectData = jsonObjectResponse.getJSONObject("data");

                            JSONArray category_wise_wallpaper = jsonObjectData.getJSONArray("category_wise_wallpaper");

                            for (int i = 0; i < category_wise_wallpaper.length(); i++) {

                                JSONObject imageObject = category_wise_wallpaper.getJSONObject(i);
                                String id = imageObject.getString("id");
                                String cat_id = imageObject.getString("cat_id");
                                String strphoto = imageObject.getString("photo");

                                Model_Images model_gallery = new Model_Images();

                                model_gallery.setId(id);
                                model_gallery.setName(cat_id);
                                model_gallery.setPhoto(strphoto);

                                category_list.add(model_gallery);

                            }

                            Log.e(TAG, "onResponse: " + category_list.size());

                            progrerss.setVisibility(View.GONE);

                            if (category_list.size() != 0) {
                                Log.e("adapter", "" + category_list.size());
                                // This runs when a page has items, and after a network error. An
                                // empty page, a non-200 status or a parse exception leaves
                                // isLoading true, so scrolling asks for no further pages.
                                categoriesOnlineGrid.setLoaded();
                                // The start index is read before addItem appends, since the
                                // adapter's data is this same list. With 12 items shown and a
                                // 12-item page, positions 12 to 23 are reported as inserted.
                                categoriesOnlineGrid.addItem(category_list, cat_imagesList.size());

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
                    categoriesOnlineGrid.setLoaded();
                }
            });
            // Adding request to request queue
            RequestQueue requestQueue = Util.requestQueue(this);
            requestQueue.add(strReqCate);
        } catch (Exception e) {
            Log.e(TAG, "loadMoreCatImages: " + e.getMessage());
        }
    }

    /**
     * getAds to show in Applications
     */

    private void get_Ads() {

        try {
            // Nothing ad-related happens, and openCount is not counted, unless adVisibility is
            // exactly 1. A null value throws here and is caught below.
            if (MainActivity.adVisibility.equals("1")) {

                openCount++;

                google_Banner(MainActivity.bann_ads);

                // Uses equality, so the interstitial is preloaded only on the opening that reaches
                // counter, for example the third when counter is 3. onBackPressed then finds
                // openCount at counter and tries to show it.
                if (openCount == MainActivity.counter) {
                    loadInterstitialAd();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get_Ads: " + e.getMessage());
        }

    }

    /**
     * Show Google Banner ads
     */

    private void google_Banner(String adsId) {
        // The container is made visible before the ad request, so it shows even if loading fails.
        relAD.setVisibility(View.VISIBLE);

        try {
            // Create a new ad view.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adsId);

            // Add the ad view to your activity layout.
            relAD.addView(adView);

            // Request an ad.
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            Log.e(TAG, "google_Banner: " + e.getMessage());
        }
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous. If back is pressed before onAdLoaded, mInterstitialAd is still
        // null and showAd just finishes.
        InterstitialAd.load(CategoryDeatilpage.this, MainActivity.int_ads, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.e("TAG", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Dismissal re-enters onBackPressed after openCount was reset to
                                // 0. With counter above 0, that call takes the normal back action
                                // and the screen closes.
                                onBackPressed();
                            }

                            // Nothing is done on a failed show, so the screen stays open and the
                            // ad reference is kept.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        // With no ad, showAd finishes the screen directly at the threshold.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Without a loaded ad the screen simply finishes, as a normal back press would.
     */
    private void showAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(CategoryDeatilpage.this);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if ("1".equals(MainActivity.adVisibility)) {
                // openCount is static and is counted once per opening in get_Ads. Once it
                // reaches MainActivity.counter, this back press shows the interstitial, or
                // finishes when none is loaded, instead of the normal back action.
                if (openCount >= MainActivity.counter) {
                    showAd();
                    // Reset right after the show call, which returns before the ad is dismissed.
                    // The count restarts for later openings, and the dismiss callback's call back
                    // into onBackPressed falls to the normal back action.
                    openCount = 0;
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e(TAG, "onBackPressed: " + e.getMessage());
        }

    }

    /**
     * Grid adapter over a list it shares with its caller, plus a scroll listener that asks its
     * OnLoadMoreListener for the next page once the end is reached. isLoading blocks further
     * requests until setLoaded is called.
     */
    public static class CategoriesOnlineGrid extends RecyclerView.Adapter<CategoriesOnlineGrid.ViewHolder> {

        private OnLoadMoreListener onLoadMoreListener;
        private LayoutInflater inflater = null;
        private Activity activity;
        private ArrayList<Model_Images> data;
        private boolean isLoading;
        /**
         * The initial value is only a starting point; each scroll overwrites it with the number of
         * children currently laid out.
         */
        private int visibleThreshold = 5;
        /**
         * First visible position in the first span; it keeps the previous scroll's value when the
         * returned array is empty.
         */
        private int pastVisibleItems;
        private int totalItemCount;

        private int lastVisibleItem;


        /**
         * Keeps the list by reference rather than copying it, and attaches the paging scroll
         * listener to the given view.
         */
        public CategoriesOnlineGrid(RecyclerView rv_cateWiseImage, CategoryDeatilpage activity, ArrayList<Model_Images> cat_imagesList) {
            this.activity = activity;
            this.data = cat_imagesList;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            rv_cateWiseImage.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The cast relies on setUi having installed a StaggeredGridLayoutManager.
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    visibleThreshold = staggeredGridLayoutManager.getChildCount();
                    totalItemCount = staggeredGridLayoutManager.getItemCount();
                    int[] firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        pastVisibleItems = firstVisibleItems[0];
                    }
                    // With 24 items, 9 children laid out and the first visible at 15, the sum 15 +
                    // 9 equals 24 and a load is requested. The test is exact equality, so any
                    // other sum asks for nothing, and a total below MainActivity.noOfrecords never
                    // pages.
                    int pastVisibleItemCount = (pastVisibleItems + visibleThreshold);

                    // Request the next page once the last item becomes visible
                    if (totalItemCount >= MainActivity.noOfrecords && !isLoading && (totalItemCount == pastVisibleItemCount)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached, so scrolling stays blocked until
                        // setLoaded is called.
                        isLoading = true;
                    }

                }

            });

        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        public void setLoaded() {
            isLoading = false;
        }

        /**
         * size must be the item count before page was appended, and the caller passes the shared
         * list's size evaluated before this call. An empty page changes nothing.
         */
        public void addItem(ArrayList<Model_Images> page, int size) {
            if (page.size() != 0) {
                data.addAll(page);
                notifyItemRangeInserted(size, page.size());
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.grid_single, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            // The thumbnail URL is server_url plus uploads/thumbs/ plus the photo name, and the
            // placeholder shows until it loads.
            Glide.with(activity).load(activity.getString(R.string.server_url)
                    + "uploads/thumbs/" + data.get(position).getPhoto())
                    .placeholder(R.drawable.defalt_img)
                    .into(holder.grid_image);

            // position is captured at bind time. Pages are only appended after existing items, so
            // it still indexes the same image when clicked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("ArraySize", cat_imagesList.size() + "");
                    Intent intent = new Intent(activity, Detailpage.class);
                    // Reads cat_imagesList, the same list as data, so the tapped item's id and
                    // photo are sent. Position and ArraySize are passed as strings.
                    intent.putExtra("Id", cat_imagesList.get(position).getId());
                    intent.putExtra("Position", position + "");
                    intent.putExtra("Photo", cat_imagesList.get(position).getPhoto());
                    intent.putExtra("ArraySize", "" + cat_imagesList.size());
                    intent.putExtra("Activity", "CategoryDeatilpage");
                    activity.startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {
            // Grows as addItem appends to the shared list.
            return data.size();
        }

        public interface OnLoadMoreListener {
            public void onLoadMore();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView grid_image;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                grid_image = itemView.findViewById(R.id.grid_image);
            }
        }

    }

}
