/*
 * Runs the main screen: a navigation drawer lists categories and a single container shows the
 * fragment for the chosen entry. onCreate builds the drawer list from fixed entries (Search,
 * Recent, Popular, Surprise Me), then categories passed in the launching intent or loaded from the
 * database by a loader, and ends it with History. Picking a drawer item swaps the container's
 * fragment and updates the title, highlight, analytics screen and ad. The back key and the title
 * bar's back control move up the category hierarchy through CategoriesFragment. A ViewFlipper
 * switches between two title bar layouts as the drawer opens and closes.
 */
package com.weldara.speedglue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.weldara.speedglue.adapters.CategoryAdapter;
import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.custom.UbuntuTextView;
import com.weldara.speedglue.fragments.CategoriesFragment;
import com.weldara.speedglue.fragments.HistoryFragment;
import com.weldara.speedglue.fragments.PopularVideosFragment;
import com.weldara.speedglue.fragments.RandomVideosFragment;
import com.weldara.speedglue.fragments.RecentVideosFragment;
import com.weldara.speedglue.fragments.SearchFragment;
import com.weldara.speedglue.fragments.VideoCategoryFragment;
import com.weldara.speedglue.fragments.VideoListFragment;
import com.weldara.speedglue.services.UpdateVideosService;
import com.weldara.speedglue.tasks.CategoriesDBLoader;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.AppRater;
import com.weldara.speedglue.utils.JSONParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the loader callback for the database category list and implements the selection
 * listener interfaces of VideoCategoryFragment and CategoriesFragment.
 */
