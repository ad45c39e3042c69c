/*
 * Shows a swipeable full-screen pager of wallpaper images drawn from the list of the screen that
 * opened it, and lets the user like, share, save to the gallery, download or set the shown image
 * as wallpaper. Intent extras pick the source list, the start page and the header total. Page
 * changes update imageId, photo and myPosition, which the like, view and share requests and the
 * background SaveImageTask then read. Like status comes back from the server asynchronously into
 * StatusImageLikeorNot, which the like button checks before sending. A static open counter, shared
 * by every instance, decides when consent is gathered and an interstitial ad is loaded on create,
 * and when that ad is shown on back press.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.Model_class.Model_Images;
import aesthetic.wallpaper.R;
import aesthetic.wallpaper.Util;
import aesthetic.wallpaper.Utils.CustomViewPager;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Detailpage extends Activity {

    RelativeLayout relScreen, relHeader;
    String caller;
    Typeface tf;
    ColorFilter cf;
    TextView txtHeader;
    FloatingActionsMenu rightLabels;
    /**
     * StatusImageLikeorNot holds the last "like" string parsed from a checklikeimage or likeimage
     * answer and is null until one arrives. strRegisterId is the saved user id put into every
     * request URL.
     */
    String strId, StatusImageLikeorNot, strRegisterId, myTheme, isFav;
    FloatingActionButton fabshare, fabsetas, fabsave, fab_gallery, fab_like;
    /**
     * myPosition is the index of the selected page. It is set from the Position extra and by
     * onPageSelected, and SaveImageTask loads the photo at this index.
     */
    int myPosition;
    Button btnBack;
    ImageView imgpager;
    String key;
    List<ImageView> images;
    ImageView imageView2;
    /**
     * photo is the file name of the page last passed over in a scroll. The share button appends it
     * to server_url plus "uploads/".
     */
    String TAG = "Detailpage", photo, imageId;
    ArrayList<Model_Images> arrImageList2;

    private static final int REQUEST_WRITE_STORAGE = 112;

    /**
     * currentPosition is written both by the scroll listener and by the adapter's instantiateItem,
     * so it holds whichever of them ran last.
     */
    int currentPosition;

    Intent sharingIntent;

    private ImageView img_trans;
    private String imageAddress;

    Boolean check = true;

    private InterstitialAd mInterstitialAd;
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;
    /**
     * openCount is static, so it carries over from one instance of this screen to the next for the
     * life of the process. get_Ads raises it on each open, and onBackPressed sets it back to 0
     * once it has shown or tried to show an ad.
     */
    public static int openCount = 0;
    public static boolean adKEY = false;

    /**
     * A new list is made on every onCreate, and reportImageView clears it on each call.
     */
    public static ArrayList<Model_Images> imagesArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .build())
                .build();

        // Color holds a color string for Color.parseColor and RegisterId the user id; either is
        // null when it was never saved.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        myTheme = prefs.getString("Color", null);
        strRegisterId = prefs.getString("RegisterId", null);

        Log.d("myRegisterIdDetail", "" + strRegisterId);

        setContentView(R.layout.activity_detailpage);

        // Reset the VM policy to its defaults
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        imagesArrayList = new ArrayList<>();
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        relScreen = findViewById(R.id.relScreen);
        relHeader = findViewById(R.id.relHeader);
        // The header is tinted only when a theme color was saved; otherwise the layout's own
        // background stays.
        if (myTheme != null) {
            relHeader.setBackgroundColor(Color.parseColor(myTheme));
        }

        // Asks for write access whenever it is missing at create time. The answer only reaches
        // onRequestPermissionsResult, and the buttons do not wait for it.
        if (ContextCompat.checkSelfPermission(Detailpage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Detailpage.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }

        btnBack = findViewById(R.id.btnBack);
        txtHeader = findViewById(R.id.txtHeader);
        rightLabels = findViewById(R.id.right_labels);
        fabshare = findViewById(R.id.fab_share);
        fabsetas = findViewById(R.id.fab_setas);
        fabsave = findViewById(R.id.fab_save);
        fab_gallery = findViewById(R.id.fab_gallery);
        fab_like = findViewById(R.id.fab_like);
        img_trans = findViewById(R.id.img_trans);
        txtHeader.setTypeface(tf);

        Intent intent = getIntent();
        strId = intent.getStringExtra("Id");
        isFav = intent.getStringExtra("isFav");
        caller = intent.getStringExtra("Activity");
        String positionId = intent.getStringExtra("Position");
        String ArraySize = intent.getStringExtra("ArraySize");

        // Counts this open for the ad schedule before the pager is built.
        get_Ads();

        // On a missing or non-numeric Position extra, the error is printed and myPosition keeps
        // its default 0. The pager then opens on the first page and the header reads "1 of …".
        try {
            myPosition = Integer.parseInt(positionId);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
        // The Activity extra chooses which screen's static list backs the pager. arrImageList2
        // refers to that same list object, so the passed position indexes the very items the
        // caller showed.
        if (caller.equals("MainActivity")) {
            arrImageList2 = MainActivity.imagesList;

        } else if (caller.equals("CategoryDeatilpage")) {
            arrImageList2 = CategoryDeatilpage.cat_imagesList;

        } else if (caller.equals("MostLike")) {
            arrImageList2 = MostLike.arrImageList;

        }
        images = new ArrayList<>();

        // The first view report and like check use the Id extra. Later ones use the id of each
        // selected page.
        imageId = strId;
        if (check) {

            checkImageLike();
            reportImageView();
        } else {
            check = false;
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(Detailpage.this, arrImageList2);
        final CustomViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The page listener is attached after setCurrentItem, so the start page fires no
        // onPageSelected. That is why its like check and view report were sent above with the Id
        // extra.
        pager.setCurrentItem(myPosition);
        pager.setOffscreenPageLimit(0);

        // The header shows the 1-based page over the ArraySize extra. For example, myPosition 2
        // with ArraySize "10" gives "3 of 10". The total comes from the extra, not from the list
        // size.
        txtHeader.setText((myPosition + 1) + " of " + ArraySize);
        pager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                check = false;

                // The selected page is reported, not the one a scroll last passed over.
                imageId = arrImageList2.get(position).getId();
                checkImageLike();
                reportImageView();
                // myPosition changes only after the requests are queued. SaveImageTask reads it,
                // so saving and setting a wallpaper act on the selected page.
                myPosition = position;
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position passed here is the first page visible during the scroll. Swiping
                // from index 2 to 3 keeps "3 of 10" on screen until page 3 settles, then shows "4
                // of 10".
                txtHeader.setText((position + 1) + " of " + ArraySize);

                // imageId and photo follow the page under the finger during a scroll. The like,
                // view and share requests read them, so they refer to the last scrolled page.
                imageId = arrImageList2.get(position).getId();
                photo = arrImageList2.get(position).getPhoto();
                currentPosition = position;

                Log.e(TAG, "onPageScrolled: " + photo);

                imageView2 = new ImageView(Detailpage.this);

                imageView2.setScaleType(ImageView.ScaleType.FIT_XY);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if (!outRect.contains(state, state))
                        rightLabels.collapse();
                }
            }
        });

        fab_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // key must be set before the task is built, because SaveImageTask copies it in its
                // field initializer.
                key = "gallery";
                new SaveImageTask().execute();

                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if (!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }

            }
        });

        fabsetas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if (!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }

                key = "wallpaper";
                new SaveImageTask().execute();

            }
        });

        fab_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if (!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }

                // A null status, meaning no answer has arrived yet, or "False" tints the button
                // and sends the like. "True" or any other string leaves both the tint and the
                // server alone. The tint uses the saved theme color, or the fixed "#ec1562" when
                // none was saved.
                if (StatusImageLikeorNot != null) {

                    if (!StatusImageLikeorNot.equals("True")) {
                        if (StatusImageLikeorNot.equals("False")) {

                            if (myTheme != null) {
                                cf = new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN);
                                fab_like.setColorFilter(cf);
                            } else {
                                cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                                fab_like.setColorFilter(cf);
                            }

                            // The tint is applied before the request goes out and is not undone if
                            // the request fails.
                            sendLike();
                        }
                    }

                } else {
                    if (myTheme != null) {
                        cf = new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN);
                        fab_like.setColorFilter(cf);
                    } else {
                        cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                        fab_like.setColorFilter(cf);
                    }
                    sendLike();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if (!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }

                key = "download";
                new SaveImageTask().execute();

            }
        });

        fabshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if (!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }
                try {
                    imageAddress = getString(R.string.server_url) + "uploads/" + photo;

                    // imgpager may point at the last cell the adapter created rather than the one
                    // on screen. Looking up the cell by its position tag picks the ImageView that
                    // is actually shown. If no cell carries that tag, the resulting exception
                    // lands in the catch below and no chooser opens.
                    imgpager = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.imgpager);
                    // The shared image is the bitmap already drawn in the cell, written out to a
                    // file, not a fresh download.
                    Uri uri = getLocalBitmapUri();

                    sharingIntent = new Intent(Intent.ACTION_SEND);
                    // The grant flags let whichever app the user picks read the FileProvider
                    // content URI.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Wrapping the intent in a chooser makes the user pick a target app each time.
                    startActivity(Intent.createChooser(sharingIntent, "Share Image Using"));

                } catch (Exception e) {
                }
                // The share is reported after the try block, so it is sent even when building the
                // intent threw and no chooser opened.
                reportImageShare();
            }
        });
    }

    /**
     * Returns a FileProvider content URI for a PNG copy of imgpager's bitmap. A new file named
     * like share_image_<millis>.png is written on each call. The result is null when the drawable
     * is not a BitmapDrawable or the file cannot be opened. The caller must point imgpager at the
     * shown cell first.
     */
    private Uri getLocalBitmapUri() {
        Uri bmpUri = null;
        if (imgpager.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) imgpager.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            try {
                // Write the image into the app's external pictures directory
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "share_image_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                // The quality value 90 is ignored for PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                // The authority given to getUriForFile must match a FileProvider the app declares.
                // Otherwise it throws IllegalArgumentException, which this IOException catch does
                // not take; the share button's own catch absorbs it instead.
                out.close();
                // Get the content URI using FileProvider
                bmpUri = FileProvider.getUriForFile(this,
                        "aesthetic.wallpaper.provider", file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    /**
     * Builds one cell per list item on demand and removes it on destroy. Each cell is tagged with
     * its position, and its image is loaded by Glide from the server.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<Model_Images> item_data;
        Context context;
        private LayoutInflater inflater = null;

        public ViewPagerAdapter(Detailpage detailpage, List<Model_Images> item) {
            context = detailpage;
            item_data = item;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count is the list size at the moment of the call, while the header total
            // comes separately from the intent.
            return item_data.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view must be removed here because instantiateItem adds it to the container
            // itself.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_pager_cell, container, false);

            // The pager also creates neighbouring pages, so currentPosition and imgpager end up on
            // the last cell created, which may not be the visible one.
            currentPosition = position;

            // Each cell is tagged with its position, so the share button can find the shown one.
            view.setTag(position);
            imgpager = view.findViewById(R.id.imgpager);

            // Glide shows the loading drawable until the image arrives. The URL is server_url,
            // plus "uploads/", plus the item's photo file name.
            Glide.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + item_data.get(position).getPhoto()).placeholder(R.drawable.loading).into(imgpager);

            container.addView(view);


            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the cell view itself as the page key, so a plain identity
            // check matches a view to its page.
            return view == object;
        }

    }

    /**
     * Reports a view of imageId for this user; fire-and-forget, with results only logged.
     */
    private void reportImageView() {

        imagesArrayList.clear();
        try {

            // The GET URL carries image_id and user_id. A null strRegisterId is written into the
            // URL as the text "null" by string concatenation.
            String url = getString(R.string.server_url) + "apicontrollers/imageview.php?" + "image_id=" + imageId +
                    "&user_id=" + strRegisterId;
            Log.e(TAG, "reportImageView: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        }
                    }) {
            };

            // Volley delivers the answer on the main thread, where it is only logged. Errors are
            // logged by the listener, and exceptions raised while building the request are logged
            // by the catch.
            Util.requestQueue(this).add(stringRequest);

        } catch (Exception e) {
            Log.e(TAG, "reportImageView: " + e.getMessage());
        }
    }

    /**
     * Reports a share of imageId for this user; fire-and-forget, with results only logged.
     */
    private void reportImageShare() {

        try {

            // Same pattern as the view report, but for shareimage and with the whole error object
            // logged.
            String url = getString(R.string.server_url) + "/apicontrollers/shareimage.php?" + "image_id=" + imageId +
                    "&user_id=" + strRegisterId;
            Log.e(TAG, "reportImageShare: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: " + error);
                        }
                    }) {
            };

            Util.requestQueue(this).add(stringRequest);

        } catch (Exception e) {
            Log.e(TAG, "reportImageShare: " + e.getMessage());
        }
    }

    /**
     * Runs one of three actions chosen by the field key, which each button sets just before
     * execute; the task keeps its own copy, so a later button press does not change it.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private final String key = Detailpage.this.key;
        /**
         * failed is set by any caught error in doInBackground and read by onPostExecute, which
         * runs on the main thread after the work ends.
         */
        private boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap galleryBitmap;
            try {
                if (key.equals("gallery")) {
                    try {
                        // Picasso's get() loads the bitmap synchronously, which is why this must
                        // stay in doInBackground. The index is read from myPosition at the moment
                        // the task runs.
                        galleryBitmap = Picasso.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + arrImageList2.get(myPosition).getPhoto()).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        galleryBitmap = null;
                        failed = true;
                    }

                    // The title is "Image-" plus a random number from 0 to 9999, for example
                    // "Image-42.jpg". It is the name given to the new media store entry.
                    final Random rnd = new Random();
                    int x = rnd.nextInt(10000);
                    String fname = "Image-" + x + ".jpg";
                    try {
                        // insertImage answers null when the image could not be written.
                        if (MediaStore.Images.Media.insertImage(getContentResolver(), galleryBitmap, fname, "") == null) {
                            failed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed = true;
                    }
                } else {
                    // setBitmap replaces the system wallpaper. An IOException from the load or
                    // from setBitmap reaches the outer catch and marks the task failed.
                    if (key.equals("wallpaper")) {

                        Bitmap bitmap = Picasso.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + arrImageList2.get(myPosition).getPhoto()).get();
                        Log.e(TAG, "doInBackground: " + bitmap);
                        WallpaperManager myWallpaperManager = WallpaperManager
                                .getInstance(Detailpage.this);

                        myWallpaperManager.setBitmap(bitmap);
                    } else {
                        if (key.equals("download")) {
                            Bitmap bitmap = Picasso.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + arrImageList2.get(myPosition).getPhoto()).get();

                            // Downloads go to a Wallpaper folder at the root of shared external
                            // storage. If the folder cannot be made, opening the stream below
                            // throws and the task is marked failed.
                            String folderName = "/Wallpaper";
                            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                            File folder = new File(extStorageDirectory + folderName);
                            folder.mkdirs();


                            final Random rnd = new Random();
                            int x = rnd.nextInt(10000);
                            String fname = "Image-" + x + ".jpg";
                            File file = new File(folder, fname);

                            // A random name that matches an existing file replaces that file.
                            if (file.exists())
                                file.delete();
                            try {
                                FileOutputStream out = new FileOutputStream(file);

                                // The JPEG is written at quality 100, then flushed and closed
                                // before the task ends.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();

                            } catch (Exception e) {

                                e.printStackTrace();
                                failed = true;
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The toast follows this task's own key, and says so when the action failed.
            if (failed) {
                Toast.makeText(Detailpage.this, "Something went wrong, please try again.", Toast.LENGTH_LONG).show();
            } else if (key.equals("wallpaper")) {
                Toast.makeText(Detailpage.this, "Set wallpaper successfully.", Toast.LENGTH_LONG).show();
            } else {
                if (key.equals("gallery")) {
                    Toast.makeText(Detailpage.this, "Image is saved in your photo gallery successfully.", Toast.LENGTH_LONG).show();
                } else if (key.equals("download")) {
                    Toast.makeText(Detailpage.this, "Image is saved successfully for offline use.", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Asks the server whether this user liked imageId; its answer sets StatusImageLikeorNot.
     */
    private void checkImageLike() {
        // The answer must be a JSON object with a string "like". A non-JSON answer, or one without
        // that field, is logged and leaves the previous status in place. Because answers arrive
        // asynchronously, StatusImageLikeorNot holds whichever answer came back last.
        try {
            String url = getString(R.string.server_url) + "apicontrollers/checklikeimage.php?" +
                    "image_id=" + imageId + "&user_id=" + strRegisterId;
            Log.e(TAG, "checkImageLike: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: " + response);
                            try {
                                // This status is what the like button checks on its next press.
                                StatusImageLikeorNot = new JSONObject(response).getString("like");
                            } catch (JSONException e) {
                                Log.e(TAG, "checkImageLike: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        }
                    }) {
            };

            Util.requestQueue(this).add(stringRequest);

        } catch (Exception e) {
            Log.e(TAG, "checkImageLike: " + e.getMessage());
        }
    }

    /**
     * Sends the like for imageId and the saved register id; the answer sets StatusImageLikeorNot.
     */
    private void sendLike() {
        // The server's answer replaces StatusImageLikeorNot, so a later press reads the new state.
        // A failed request leaves the status as it was.
        try {
            String url = getString(R.string.server_url) + "apicontrollers/likeimage.php?" +
                    "image_id=" + imageId + "&user_id=" + strRegisterId;
            Log.e(TAG, "sendLike: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: " + response);
                            try {
                                StatusImageLikeorNot = new JSONObject(response).getString("like");
                            } catch (JSONException e) {
                                Log.e(TAG, "sendLike: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        }
                    }) {
            };

            Util.requestQueue(this).add(stringRequest);

        } catch (Exception e) {
            Log.e(TAG, "sendLike: " + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    /**
     * Acts only when adVisibility is "1": it raises openCount, and when the count equals counter
     * it starts the consent flow that leads to loading an ad. For example, with counter 3 the
     * third opened detail page loads an ad. An exception here, such as one from a null
     * adVisibility, is logged and the ad step is skipped.
     */
    private void get_Ads() {
        try {
            if (MainActivity.adVisibility.equals("1")) {
                openCount++;
                // Equality rather than at-least means the ad is loaded on exactly one open per
                // cycle. The back press that follows resets the count.
                if (openCount == MainActivity.counter) {
                    handleUserConsentAndShowAds();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get_Ads: " + e.getMessage());
        }
    }

    /**
     * Refreshes consent information each time. Success without an available form, and a failed
     * refresh, both go straight to loading the ad.
     */
    private void handleUserConsentAndShowAds() {
        // Request consent information update
        ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(this, requestParameters,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.d(TAG, "Consent info update success");
                        // A form is loaded only when the SDK reports one available. Whether it is
                        // shown is decided after it loads.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsentFormAndShowAds();
                        } else {
                            loadInterstitialAd();  // No form available, proceed with ad
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e(TAG, "Consent info update failed: " + formError.getMessage());
                        loadInterstitialAd();  // Proceed with ad after failure
                    }
                });
    }

    /**
     * Shows the form only when the consent status is REQUIRED, and loads the ad once the form
     * closes without error. A form that fails to load, or closes with an error, leaves no ad
     * loaded.
     */
    private void loadConsentFormAndShowAds() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        consentForm = form;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            Log.d(TAG, "Consent form required, showing form");
                            consentForm.show(Detailpage.this, formError -> {
                                if (formError != null) {
                                    Log.e(TAG, "Consent form dismissed with error: " + formError.getMessage());
                                } else {
                                    // The ad is loaded only after the form has been dismissed, so
                                    // the two never overlap.
                                    loadInterstitialAd();  // Proceed with ad after showing form
                                }
                            });
                        } else {
                            Log.d(TAG, "Consent not required, loading ad");
                            loadInterstitialAd();  // No consent required, proceed with ad
                        }
                    }
                },
                formError -> {
                    Log.e(TAG, "Consent form load failed: " + formError.getMessage());
                }
        );
    }

    /**
     * Loads an interstitial with the unit id from MainActivity.int_ads and stores it without
     * showing it; showAd shows it on back press. If loading has not finished by then,
     * mInterstitialAd is still null.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                MainActivity.int_ads,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The callbacks are set on load, so they are in place before any show.
                        mInterstitialAd = interstitialAd;
                        Log.d(TAG, "Interstitial ad loaded");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Navigate back after ad is dismissed
                                Log.d(TAG, "The ad was dismissed.");
                                // When this runs, openCount is already 0, so for any counter above
                                // 0 this second call takes the normal back path and closes the
                                // screen. For example, with counter 3: back shows the ad and
                                // resets the count, then dismissal calls back again, 0 >= 3 is
                                // false, and super.onBackPressed runs.
                                onBackPressed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d(TAG, "The ad failed to show: " + adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the ad means a later showAd call cannot reuse it and
                                // will finish the screen instead.
                                mInterstitialAd = null; // Reset ad once shown
                                Log.d(TAG, "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e(TAG, "Interstitial ad failed to load: " + loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                }
        );
    }

    /**
     * Either shows the ad and leaves closing to the dismiss callback, or closes the screen right
     * away.
     */
    private void showAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);  // Show the ad if it's loaded
        } else {
            Log.d(TAG, "Interstitial ad is null, finishing activity");
            // Without a loaded ad, back still closes the screen; the count was already due for
            // reset.
            finish();  // Close the activity if ad is not loaded
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // "1".equals handles a null adVisibility without throwing, and falls through to normal
            // back handling.
            if ("1".equals(MainActivity.adVisibility)) {
                // openCount reaches counter through get_Ads. From then on, one back press shows or
                // tries to show the ad in place of normal back handling, and starts the count
                // again from 0.
                if (openCount >= MainActivity.counter) {
                    showAd();  // Show the interstitial ad
                    openCount = 0;  // Reset the open count
                } else {
                    super.onBackPressed();  // Normal back press behavior
                }
            } else {
                super.onBackPressed();  // Normal back press behavior
            }
        } catch (Exception e) {
            Log.e(TAG, "onBackPressed: " + e.getMessage());
        }
    }
}
