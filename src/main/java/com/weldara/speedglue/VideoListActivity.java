/*
 * Hosts the main screen: a slide-out sidebar of categories beside one fragment container whose
 * content follows the chosen category. onCreate builds the category list from fixed rows plus any
 * passed in by the launching intent. While resumed, a broadcast receiver can start a database
 * loader whose results are appended after History. Tapping a row starts the menu slide, logs a
 * screen view, swaps in the matching fragment and reloads the banner ad. The menu moves the whole
 * main layout with a translate animation, and onAnimationEnd then applies the new position through
 * AnimParams.
 */
package com.weldara.speedglue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldara.speedglue.adapters.CategoryAdapter;
import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.fragments.CategoriesFragment;
import com.weldara.speedglue.fragments.PopularVideosFragment;
import com.weldara.speedglue.fragments.RandomVideosFragment;
import com.weldara.speedglue.fragments.RecentVideosFragment;
import com.weldara.speedglue.fragments.SearchFragment;
import com.weldara.speedglue.fragments.SettingsFragment;
import com.weldara.speedglue.fragments.VideoCategoryFragment;
import com.weldara.speedglue.fragments.VideoListFragment;
import com.weldara.speedglue.tasks.CategoriesDBLoader;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.CategoryComparator;
import com.weldara.speedglue.utils.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own loader callback for category loads, its own listener for menu animations, and
 * the listener that fragments call with a picked video.
 */
