/*
 * Lists visible trip categories as tabs and offers video upload through a floating action menu.
 * onCreate builds the views, shows a blocking dialog and requests the category list. Entries
 * marked isShow "1" become pages of a SubCategoriesAdapter, and the TabLayout is bound to the
 * ViewPager. The menu's camera button opens RotateScreenActivity; its gallery button opens a
 * video-only media picker. The picker result returns to onActivityResult, which rejects each video
 * over 90 seconds and sends each accepted one to PreUploadActivity when signed in, or to
 * AuthenticationActivity otherwise. myView is an overlay that a circular reveal shows and a tap
 * hides.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import hu.aut.utillib.circular.animation.CircularAnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.interfaces.ConnectionCallbackListener;
import talvilix.app.netjalanjalan.model.explore.ModelSubCategories;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.authentication.AuthenticationActivity;
import talvilix.app.netjalanjalan.view.activity.video.PreUploadActivity;
import talvilix.app.netjalanjalan.view.activity.video.RotateScreenActivity;
import talvilix.app.netjalanjalan.view.adapter.explore.SubCategoriesAdapter;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ExploreActivity extends BaseActivity implements ConnectionCallbackListener, View.OnClickListener {

  private LinearLayout btnGridView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private ProgressDialog pd;
  /**
   * Filled only by the category reply; entries are appended without clearing the list first.
   */
  private List<ModelSubCategories> modelSubCategoriesList = new ArrayList<>();
  private View myView;
  private LinearLayout linearLayoutFade;
  /**
   * Screen size in pixels, captured in initComponent and used as the far corner when sizing the
   * reveal radius.
   */
  private int screenWidth;
  private int screenHeight;

  FloatingActionButton fabCamera, fabGallery;
  FloatingActionMenu famMenu;
  /**
   * Path of the most recently processed picked video, also saved to shared prefs.
   */
  String fileUri;
  /**
   * Must match the value checked in onActivityResult so that the picker's result is recognised.
   */
  private static final int GET_GALLERY_REQUEST_CODE = 27;
  /**
   * Reused for the upload or sign-in intent in onActivityResult; onClick declares its own local i
   * instead.
   */
  Intent i;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_explore);
    initComponent();

    // Shown before the request is queued and dismissed on every reply, parse-error and
    // network-error path.
    pd = new ProgressDialog(this);
    pd.setMessage("Loading");
    pd.show();
    getCategories();

    btnGridView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        // The same exit animation as onBackPressed, so both ways out slide the screen down.
        overridePendingTransition(R.anim.transition_stay, R.anim.transition_slide_down);
      }
    });
  }

  @Override
  public void onBackPressed(){
    finish();
    overridePendingTransition(R.anim.transition_stay, R.anim.transition_slide_down);
  }

  private void initComponent() {

    Display display = getWindowManager().getDefaultDisplay();
    // Display.getSize exists from HONEYCOMB_MR2 (API 13); older devices fall back to getWidth and
    // getHeight.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      display.getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    } else {
      screenWidth = display.getWidth();  // deprecated
      screenHeight = display.getHeight();  // deprecated
    }

    myView = findViewById(R.id.linear);
    myView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the overlay closes the menu, animated only if the menu is set to animate, and
        // then hides the overlay.
        famMenu.close(famMenu.isAnimated());
        myView.setVisibility(View.INVISIBLE);
      }
    });

    btnGridView = (LinearLayout) findViewById(R.id.btn_grid_view);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    tabLayout = (TabLayout) findViewById(R.id.tabs);

    famMenu = (FloatingActionMenu) findViewById(R.id.fam_menu);

    fabCamera = (FloatingActionButton) findViewById(R.id.fab_camera);
    fabGallery = (FloatingActionButton) findViewById(R.id.fab_gallery);

    linearLayoutFade = (LinearLayout) findViewById(R.id.linear_layout_fade);
    linearLayoutFade.setVisibility(View.INVISIBLE);

    fabCamera.setOnClickListener(this);
    fabGallery.setOnClickListener(this);

    famMenu.setClosedOnTouchOutside(true);
    famMenu.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean handled  = false;

        // ACTION_DOWN is consumed only while the menu is open; ACTION_UP always closes the menu
        // and is consumed; other actions return false and pass through.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            handled = famMenu.isOpened();
            myView.setVisibility(View.GONE);
            break;
          case MotionEvent.ACTION_UP:
            myView.setVisibility(View.GONE);
            famMenu.close(famMenu.isAnimated());
            handled = true;
            break;
        }
        return handled;
      }
    });

    famMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The branches below read isOpened after the toggle call, so they act on the menu's new
        // state.
        famMenu.toggle(famMenu.isAnimated());

        if(famMenu.isOpened()){
          linearLayoutFade.setVisibility(View.GONE);
          myView.setVisibility(View.GONE);
        } else {
          linearLayoutFade.setVisibility(View.GONE);

          // The reveal runs only when the overlay is not already visible.
          if(myView.getVisibility() == View.VISIBLE){
            System.out.println("VISIBLE CLOSED");
          } else {
            System.out.println("INVISIBLE CLOSED");
            final int[] myViewLocation = new int[2];

            myView.getLocationInWindow(myViewLocation);
            // The radius reaches from the overlay's window position to the screen's bottom-right
            // corner; an overlay at (0,0) on a 1080×1920 screen gives sqrt(1080²+1920²) ≈ 2203 px.
            final float finalRadius = CircularAnimationUtils.hypo(screenWidth - myViewLocation[0],
                    screenHeight - myViewLocation[1]);

            // The circle is centred on the menu relative to the overlay's parent, so it grows out
            // from the menu button.
            final int[] center = CircularAnimationUtils.getCenter(famMenu, (View)myView.getParent());

            ObjectAnimator animator =
                    CircularAnimationUtils.createCircularReveal(myView, center[0], center[1], 0, finalRadius);

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(1000);
            animator.start();

          }
        }
      }
    });

  }

  private void getCategories(){
    ApplicationMain.getInstance().getRequestQueue();
    String url = "http://api.tripservice.example/api/category/Categorylist";

    StringRequest req = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  JSONObject obj = new JSONObject(response);

                  //jika status success = 1
                  String status = obj.getString("status");
                  if(status.equals("1")){

                    // Expects items.listCategory; if either key is missing, JSONException sends
                    // control to the catch, which dismisses the dialog and shows a toast.
                    JSONArray arrListCategory = obj.getJSONObject("items").getJSONArray("listCategory");

                    for(int i = 0; i < arrListCategory.length(); i++){
                      JSONObject jsonObject = arrListCategory.getJSONObject(i);
                      String isShow = jsonObject.getString("isShow");
                      // The value is discarded, but getString throws if the key is absent, so one
                      // entry without categoryid aborts the whole list.
                      jsonObject.getString("categoryid");
                      String name = jsonObject.getString("name");


                      // isShow is compared as a string, and only exactly "1" adds a page.
                      if(isShow.equals("1")) {
                        ModelSubCategories modelSubCategories = new ModelSubCategories();
                        modelSubCategories.setName(name);
                        modelSubCategoriesList.add(modelSubCategories);
                      }
                    }

                    viewPager.setAdapter(new SubCategoriesAdapter(ExploreActivity.this, 1, modelSubCategoriesList, getSupportFragmentManager()));
                    // Posted so the binding runs on a later pass of the UI thread's queue, after
                    // the adapter set just above.
                    tabLayout.post(new Runnable() {
                      @Override
                      public void run() {
                        tabLayout.setupWithViewPager(viewPager);
                      }
                    });
                    pd.dismiss();
                  } else {
                    pd.dismiss();
                    Global.makeToast(ExploreActivity.this, "Volley Error", Toast.LENGTH_SHORT);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  pd.dismiss();
                  Global.makeToast(ExploreActivity.this, "Volley Error", Toast.LENGTH_SHORT);
                }
              }
            }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        pd.dismiss();
        String deviceMan = Build.MANUFACTURER;
        if(deviceMan.toLowerCase().contains("sony")){
          Global.showToast(ExploreActivity.this, "Your video more than 90 seconds");
        } else {
          Global.makeToast(ExploreActivity.this, "Volley Error", Toast.LENGTH_SHORT);
        }
        Global.makeToast(ExploreActivity.this, "Volley Error", Toast.LENGTH_SHORT);
      }
    }) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Both filters are sent as empty strings.
        params.put("category_parent", "");
        params.put("name", "");
        return params;
      }

    };
    int socketTimeout = 30000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    req.setRetryPolicy(policy);
    ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
  }

  @Override
  public void onClick(View v) {
    // Compared by identity with the buttons found in initComponent.
    if (v == fabCamera) {
      Intent i = new Intent(ExploreActivity.this, RotateScreenActivity.class);
      startActivity(i);
      famMenu.showMenu(false);
    }

    else if (v == fabGallery) {
      MediaOptions.Builder builder = new MediaOptions.Builder();
      MediaOptions options = builder.selectVideo().build();
      // Records the gallery as the video source before the picker opens.
      getSharedPrefEditor().putString("cameraorgallery", "gallery").commit();

      MediaPickerActivity.open(ExploreActivity.this, GET_GALLERY_REQUEST_CODE, options);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == GET_GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
      try {
        // Some operators to calculate duration
        long hours, minutes, seconds;

        // A null list is only logged; nothing is launched.
        List<MediaItem> mediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);

        if (mediaSelectedList != null) {
          for (MediaItem mediaItem : mediaSelectedList) {
            fileUri = mediaItem.getPathOrigin(getApplicationContext());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // An unreadable path throws here; the outer catch shows "Can't read this video" and
            // skips any remaining selected items.
            retriever.setDataSource(fileUri);
            String time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // If the file has no duration metadata, time is null and parseLong throws, which
            // reaches the same catch.
            long timeInMilliseconds = Long.parseLong(time);

            // Total length in seconds, split into hours, minutes and remaining seconds
            long duration = timeInMilliseconds / 1000;
            // For 95000 ms: duration 95, hours 0, minutes (95 − 0) / 60 = 1, seconds 95 − 60 = 35.
            hours = duration / 3600;
            minutes = (duration - (hours * 3600)) / 60;
            seconds = (duration - (hours * 3600 + minutes * 60));

            // Integer division truncates, so 90999 ms counts as 90 s and passes, while 91000 ms is
            // rejected.
            if(duration > 90) {
              Global.showToast(ExploreActivity.this, "Your video more than 90 seconds");
              // A rejected item only shows the toast; the loop goes on to the next selected video.
              continue;
            } else {
              SendTracker sendTracker = new SendTracker();
              sendTracker.SendTrackers("upload/videolibrary");
              // The path is saved before the sign-in check, so it is stored whichever branch runs.
              getSharedPrefEditor().putString("urlvideofromgallery", fileUri).commit();

              if (PreferenceHelper.getInstance().isAuthenticated()) {
                i = new Intent(ExploreActivity.this, PreUploadActivity.class);
                i.putExtra("path", fileUri);
              }

              else {
                // Stores "video" under signInVia in the session before the authentication screen
                // opens.
                PreferenceHelper.getInstance().saveSession("signInVia", "video");
                i = new Intent(ExploreActivity.this, AuthenticationActivity.class);
              }

              // One activity starts per accepted item, so selecting several short videos starts
              // several screens.
              startActivity(i);

            }
          }
        }

        else {
          Log.e(HomeActivity.class.getSimpleName(), "Error to get media, NULL");
        }

      } catch (final Exception e) {
        // String.valueOf turns a null message into the text "null" instead of passing null to
        // Log.d.
        Log.d(HomeActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
        Global.makeToast(ExploreActivity.this, "Can't read this video", Toast.LENGTH_SHORT);
      }


    }

  }
}