public class VideoListActivityDrawerLayout extends FragmentActivity implements
    LoaderManager.LoaderCallbacks<List<Category>>, VideoCategoryFragment.OnVideoSelectedListener,
    CategoriesFragment.OnCategorySelectedListener {

  private static final String TAG = VideoListActivityDrawerLayout.class
      .getSimpleName();

  /**
   * Tags given to fragments placed in the container; the Search and History fragments are added
   * without a tag.
   */
  private static final String RECENT_VIDEO_FRAGMENT_TAG = "recent_fragment";
  private static final String POPULAR_VIDEO_TAG = "popular_video_fragment";
  private static final String RANDOM_VIDEOS_FRAGMENT_TAG = "random_fragment";
  private static final String CATEGORY_FRAGMENT_TAG = "category_fragment";
  private static final String SHOW_VIDEOS_FRAGMENT_TAG = "show_videos_fragment";

  /**
   * Drawer entry names the click listener compares against; any other name is treated as a
   * database category, and History also marks where loaded categories begin.
   */
  private static final String CATEGORY_POPULAR = "Popular";
  private static final String CATEGORY_RECENT = "Recent";
  private static final String CATEGORY_SEARCH = "Search";
  private static final String CATEGORY_HISTORY = "History";
  private static final String CATEGORY_RANDOM = "Surprise Me";

  /**
   * Re-read from the container before each decision rather than kept current between calls.
   */
  private Fragment _activeFragment;
  /**
   * Only receives the video list parsed by downloadVideoListener.
   */
  private VideoCategoryFragment _recentVideoFragment = new VideoCategoryFragment();
  private PopularVideosFragment _popularVideoFragment = new PopularVideosFragment();
  private CategoriesFragment _categoryFragment = new CategoriesFragment();
  private RecentVideosFragment _recentFragment = new RecentVideosFragment();
  private RandomVideosFragment _randomFragment = new RandomVideosFragment();
  /**
   * Replaced by a fresh instance on every showVideosForCategory call.
   */
  private VideoListFragment _showVideosFragment = new VideoListFragment();
  private SearchFragment _searchFragment = new SearchFragment();

  /**
   * Kept in drawer order: fixed entries, downloaded categories, History, then any categories
   * loaded from the database; the adapter reads this list directly, so changes need
   * notifyDataSetChanged.
   */
  private LinkedList<Category> _categories = new LinkedList<Category>();
  private FragmentManager _fragmentManager = getSupportFragmentManager();
  private CategoryAdapter _categoryAdapter;
  private ViewFlipper _flipper;
  private DrawerLayout _drawerLayout;
  private ListView _drawerList;
  private RelativeLayout _customMenuBack;
  private ImageView _customMenuOptions;
  private TextView _title;
  private Tracker _tracker;

  private AdView _adView;

  // _________________Overriden methods___________________//
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must run before setContentView, or the window feature request fails.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_drawer);

    // Only on first creation; after recreation the fragment manager restores the earlier fragment,
    // and adding again would stack a second one.
    if (savedInstanceState == null) {
      _fragmentManager.beginTransaction()
          .add(R.id.fragment_container, _recentFragment, RECENT_VIDEO_FRAGMENT_TAG)
          .commit();
    }

    _adView = (AdView) findViewById(R.id.adView);
    _adView.loadAd(new AdRequest.Builder().build());

    // Creating default category list
    _categories.add(new Category(CATEGORY_SEARCH));
    _categories.add(new Category(CATEGORY_RECENT));
    _categories.add(new Category(CATEGORY_POPULAR));
    _categories.add(new Category(CATEGORY_RANDOM));
    if (getIntent().hasExtra("categories_bundle")) {
      ArrayList<Category> tempCategory = getIntent().getExtras()
          .getParcelableArrayList("categories_bundle");
      for (Category category : tempCategory) {
        _categories.addLast(category);
      }
    } else {
      // Nothing was downloaded: the menu of the last sync is loaded from SQLite instead.
      Bundle args = new Bundle();
      args.putInt("category_id_bundle", 0);
      // Results come back through onLoadFinished after History has been appended below, so loaded
      // categories land after it.
      getSupportLoaderManager().initLoader(0, args, this).forceLoad();
    }
    // Must stay in the list: onLoadFinished trims back to this entry.
    _categories.add(new Category(CATEGORY_HISTORY));

    _flipper = (ViewFlipper) findViewById(R.id.view_flipper);
    // Starts on the title bar shown while the drawer is closed.
    _flipper.setDisplayedChild(_flipper
        .indexOfChild(findViewById(R.id.custom_title_bar)));
    _customMenuBack = (RelativeLayout) findViewById(R.id.back_button);
    _customMenuBack.setOnClickListener(menuListener);

    _categoryAdapter = new CategoryAdapter(getApplicationContext(),
        R.layout.category_list_item, _categories);
    _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // Only open and close matter: each swaps the title bar layout in the flipper.
    _drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

      @Override
      public void onDrawerStateChanged(int newState) {

      }

      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {

      }

      @Override
      public void onDrawerOpened(View drawerView) {
        showFlipperChild(R.id.custom_title_bar_right);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        showFlipperChild(R.id.custom_title_bar);
      }
    });

    _drawerList = (ListView) findViewById(R.id.list_slidermenu);
    // The list is passed as parent only to supply layout parameters; the header is attached by
    // addHeaderView below.
    View listViewHeader = getLayoutInflater().inflate(
        R.layout.menu_header_sidebar, _drawerList, false);

    _customMenuOptions = (ImageView) listViewHeader
        .findViewById(R.id.custom_menu_options);
    _customMenuOptions.setOnClickListener(menuListener);
    // Added as not selectable, so position 0 of the list is this header and every category sits
    // one position later than in _categories.
    _drawerList.addHeaderView(listViewHeader, null, false);
    _drawerList.setHeaderDividersEnabled(true);

    // Make the category list menu
    // (_drawerList) occupy only about
    // 80% of the screen width
    int resizeSlider = (int) (getResources().getDisplayMetrics().widthPixels * .80);
    DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) _drawerList
        .getLayoutParams();
    drawerParams.width = resizeSlider;
    _drawerList.setLayoutParams(drawerParams);
    _drawerList.setOnItemClickListener(clickListener);
    _drawerList.setAdapter(_categoryAdapter);

    _title = (TextView) findViewById(R.id.current_category);
    // The field is reassigned to whatever view findViewById returns for this id and given the same
    // listener.
    _customMenuOptions = (ImageView) findViewById(R.id.custom_menu_options);
    _customMenuOptions.setOnClickListener(menuListener);

    // Uses the click listener's numbering, which counts the header, so 2 is Recent, matching the
    // fragment added at start and the screen tagged below.
    _categoryAdapter.setSelectedIndex(2);

    AppRater.appLaunched(this);
    GoogleAnalytics.getInstance(this).getLogger()
        .setLogLevel(Logger.LogLevel.VERBOSE);
    // The tracker must be set before tagLocalyticsEvent runs, which it is on the next lines.
    _tracker = ((SpeedGlueApplication) getApplication())
        .getTracker(SpeedGlueApplication.TrackerName.APP_TRACKER);
    _tracker.enableAdvertisingIdCollection(true);

    tagLocalyticsEvent(CATEGORY_RECENT);
  }

  @Override
  public void onBackPressed() {

    // A CategoriesFragment may consume the back key to move up a level; only when it returns false
    // is the exit prompt shown, and every other fragment goes straight to the prompt.
    _activeFragment = _fragmentManager
        .findFragmentById(R.id.fragment_container);
    if (_activeFragment instanceof CategoriesFragment) {
      CategoriesFragment categories = (CategoriesFragment) _activeFragment;
      if (!categories.onBackPressed()) {
        showPromptDialog();
      }
    } else if (_activeFragment instanceof VideoListFragment) {
      showPromptDialog();
    } else {
      showPromptDialog();
    }
  }

  private void showPromptDialog() {
    // Yes finishes the activity; No only closes the dialog.
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

    alertBuilder.setPositiveButton("Yes",

        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });

    alertBuilder.setNegativeButton("No",

        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    alertBuilder.setMessage(R.string.close_app_prompt);

    AlertDialog promptDialog = alertBuilder.create();

    promptDialog.show();
  }

  @Override
  protected void onPause() {
    if (_adView != null) {
      _adView.pause();
    }
    super.onPause();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Makes getIntent return the newest intent, though the category bundle is read only in
    // onCreate.
    setIntent(intent);
  }

  @Override
  protected void onDestroy() {
    if (_adView != null) {
      _adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Expects the container to hold a fragment, which onCreate or restored state supplies; the
    // call asks it to refresh, and the drawer list is redrawn next.
    _fragmentManager.findFragmentById(R.id.fragment_container).onResume();
    _categoryAdapter.notifyDataSetChanged();
    if (_adView != null) {
      _adView.resume();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public Loader<List<Category>> onCreateLoader(int id, Bundle data) {
    // Reads the id put in the arguments by onCreate, which is 0.
    int categoryId = data.getInt("category_id_bundle");
    return new CategoriesDBLoader(getApplicationContext(), categoryId, true);
  }

  @Override
  public void onLoadFinished(Loader<List<Category>> loader,
      List<Category> categories) {
    // Each finished load replaces the entries of an earlier one, which follow History.
    while (!_categories.getLast().getName().equals(CATEGORY_HISTORY)) {
      _categories.removeLast();
    }
    for (Category category : categories) {
      _categories.addLast(category);
    }
    _categoryAdapter.notifyDataSetChanged();
  }

  @Override
  public void onLoaderReset(Loader<List<Category>> loader) {
  }

  @Override
  public void onVideoSelected(Video video) {
    // Hands the chosen video to PlayVideoActivity as an extra.
    Intent intent = new Intent(this, PlayVideoActivity.class);
    intent.putExtra("selected_video", video);
    startActivity(intent);
  }

  /**
   * Builds a new VideoListFragment carrying the category id and puts it in place of whatever the
   * container holds.
   */
  public void showVideosForCategory(int categoryId) {
    Bundle data = new Bundle();
    data.putInt("selected_category", categoryId);
    _showVideosFragment = new VideoListFragment();
    _showVideosFragment.setArguments(data);
    _fragmentManager.beginTransaction()
        .replace(R.id.fragment_container, _showVideosFragment, SHOW_VIDEOS_FRAGMENT_TAG)
        .commit();
  }

  /**
   * Takes a view id, not an index, and looks up that view's position among the flipper's children.
   */
  public void showFlipperChild(int childName) {
    int childIndex = _flipper.indexOfChild(findViewById(childName));
    _flipper.setDisplayedChild(childIndex);
  }

  // _______________DB Helper Methods____________________//
  public void updateVideosDB(List<Video> videoList) {
    Intent intent = new Intent(this, UpdateVideosService.class);
    // The list is copied into an ArrayList for the extra; the service does the database update.
    intent.putExtra("videos_bundle", new ArrayList<Video>(videoList));
    startService(intent);
  }

  // _______________Helper methods______________________//
  public boolean isOnline() {
    // getActiveNetworkInfo returns null when no network is active, which counts as offline.
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo nInfo = cm.getActiveNetworkInfo();
    return nInfo != null && nInfo.isConnected();
  }

  // _________________Listeners_______________//
  View.OnClickListener menuListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The options icon toggles the drawer; the back control acts only when the container shows a
      // category or video list fragment.
      switch (v.getId()) {
      case R.id.custom_menu_options:
        if (_drawerLayout.isDrawerOpen(_drawerList)) {
          _drawerLayout.closeDrawer(_drawerList);
        } else {
          _drawerLayout.openDrawer(_drawerList);
        }
        break;
      case R.id.back_button:
        _activeFragment = _fragmentManager
            .findFragmentById(R.id.fragment_container);
        if (_activeFragment instanceof CategoriesFragment) {
          _categoryFragment.loadPreviousCategory();
        } else if (_activeFragment instanceof VideoListFragment) {
          // From a video list, the last category fragment is put back before asking it to step up
          // a level.
          _fragmentManager.beginTransaction()
              .replace(R.id.fragment_container, _categoryFragment, CATEGORY_FRAGMENT_TAG)
              .commit();
          // Runs the commit now so the category fragment is attached before loadPreviousCategory
          // is called on it.
          _fragmentManager.executePendingTransactions();
          _categoryFragment.loadPreviousCategory();
        }
        break;
      default:
        break;
      }
    }
  };

  AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      // getItemAtPosition accounts for the header, so position maps to the right category.
      Category category = (Category) _drawerList
          .getItemAtPosition(position);
      // Heading entries do nothing: the drawer stays open and no fragment changes.
      if (!category.isHeading()) {
        String categoryName = category.getName();
        _title.setText(categoryName);
        setTitle(categoryName);
        _categoryAdapter.setSelectedIndex(position);
        tagLocalyticsEvent(categoryName);
        // Loading the Popular Videos Page
        _activeFragment = _fragmentManager
            .findFragmentById(R.id.fragment_container);
        if (categoryName.equals(CATEGORY_POPULAR)) {
          // The same fragment already shown is refreshed through onResume instead of being
          // replaced.
          if (_popularVideoFragment == _activeFragment) {
            _activeFragment.onResume();
          } else {
            _fragmentManager.beginTransaction()
                .replace(R.id.fragment_container,
                    _popularVideoFragment, POPULAR_VIDEO_TAG)
                .commit();
          }
          // Loading the Recent Videos Page
        } else if (categoryName.equals(CATEGORY_RECENT)) {
          if (_recentFragment == _activeFragment) {
            _activeFragment.onResume();
          } else {
            _fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, _recentFragment, RECENT_VIDEO_FRAGMENT_TAG)
                .commit();
          }
          // Loading the Random Videos Page
        } else if (categoryName.equals(CATEGORY_RANDOM)) {
          // Surprise Me is left untouched if already shown.
          if (_randomFragment != _activeFragment) {
            _fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, _randomFragment, RANDOM_VIDEOS_FRAGMENT_TAG)
                .commit();
          }
        } else if (categoryName.equals(CATEGORY_SEARCH)) {
          // A new SearchFragment goes in unless one is already shown, which keeps its results.
          if (!(_activeFragment instanceof SearchFragment)) {
            _fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, new SearchFragment())
                .commit();
          }
        } else if (categoryName.equals(CATEGORY_HISTORY)) {
          if (_searchFragment != _activeFragment) {
            _fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, new HistoryFragment())
                .commit();
          }
        } else {
          // A database category opens a new CategoriesFragment with its id and name; the field is
          // replaced so the back control later works with this instance.
          int categoryId = category.getId();
          Bundle bundle = new Bundle();
          bundle.putInt("selected_category", categoryId);
          bundle.putString("parent_category", categoryName);
          _categoryFragment = new CategoriesFragment();
          _categoryFragment.setArguments(bundle);
          _fragmentManager.beginTransaction()
              .replace(R.id.fragment_container, _categoryFragment, CATEGORY_FRAGMENT_TAG)
              .commit();
        }
        // Runs the commits at once so the container holds the new fragment before the drawer
        // closes.
        _fragmentManager.executePendingTransactions();
        _drawerLayout.closeDrawer(_drawerList);
        // Each selection loads a fresh ad, with the emulator registered as a test device.
        _adView.loadAd(new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build());
      }
    }
  };

  /**
   * Sends a screen view to the Analytics tracker using the given name as the screen name.
   */
  public void tagLocalyticsEvent(String tag) {
    _tracker.setScreenName(tag);
    _tracker.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  public void onCategorySelected(String parentCategory) {
    // Shows the parent category's name beside the back control.
    UbuntuTextView backTitle = (UbuntuTextView) findViewById(R.id.back_menu_text);
    backTitle.setText(parentCategory);
  }

  DataDownloader.DownloadCallback downloadVideoListener = new DataDownloader.DownloadCallback() {

    @Override
    public void onDownloadCompleted(String response) {
      // Parses the response and passes the resulting videos to _recentVideoFragment.
      List<Video> videoList = new ArrayList<Video>(
          JSONParser.parseVideos(response, -25));
      _recentVideoFragment.updateVideoList(videoList, "");
    }
  };
}