public class VideoListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<Category>>,
        Animation.AnimationListener, VideoCategoryFragment.OnVideoSelectedListener {

    static private final String TAG = VideoListActivity.class.getSimpleName();
    /**
     * Always the last fixed row added in onCreate; onLoadFinished trims back to this row, so every
     * category loaded from the database sits after it.
     */
    private static final String CATEGORY_HISTORY = "History";
    private static final String CATEGORY_SETTINGS = "Settings";


    /**
     * The click listener compares row names with these exact strings, so any category, including
     * one from the intent or a load, whose name equals one of them opens that special screen
     * instead of a category fragment.
     */
    private static final String CATEGORY_POPULAR = "Popular";
    private static final String CATEGORY_RANDOM = "Surprise Me";
    private static final String CATEGORY_RECENT = "Recent";
    private static final String CATEGORY_SEARCH = "Search";


    private static final String POPULAR_VIDEO_TAG = "popular_video_fragment";
    private static final String RECENT_VIDEO_FRAGMENT_TAG = "recent_fragment";
    private static final String RANDOM_VIDEOS_FRAGMENT_TAG = "random_fragment";
    private static final String SHOW_VIDEOS_FRAGMENT_TAG = "show_videos_fragment";
    private static final String CATEGORY_FRAGMENT_TAG = "category_fragment";
    private static final String SETTINGS_FRAGMENT_TAG = "settings_fragment";

    //The Main Menu Sidebar
    private LinearLayout _sidebar;

    //The entire view
    private RelativeLayout _mainLayout;

    //Is the menu currently displayed?
    boolean menuOut = false;

    //Animation params
    private AnimParams animParams = new AnimParams();

    //Preloading categories
    private ListView _sidebarListView;
    private CategoryAdapter _categoryAdapter;
    /**
     * Sidebar rows in order: Search, Recent, Popular, Surprise Me, any intent categories, History,
     * then loaded categories; a row's position in the list view is its index here. A LinkedList
     * gives the getLast and removeLast that onLoadFinished uses.
     */
    private LinkedList<Category> _categories = new LinkedList<Category>();

    //Fragments
    private FragmentManager _fragmentManager = getSupportFragmentManager();
    /**
     * One instance per screen is kept for the activity's life, so going back to a screen reuses
     * the same object; Search and refreshed category screens are the exceptions, as the click
     * listener builds new instances for them.
     */
    private SettingsFragment _settingsFragment = new SettingsFragment();
    private RecentVideosFragment _recentFragment = new RecentVideosFragment();
    private RandomVideosFragment _randomFragment = new RandomVideosFragment();
    /**
     * Target of downloadVideoListener; it is a separate object from _recentFragment, which is the
     * one placed in the container.
     */
    private VideoCategoryFragment _recentVideoFragment = new VideoCategoryFragment();
    private PopularVideosFragment _popularVideoFragment = new PopularVideosFragment();
    private CategoriesFragment _categoryFragment = new CategoriesFragment();
    private VideoListFragment _showVideosFragment = new VideoListFragment();
    private SearchFragment _searchFragment = new SearchFragment();

    //Categories shortcuts
    private TextView _title;

    //Sort Popular By
    private TextView _pageToday;
    private TextView _pageLastWeek;
    private TextView _pageAll;

    //App Options
    private ImageView _customMenuOptions;

    //Receivers
    private BroadcastReceiver _updatesReceiver;

    //AdMob
    private AdView _adView;

    /**
     * When an item from the menu is selected
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Starts the slide that toggles the menu; the fragment swap below runs at once,
            // without waiting for the animation to end.
            animateMenu();

            // position indexes _categories directly because the list view shows the adapter built
            // on that list.
            String categoryName = _categories.get(position).getName();
            _title.setText(categoryName);
            // The adapter takes one more than the row: it is written for the drawer, whose list has a header row.
            _categoryAdapter.setSelectedIndex(position + 1);

            Tracker tracker = SpeedGlueApplication.getInstance().getTracker(SpeedGlueApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(categoryName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // The fragment now in the container decides below whether to refresh it in place or
            // replace it.
            Fragment currentFragment = _fragmentManager.findFragmentById(R.id.fragment_container);
            //Check which fragment to display
            if (categoryName.equals(CATEGORY_POPULAR)) {
                // Already on screen: calling onResume directly asks the fragment to refresh
                // instead of rebuilding it.
                if (_popularVideoFragment == currentFragment) {
                    currentFragment.onResume();
                } else {

                    _fragmentManager.beginTransaction().replace(R.id.fragment_container, _popularVideoFragment,POPULAR_VIDEO_TAG)
                            .commit();
                }

            } else if (categoryName.equals(CATEGORY_RECENT)) {
                if (_recentFragment == currentFragment) {
                    currentFragment.onResume();
                } else {

                    _fragmentManager.beginTransaction().replace(R.id.fragment_container, _recentFragment,RECENT_VIDEO_FRAGMENT_TAG)
                            .commit();
                }

            } else if (categoryName.equals(CATEGORY_RANDOM)) {
                // Surprise Me is left as it is when already showing, unlike Popular and Recent,
                // which refresh.
                if (_randomFragment != currentFragment) {
                    _fragmentManager.beginTransaction().replace(R.id.fragment_container, _randomFragment,RANDOM_VIDEOS_FRAGMENT_TAG)
                            .commit();
                }

            } else if (categoryName.equals(CATEGORY_SEARCH)) {
                // Checked by type because each visit builds a new SearchFragment, so the
                // _searchFragment field never matches the container's fragment.
                if (!(currentFragment instanceof SearchFragment)) {
                    _fragmentManager.beginTransaction().replace(R.id.fragment_container, new SearchFragment()).commit();
                }

            } else {
                //Check that is the right fragment
                if (_categoryFragment != currentFragment) {
                    // Example: tapping an intent category with id 12 named Glue passes 12 under
                    // selected_category and Glue under parent_category.
                    int categoryId = _categories.get(position).getId();
                    Bundle args = new Bundle();
                    args.putInt("selected_category", categoryId);
                    args.putString("parent_category", categoryName);
                    _categoryFragment.setArguments(args);

                    _fragmentManager.beginTransaction().replace(R.id.fragment_container, _categoryFragment,CATEGORY_FRAGMENT_TAG)
                            .commit();
                } else {
                    //Reset the fragment - update contents
                    int categoryId = _categories.get(position).getId();
                    Bundle args = new Bundle();
                    args.putInt("selected_category", categoryId);
                    args.putString("parent_category", categoryName);
                    // A fresh instance is needed because the support library rejects setArguments
                    // on a fragment that is already active, and the current one is in the
                    // container.
                    _categoryFragment = new CategoriesFragment();
                    _categoryFragment.setArguments(args);

                    _fragmentManager.beginTransaction().replace(R.id.fragment_container, _categoryFragment,CATEGORY_FRAGMENT_TAG)
                            .commit();
                }
            }

            // Runs the commit now instead of later on the main thread, so the new fragment is
            // attached before the ad request starts.
            _fragmentManager.executePendingTransactions();
            // Every row tap requests a new banner ad, with the emulator registered as a test
            // device.
            _adView.loadAd(new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build());

        }
    };

    /**
     * Passes downloaded videos to the recent video fragment
     */
    DataDownloader.DownloadCallback downloadVideoListener = new DataDownloader.DownloadCallback() {

        @Override
        public void onDownloadCompleted(String response) {
            // The parsed videos are copied into an ArrayList before being handed to the fragment,
            // with an empty string as the second argument.
            List<Video> videoList = new ArrayList<Video>(JSONParser.parseVideos(response, -25));
            _recentVideoFragment.updateVideoList(videoList, "");
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Turn off Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Determine if any retained fragments
        if (savedInstanceState == null) {
            //No saved state - place the Recent Video fragment in the container
            _fragmentManager.beginTransaction().add(R.id.fragment_container, _recentFragment,RECENT_VIDEO_FRAGMENT_TAG)
                    .commit();
        }

        //Ad Testing!
        _adView = (AdView) findViewById(R.id.adView);
        _adView.loadAd(new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build());

        //Define Sidebar menu
        _sidebar = (LinearLayout) findViewById(R.id.sidebar_menu);

        //Define content to be moved
        _mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        //Define listview that contains all categories in sidebar
        _sidebarListView = (ListView) findViewById(R.id.sidebar_menu_listview);

        //Add static categories
        _categories.add(new Category(CATEGORY_SEARCH));
        _categories.add(new Category(CATEGORY_RECENT));
        _categories.add(new Category(CATEGORY_POPULAR));
        _categories.add(new Category(CATEGORY_RANDOM));

        //Get the intent (if any)
        if (getIntent().hasExtra("categories_bundle")) {

            // Categories from the launching activity go between the fixed rows and History.
            // Example: three of them make a list of eight with History at index 7.
            ArrayList<Category> tempCategory = getIntent().getExtras()
                    .getParcelableArrayList("categories_bundle");

            Log.d(TAG, "GetIntent categories size: " + tempCategory.size());

            for (Category category : tempCategory) {
                _categories.addLast(category);
            }
        }

        //Static history at end
        _categories.add(new Category(CATEGORY_HISTORY));

        _categoryAdapter = new CategoryAdapter(getApplicationContext(), R.layout.category_list_item, _categories);


        //Define current category header shortcut
        _title = (TextView) findViewById(R.id.current_category);

        //Set up listview
        _sidebarListView.setAdapter(_categoryAdapter);
        _sidebarListView.setOnItemClickListener(clickListener);

        //Popular sort by textviews
        _pageToday = (TextView) findViewById(R.id.pageToday);
        _pageLastWeek = (TextView) findViewById(R.id.pageLastWeek);
        _pageAll = (TextView) findViewById(R.id.pageAll);

        //Define custom menu options
        _customMenuOptions = (ImageView) findViewById(R.id.custom_menu_options);
        // The menu button toggles the sidebar with the same slide used when a row is tapped.
        _customMenuOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                animateMenu();
            }
        });
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        if (_adView != null) {
            _adView.pause();
        }
        super.onPause();
        // Pairs with the registerReceiver at the end of onResume, so the receiver listens only
        // while the activity is in the foreground.
        unregisterReceiver(_updatesReceiver);

    }

    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (_adView != null) {
            _adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the fragment in the container to refresh; this expects a fragment there, which
        // onCreate adds on first launch and the fragment manager restores otherwise.
        _fragmentManager.findFragmentById(R.id.fragment_container).onResume();
        _categoryAdapter.notifyDataSetChanged();

        if (_adView != null) {
            _adView.resume();
        }

        // Only intents whose action equals this string reach the receiver below, so it must match
        // what the sender broadcasts.
        final IntentFilter filter = new IntentFilter("stanga.net.android.tabletennistv.DatabaseUpdatesReceiver");

        // A new receiver is built on every resume; onPause unregisters the one stored in
        // _updatesReceiver.
        _updatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d(TAG, "Broadcast Received!");

                Bundle receiverResult = intent.getExtras();
                if (receiverResult.containsKey("receiver result")) {
                    String updateResult = receiverResult.getString("receiver result");

                    // Only the categories_updated result triggers a reload; any other value does
                    // nothing past the first log line.
                    if (updateResult.equals("categories_updated")) {

                        Log.d(TAG, "Broadcast Received! 2");

                        Bundle args = new Bundle();
                        args.putInt("category_id_bundle", 0);

                        LoaderManager loaderManager = getSupportLoaderManager();
                        // initLoader reuses loader 0 if it exists, keeping its first arguments,
                        // and forceLoad then starts a fresh query either way; the 0 in args is the
                        // id onCreateLoader hands to CategoriesDBLoader.
                        loaderManager.initLoader(0, args, VideoListActivity.this).forceLoad();

                    }
                }


            }

        };

        registerReceiver(_updatesReceiver, filter);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with activityStart in onStart for EasyTracker's activity tracking.
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);

        Tracker tracker = SpeedGlueApplication.getInstance().getTracker(SpeedGlueApplication.TrackerName.APP_TRACKER);
        // Each start reports a Recent screen view, the screen onCreate shows first, whichever
        // screen was showing before the stop.
        tracker.setScreenName(CATEGORY_RECENT);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        //Get the category id to search for
        int categoryId = args.getInt("category_id_bundle");
        return new CategoriesDBLoader(getApplicationContext(), categoryId);
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {

        Log.d(TAG, "Updated categories size: " + data.size());

        // Loaded categories are sorted and go after History, replacing those of an earlier load.
        Collections.sort(data, new CategoryComparator());
        // Drops rows from the previous load, stopping at History, which onCreate always adds and
        // nothing removes. Example: with X and Y after History, a new load of three removes Y and
        // X, then appends the three sorted rows.
        while (!_categories.getLast().getName().equals(CATEGORY_HISTORY)) {
            _categories.removeLast();
        }
        //Add all categories to our lists
        for (Category category : data) {
            _categories.addLast(category);
        }

        //Notify the adapter to refresh the UI
        _categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {

    }

    private void animateMenu() {
        TranslateAnimation anim = null;
        // Example: a 1000 by 1600 layout gives left 800; opening slides it 800 pixels right and
        // stores bounds 800, 0, 1800, 1600, while closing slides it 800 left and stores 0, 0,
        // 1000, 1600.
        int w = _mainLayout.getMeasuredWidth();
        int h = _mainLayout.getMeasuredHeight();
        int left = (int) (_mainLayout.getMeasuredWidth() * 0.8);

        // menuOut still holds the state before this slide; it flips only in onAnimationEnd.
        if (!menuOut) {
            anim = new TranslateAnimation(0, left, 0, 0);
            // The sidebar is shown before opening so it is visible as the layout slides off it;
            // when closing it stays visible until the animation ends.
            _sidebar.setVisibility(View.VISIBLE);
            animParams.init(left, 0, left + w, h);
        } else {
            anim = new TranslateAnimation(0, -left, 0, 0);
            animParams.init(0, 0, w, h);
        }
        anim.setDuration(500);
        // The activity itself is the listener, so its onAnimationEnd applies the move.
        anim.setAnimationListener(this);
        // Keeps the layout drawn at its end position until layoutApp moves the real bounds and
        // clears the animation.
        anim.setFillAfter(true);
        _mainLayout.startAnimation(anim);

    }

    private void layoutApp(boolean menuOut) {

        // Moves the view's actual bounds to where the animation drew it, so touches land where
        // content appears; clearing the animation afterwards removes the fill-after offset so the
        // view is not shifted twice.
        _mainLayout.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
        _mainLayout.clearAnimation();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // menuOut now reflects the finished slide, so the next animateMenu runs the opposite way.
        menuOut = !menuOut;
        if (!menuOut) {
            _sidebar.setVisibility(View.INVISIBLE);
        }
        layoutApp(menuOut);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }


    /**
     * Bounds computed by animateMenu before each slide and applied by layoutApp once it ends.
     */
    static class AnimParams {
        int left;
        int top;
        int right;
        int bottom;


        void init(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

    }

    /**
     * Called by a fragment when a video is picked; the video goes to PlayVideoActivity under the
     * selected_video extra.
     */
    @Override
    public void onVideoSelected(Video video) {

        //Pass the Video to PlayVideoActivity Class
        Intent videoPlayerIntent = new Intent(this, PlayVideoActivity.class);
        //Pass the selected Video
        videoPlayerIntent.putExtra("selected_video", video);
        //Start the activity
        startActivity(videoPlayerIntent);
    }

    /**
     * Marks the sort option by giving it focus: 0 is today, 1 last week, 2 all; any other index
     * changes nothing.
     */
    public void changeTitleBarHighlight(int pageIndex) {

        if (pageIndex == 0) {
            _pageToday.requestFocus();
        } else if (pageIndex == 1) {
            _pageLastWeek.requestFocus();
        } else if (pageIndex == 2) {
            _pageAll.requestFocus();
        }
    }


    /**
     * Reuses the one VideoListFragment and shows it with the given id under selected_category.
     */
    public void showVideosForCategory(int categoryId) {
        Log.d(TAG, "CategoryID to Play: " + categoryId);
        Bundle args = new Bundle();
        args.putInt("selected_category", categoryId);
        _showVideosFragment.setArguments(args);
        _fragmentManager.beginTransaction().replace(R.id.fragment_container, _showVideosFragment,SHOW_VIDEOS_FRAGMENT_TAG)
                .commit();
    }
}
