/*
 * Lets the user upload a wallpaper to the server. They type a name, pick a category from a spinner
 * filled by a GET request, and pick a photo from the media store; a multipart POST then sends all
 * three. onCreate themes the action bar from the saved colour, wires the views, builds the
 * navigation drawer and the banner, and starts the category load. After that, the spinner
 * listener, the gallery result and the upload button share state through MAINPOSITION,
 * strSpinnerItem and picturepath, and a successful reply resets the form. An eleven-entry drawer
 * moves to other screens, and Back opens a dialog that closes the app.
 */
package aesthetic.wallpaper.Activity;

import aesthetic.wallpaper.Model_class.CategoryGeterSeter;
import aesthetic.wallpaper.R;
import aesthetic.wallpaper.Util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImage extends AppCompatActivity {

    RelativeLayout relUpload, btnSelectImage;
    TextView txtUpload, txtSelectPhoto;
    EditText editText;
    Spinner spinner;
    Typeface tf, tfb;
    /**
     * Request code passed to the gallery picker and checked again in onActivityResult, so only
     * that reply sets the picture.
     */
    int RESULT_LOAD_IMAGE = 1;
    ImageView btnImage, imgArrow;
    Bitmap bitmap;
    /**
     * picturepath holds the file path read from the media store and stays null until a photo is
     * picked, which the upload button tests. strSpinnerItem and strImageName become the cat_name
     * and name parts. myTheme is the saved colour string, or null when none is stored.
     */
    String picturepath, imgSucess, myTheme, strSpinnerItem, strImageName, responseStr;
    /**
     * Shared tint filter, rebuilt each time a view is tinted, including every drawer row in
     * DrawerAdapter.getView.
     */
    ColorFilter cf;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    String mActivityTitle;
    /**
     * Drawer labels. A row's position indexes this array, ArrayImage at the same position and the
     * position branches in addDrawerItems, so all three must change together.
     */
    public static final String[] ArrayData = {"HOME", "CATEGORIES", "TRENDING", "MOST LIKED", "MOST SHARED", "OFFLINE", "UPLOAD IMAGE", "THEME", "SHARE APP", "MORE APP", "RATE APP"};
    /**
     * Icons for the drawer rows, one per label in ArrayData and in the same order; both arrays
     * hold eleven entries.
     */
    public static final int[] ArrayImage = {R.drawable.home, R.drawable.category, R.drawable.trending, R.drawable.like, R.drawable.share, R.drawable.offline, R.drawable.upload, R.drawable.theme, R.drawable.app_share, R.drawable.more_app, R.drawable.rate};
    ListView mDrawerList;
    private static final String TAG = "UPLOAD IMAGE";
    /**
     * Spinner rows once categories load: index 0 is the placeholder and index n holds the server's
     * category at n-1.
     */
    ArrayList<CategoryGeterSeter> arrCategoryList;
    /**
     * Spinner position last selected; 0 means the placeholder row, which the upload button rejects
     * before any upload.
     */
    int MAINPOSITION;
    ProgressDialog progressDialog;
    View dialogLayout;
    private RelativeLayout relAD;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens, even though editText can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        tfb = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Medium.ttf");
        // The theme colour is read from the private preferences under key Color; when it is
        // absent, the else branch below falls back to the fixed colour #ec1562.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        myTheme = prefs.getString("Color", null);
        setContentView(R.layout.activity_upload_image);
        relUpload = findViewById(R.id.relUpload);
        imgArrow = findViewById(R.id.imgArrow);
        txtSelectPhoto = findViewById(R.id.txtSelectPhoto);
        relAD = findViewById(R.id.relAD);

        imgArrow.setImageResource(R.drawable.downarrow);
        {
            // used to check color
            if (myTheme != null) {
                // Both branches replace the title with a right-aligned white TextView as a custom
                // view, padded 60 px on the left and stretched to the screen width; they differ
                // only in which views get coloured and with what.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
                TextView tv = new TextView(actionBar.getThemedContext());
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.RIGHT);
                tv.setText("UPLOAD IMAGE");
                tv.setTextSize(18);
                tv.setTypeface(tf);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                tv.setPadding(60, 0, 0, 0);
                tv.setWidth(metrics.widthPixels);
                actionBar.setCustomView(tv);

                // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB, so the stored
                // value must use one of those forms.
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(myTheme)));
                relUpload.setBackgroundColor(Color.parseColor(myTheme));
                // SRC_IN keeps the arrow's alpha shape and paints every visible pixel in the theme
                // colour.
                cf = new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN);
                imgArrow.setColorFilter(cf);
                txtSelectPhoto.setTextColor(Color.parseColor(myTheme));

            } else {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

                TextView tv = new TextView(actionBar.getThemedContext());
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.RIGHT);
                tv.setText("UPLOAD IMAGE");
                tv.setTypeface(tf);
                tv.setTextSize(18);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                tv.setPadding(60, 0, 0, 0);
                tv.setWidth(metrics.widthPixels);
                actionBar.setCustomView(tv);

                // Without a saved theme only the bar and the arrow are tinted; relUpload and
                // txtSelectPhoto keep the colours from the layout.
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ec1562")));
                cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                imgArrow.setColorFilter(cf);
            }
        }

        {

            spinner = findViewById(R.id.spinner);
            btnSelectImage = findViewById(R.id.btnSelectImage);
            txtUpload = findViewById(R.id.txtUpload);
            txtUpload.setTypeface(tf);
            txtSelectPhoto.setTypeface(tf);
            editText = findViewById(R.id.editText);
            editText.setTypeface(tf);
            btnImage = findViewById(R.id.btnImage);
            relUpload = findViewById(R.id.relUpload);
            mDrawerList = findViewById(R.id.navList);
            mDrawerLayout = findViewById(R.id.drawer_layout);
            // Captured here so onDrawerClosed can set the title back to it.
            mActivityTitle = getTitle().toString();
            // These calls need mDrawerList and mDrawerLayout found first, and get_Ads needs relAD,
            // found near the top of onCreate.
            addDrawerItems();
            setupDrawer();
            get_Ads();
        }

        {
            btnImage.setImageResource(R.drawable.img_upload);
            // The list must exist before loadCategories, whose response callback appends to it.
            arrCategoryList = new ArrayList<>();
            loadCategories();

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is consumed and hides the keyboard; returning false
                    // for any other action leaves it to the editor's default handling.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("spinpos", "" + position);

                    // The spinner's first child is the view showing the current selection, so this
                    // styles the closed spinner's text with the Medium face.
                    TextView txt = (TextView) parent.getChildAt(0);
                    txt.setTypeface(tfb);
                    MAINPOSITION = position;
                    // Selecting the placeholder keeps strSpinnerItem at the previous category's
                    // name. The upload button checks MAINPOSITION before it calls postdata, so
                    // that name is not sent while the placeholder is shown.
                    if (position != 0) {
                        strSpinnerItem = arrCategoryList.get(position).getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            btnSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_PICK on the external images URI opens a picker whose reply comes back
                    // to onActivityResult as a content URI.
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);

                }
            });

            relUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks run in order: empty name, placeholder category, then missing photo.
                    // Only the first failure is reported, and postdata runs only when all three
                    // pass.
                    strImageName = editText.getText().toString();
                    if (strImageName.equals("")) {
                        editText.setError("Enter Image Name");
                    } else if (MAINPOSITION == 0) {
                        // The selected view of the spinner is the placeholder row. It is
                        // recoloured and relabelled as the error, because a Spinner has no
                        // setError. Before any category has loaded there is no row, so a toast
                        // says it.
                        TextView errorText = (TextView) spinner.getSelectedView();
                        if (errorText == null) {
                            Toast.makeText(UploadImage.this, "Select Categories", Toast.LENGTH_LONG).show();
                        } else {
                            errorText.setTextColor(Color.RED);
                            errorText.setText("Select Categories");
                        }
                    } else if (picturepath != null) {
                        postdata();

                    } else {
                        Toast.makeText(UploadImage.this, "Select Image", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Sends the picked file as the multipart part image, with cat_name and name, while a
     * horizontal progress dialog follows the upload.
     */
    private void postdata() {
        String uploadUrl = getString(R.string.server_url) + "apicontrollers/addimage.php";
        Log.e(TAG, "postdata: " + uploadUrl);

        // The callbacks below capture this dialog. A touch outside does not close it, but Back
        // still cancels it because it stays cancelable.
        ProgressDialog progressDialog = new ProgressDialog(UploadImage.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Uploading...!");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(0);
        progressDialog.show();

        //AndroidNetwork Library
        AndroidNetworking.upload(uploadUrl)
                .addMultipartFile("image", new File(picturepath))
                .addMultipartParameter("cat_name", strSpinnerItem)
                .addMultipartParameter("name", strImageName)
                .setTag("uploadTest")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Multiplying before dividing keeps integer precision: 512000 of 2048000
                        // bytes gives 51200000 / 2048000 = 25 percent.
                        int progress = (int) (bytesUploaded * 100 / totalBytes);
                        progressDialog.setProgress(progress);
                    }
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: " + response);

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getString throws when status is missing, so a reply without it goes
                            // to the catch, which only dismisses the dialog and logs.
                            imgSucess = jsonObject.getString("status");
                            Log.d("imgSucess", imgSucess + "");

                            // If Back already cancelled the dialog, the reply is only logged: the
                            // form is not reset and no toast appears.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();

                                if (imgSucess != null) {
                                    // Success clears the name and its error, restores the button
                                    // text and upload icon, and moves the spinner to the
                                    // placeholder, which sets MAINPOSITION to 0 through the
                                    // listener. picturepath keeps the old path, so the same file
                                    // is sent again unless a new one is picked.
                                    if (imgSucess.equals("Success")) {
                                        editText.setText("");
                                        editText.setError(null);
                                        txtSelectPhoto.setText("Select Photo");
                                        spinner.setSelection(0);
                                        btnImage.setImageResource(R.drawable.img_upload);
                                        Toast.makeText(UploadImage.this, "Your image successfully upload.", Toast.LENGTH_LONG).show();
                                    } else if (imgSucess.equals("Failed")) {
                                        Toast.makeText(UploadImage.this, "Please check internet connection.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP failures only dismiss the dialog and log the detail;
                        // the user sees no message.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e(TAG, "onError: " + anError.getErrorDetail());
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // When the picker returns no intent, this call throws and the outer catch only logs,
            // so the picture state is left unchanged.
            Uri selectedImage = data.getData();
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
                // The DATA column gives the file path that postdata wraps in a File, so the
                // content URI is resolved through the content resolver.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturepath = cursor.getString(columnIndex);
                } finally {
                    // The finally closes the cursor even when the row or column lookup throws.
                    cursor.close();
                }
                // decodeFile loads the image at full size; the bitmap field is then read back from
                // the ImageView's BitmapDrawable, which wraps the bitmap just set.
                bitmap = BitmapFactory.decodeFile(picturepath);
                btnImage.setImageBitmap(bitmap);
                bitmap = ((BitmapDrawable) btnImage.getDrawable()).getBitmap();
                txtSelectPhoto.setText("Change Photo");
            }


        } catch (Exception e) {
            Log.e(TAG, "onActivityResult: " + e.getMessage());
        }
    }


    private void loadCategories() {
        try {
            // The request goes through the queue returned by Util. Volley runs the listeners on
            // the main thread, so the response handler can set the spinner adapter directly.
            String url = getString(R.string.server_url) + "apicontrollers/getcategory.php";
            Log.e(TAG, "loadCategories: " + url);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        // Status is compared as the string 200; any other value leaves the spinner
                        // with no adapter and no rows.
                        if (status.equals("200")) {
                            JSONObject jsonObject = jsonObj.getJSONObject("response");
                            JSONObject object1 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray1 = object1.getJSONArray("category");
                            // The placeholder is inserted at index 0 right after the first
                            // category is added. Three categories give [Select Category, c0, c1,
                            // c2], so spinner position p maps to server entry p-1. An empty array
                            // adds no placeholder and sets an empty adapter.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                String id = jsonObject1.getString("id");
                                String name = jsonObject1.getString("name");
                                String photo = jsonObject1.getString("photo");

                                CategoryGeterSeter categoryGeterSeter = new CategoryGeterSeter();
                                CategoryGeterSeter placeholder = new CategoryGeterSeter();

                                placeholder.setName("Select Category");
                                categoryGeterSeter.setId(id);
                                categoryGeterSeter.setName(name);
                                categoryGeterSeter.setPhoto(photo);
                                arrCategoryList.add(categoryGeterSeter);

                                if (i == 0) {
                                    arrCategoryList.add(0, placeholder);
                                }
                            }

                            // The platform drop-down layout passed here is only handed to the base
                            // class; CategoryAdapter overrides both views and inflates its own
                            // layouts.
                            ArrayAdapter<CategoryGeterSeter> ad = new CategoryAdapter(UploadImage.this, android.R.layout.simple_spinner_dropdown_item, arrCategoryList);
                            spinner.setAdapter(ad);

                            Log.e(TAG, "onResponse: " + arrCategoryList.size());
                        }
                    } catch (JSONException e) {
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

            //Adding Request to the queue
            Util.requestQueue(UploadImage.this).add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "loadCategories: " + e.getMessage());
        }
    }


    /**
     * Shows each category by getName, where the base ArrayAdapter would show the object's
     * toString.
     */
    public class CategoryAdapter extends ArrayAdapter<CategoryGeterSeter> {
        ArrayList<CategoryGeterSeter> data = null;
        private Activity context;

        public CategoryAdapter(Activity context, int resource,
                               ArrayList<CategoryGeterSeter> data) {
            super(context, resource, data);
            this.context = context;
            this.data = data;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // The closed spinner view is inflated anew on every call with the platform
            // simple_spinner_item, and convertView is ignored.
            View view = View.inflate(context, android.R.layout.simple_spinner_item, null);
            TextView item_value = (TextView) view;
            item_value.setText(data.get(position).getName());

            return view;
        }

        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View view = convertView;

            // Drop-down rows reuse convertView when one is given; otherwise they inflate the app's
            // own simple_spinner_item layout, which must contain item_value.
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.simple_spinner_item, parent,
                        false);
            }
            CategoryGeterSeter item = data.get(position);
            if (item != null) {
                TextView item_value = view.findViewById(R.id.item_value);


                item_value.setText(item.getName());


                // tfb is the enclosing activity's Medium typeface, so drop-down rows match the
                // styled closed view.
                item_value.setTypeface(tfb);

            }
            return view;
        }
    }

    private void addDrawerItems() {

        DrawerAdapter mAdapter = new DrawerAdapter(this, ArrayData, ArrayImage);
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.d("position", position + "");

                // Positions follow ArrayData: 0 home and 1 categories. Positions 2 to 4 open
                // MostLike with Type View, Like or Share for trending, most liked and most shared.
                if (position == 0) {
                    Intent intent = new Intent(UploadImage.this, MainActivity.class);
                    startActivity(intent);
                    // Screen switches pass 0, 0 to drop the transition animation, then finish this
                    // activity so it is removed from the back stack.
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 1) {
                    Intent intent = new Intent(UploadImage.this, Categories.class);
                    startActivity(intent);
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 2) {
                    Intent intent = new Intent(UploadImage.this, MostLike.class);
                    intent.putExtra("Type", "View");
                    startActivity(intent);
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 3) {
                    Intent intent = new Intent(UploadImage.this, MostLike.class);
                    intent.putExtra("Type", "Like");
                    startActivity(intent);
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 4) {
                    Intent intent = new Intent(UploadImage.this, MostLike.class);
                    intent.putExtra("Type", "Share");
                    startActivity(intent);
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 5) {
                    Intent intent = new Intent(UploadImage.this, Offline.class);
                    startActivity(intent);
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 6) {
                    // Entry 6 is this screen, so it only closes the drawer.
                    mDrawerLayout.closeDrawers();
                } else if (position == 7) {
                    Intent intent = new Intent(UploadImage.this, Setting.class);
                    startActivity(intent);
                    UploadImage.this.overridePendingTransition(0, 0);
                    finish();
                } else if (position == 8) {
                    // Entries 8 to 10 close the drawer but keep this activity open, starting a
                    // share chooser or a store page on top of it.
                    mDrawerLayout.closeDrawers();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Share Link!"));

                } else if (position == 9) {
                    mDrawerLayout.closeDrawers();
                    // The market scheme needs an installed app that handles it; the publisher
                    // query comes from the more_apps string resource.
                    Uri uri = Uri.parse("market://search?q=pub:" + getString(R.string.more_apps));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } else if (position == 10) {
                    mDrawerLayout.closeDrawers();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }


    private void setupDrawer() {


        // The toggle links the action bar's home button to the drawer. Opening and closing the
        // drawer call invalidateOptionsMenu so the menu is rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu();

            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Sets the title back to the one captured in onCreate.
                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu();
            }
        };


        mDrawerToggle.setDrawerIndicatorEnabled(true);




        // The toggle has to receive the drawer's events to open, close and animate its icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after any restored state is applied, so the toggle icon matches whether
        // the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration lets the toggle refresh its icon after a rotation or
        // similar change.
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap to open or close the drawer; any other item falls
        // through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills each drawer row from the parallel label and icon arrays; getItem and getItemId both
     * return the position itself.
     */
    public class DrawerAdapter extends BaseAdapter {
        private Activity activity;
        private String[] data;
        private int[] Image;
        private LayoutInflater inflater = null;


        public DrawerAdapter(Activity a, String[] d, int[] img) {
            activity = a;
            data = d;
            Image = img;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are recycled through convertView, so the text, icon and colours below are
                // set on every call and overwrite the old row's values.
                convertView = inflater.inflate(R.layout.drawercell, null);
            }

            RelativeLayout rel = convertView.findViewById(R.id.relMidleLine);
            TextView text = convertView.findViewById(R.id.txtDrawer);
            text.setText(data[position]);
            text.setTypeface(tf);
            ImageView image = convertView.findViewById(R.id.imageView);
            image.setImageResource(Image[position]);

            // Each row tints its icon and fills relMidleLine with the saved theme colour, or
            // #ec1562 without one, and overwrites the activity's cf field.
            if (myTheme != null) {
                cf = new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN);
                image.setColorFilter(cf);
                rel.setBackgroundColor(Color.parseColor(myTheme));
            } else {
                cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                image.setColorFilter(cf);
                rel.setBackgroundColor(Color.parseColor("#ec1562"));
            }

            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never returns to a previous screen; it always asks whether to close the app.
        exitApp();
    }


    private void get_Ads() {
        try {
            // adVisibility and bann_ads are static fields of MainActivity. If reading them throws,
            // the exception is caught and logged, and relAD keeps its layout visibility.
            if (MainActivity.adVisibility.equals("1")) {
                google_Banner(MainActivity.bann_ads);
            } else {
                relAD.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "get_Ads: " + e.getMessage());
        }
    }

    private void google_Banner(String bann_ads) {
        relAD.setVisibility(View.VISIBLE);

        try {
            // The banner is built in code and added to relAD, so every call adds another AdView.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bann_ads);
            relAD.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.e(TAG, "google_Banner: " + e.getMessage());
        }
    }

    private void exitApp() {
        final Dialog dialog = new Dialog(UploadImage.this);
        // The transparent window background lets the dialog_exit_app layout's own shape and
        // corners show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLayout = getLayoutInflater().inflate(R.layout.dialog_exit_app, null, false);
        TextView tx_yes = dialogLayout.findViewById(R.id.tx_yes);
        TextView tx_no = dialogLayout.findViewById(R.id.tx_no);
        tx_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity finishes this activity and every activity below it in the task
                // with the same affinity, closing the app's screens.
                finishAffinity();
            }
        });
        tx_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel only closes the dialog and leaves the user on this screen.
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

}
