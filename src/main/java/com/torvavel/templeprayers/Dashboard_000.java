package com.torvavel.templeprayers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Dashboard list whose rows come from R.array.activity_000_titles. A click launches the activity
 * named at the same index of R.array.activity_000_classes.
 */
public class Dashboard_000 extends SherlockListActivity implements ClassNamesProvider {

  private DashboardAdapter adapter = null;
  /**
   * -1 means the theme id has not been read yet. It is read once in onCreate and reused by
   * onStart.
   */
  int themeId = -1;
  private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
  private boolean useAppTitle = true;
  private boolean showRootView = false;
  private boolean showShareMenu = true;

  public int getClassNamesArrayResId() {
    return R.array.activity_000_classes;
  }

  @Override
  public String[] getClassNamesArray(Context context) {
    return context.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  public void onBackPressed() {
    InterstitialAds.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dashboard_000_layout);
    int apiVersion = android.os.Build.VERSION.SDK_INT;
    // The custom slide transition runs only on API 10 and below.
    if (apiVersion <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) { // API Level 10
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    // Configure the action bar for this Activity...
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (useAppTitle) {
        // Use app title instead of Home/Up
        UiHelper.configureActionBar(actionBar, true, false);
        UiHelper.setTitle(actionBar, getString(R.string.app_name));
        actionBar.setHomeButtonEnabled(false);
      } else {
        // Read the theme id when loading the Activity the first time...
        if (themeId == -1) {
          themeId = UiHelper.getThemeId(this);
        }
        // Configure action bar...
        UiHelper.configureActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
        // Apply the theme...
        UiHelper.applyTheme(this, actionBar, themeId);
      }
    }

    // load background image...
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // API 14
        // A limit of zero or less means the max texture size is still unknown. The limits are
        // static, so once any instance has measured them, later instances skip this.
        if (ImageLoader.maxWidth <= 0 || ImageLoader.maxHeight <= 0) {
          // Add a MaxTextureSizeView to the content view so the max texture size gets determined.
          ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
          if (contentView != null) {
            MaxTextureSizeView view = new MaxTextureSizeView(this);
            contentView.addView(view);
          }
        } else {
          String msg = "Max texture size previously determined: " + ImageLoader.maxWidth + " x " + ImageLoader.maxHeight;
        }
      } else {
        // Below API 14, a fixed 1024 x 1024 limit is used.
        String msg = "No access to canvas.getMaximumBitmapWidth on API " + android.os.Build.VERSION.SDK_INT + ", using 1024 x 1024";
        ImageLoader.maxWidth = 1024;
        ImageLoader.maxHeight = 1024;
      }
      ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.dashboard_000_background_image);
    }
    
    // Init list view adapter...
    adapter = new DashboardAdapter(this);
    setListAdapter(adapter);

    if (showRootView) {
      final View rootView = findViewById(R.id.RootView);
      InterstitialAds.onCreate();
    }

    ActivityHelper.register(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
      case 0:
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    if (showShareMenu) {
      inflater.inflate(R.menu.dashboard_options_menu, menu);
      MenuItem item = menu.findItem(R.id.share);
      // If the menu resource has no share item, the provider setup is skipped.
      if (item != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(ShareIntentFactory.create(this));
      }
    }
    // The default menu is inflated whether or not the share menu is shown.
    inflater.inflate(R.menu.default_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  private ImageView backgroundImage;

  @Override
  protected void onDestroy() {
    InterstitialAds.onDestroy(this);
    super.onDestroy();
    // adapter is always assigned in onCreate, so it is non-null here.
    adapter.release();
    if (backgroundImage != null) {
      // Drops both drawables so the released view no longer references the background image.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * This method is called when the user clicks a list item.
   * @param l The list view where the click happened.
   * @param v The view that was clicked within the list view.
   * @param position The position of the view in the list.
   * @param id The row id of the item that was clicked.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    String tag = "onListItemClick: " + position;
    String[] titles = getResources().getStringArray(R.array.activity_000_titles);
    String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
    // titles must have an entry for every list position, because it is indexed before the bounds
    // check. A position with no class name launches nothing.
    String title = titles[position];
    if (position < classNames.length) {
      ActivityLauncher.launchNamedActivity(this, classNames[position], title);
    }
    super.onListItemClick(l, v, position, id);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The helper gets the item first. super is only called when the helper returns false.
    return UiHelper.handleMenuItem(this, item) ||
      super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    InterstitialAds.onPause(this);
    super.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes on every resume so the list reflects changes made while another activity was in
    // front.
    adapter.refresh(this);
    InterstitialAds.onResume(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, including a return from a child activity, using the mode read in
    // onCreate.
    if (!useAppTitle) {
      // Force the Home/Up button to stay / go back to passed state...
      UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
    }
    InterstitialAds.onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    InterstitialAds.onStop(this);
  }

  public static Intent createIntent(Context context) {
    final Intent intent = new Intent(context, Dashboard_000.class);
    // If this dashboard is already in the task, the activities above it are finished rather than a
    // second copy being stacked.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

}
