package com.weldara.speedglue.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.VideoListActivityDrawerLayout;
import com.weldara.speedglue.adapters.SubCategoryAdapter;
import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.tasks.CategoriesDBLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Shows the subcategories of one category, loaded from the database. Entering a subcategory pushes
 * the current id onto backStack and loads its children. A category with no children is handed to
 * the activity to show its videos.
 */
public class CategoriesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Category>>  {

    private static final String TAG = CategoriesFragment.class.getSimpleName();

    private OnCategorySelectedListener _categoryCallback;

    /**
     * Ids of the categories to return to, one per level entered. Empty means top level.
     */
    protected Stack<Integer> backStack = new Stack<Integer>();

    private Context _context;

    private View _view;

    private int _categoryIdtoQuery;

    private List<Category> _categories = new ArrayList<Category>();

    /**
     * Holds the root name from the arguments, then one name per subcategory entered. The title
     * sent to the activity is its second-to-last entry.
     */
    private LinkedList<String> _titleStack = new LinkedList<String>();

    /* Adapter for the listView */
    private SubCategoryAdapter _categoryAdapter;

    private ListView _listView;

    private String _parentCategory;

    protected int _parentCategoryID;

    public interface OnCategorySelectedListener {
        public void onCategorySelected(String category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_category, container, false);

        _context = getActivity();

        _categoryAdapter = new SubCategoryAdapter(_context, R.layout.subcategory_list_item, _categories);

        _listView = (ListView) _view.findViewById(R.id.category_listview);

        _listView.setAdapter(_categoryAdapter);

        _listView.setOnItemClickListener(onItemClick);

        return _view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // We will use this callback to tell
            // the parent activity which category was pressed
            // and if we are in a subcategory it will also tell
            // the parent category
            _categoryCallback = (OnCategorySelectedListener) activity;

        } catch (Exception e) {
            Log.e(TAG, "Activity " + activity.getClass().getSimpleName() + " must implement "
                    + OnCategorySelectedListener.class.getSimpleName());
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();

        // Without arguments nothing is queried and the list stays empty.
        if (args != null && !args.isEmpty()) {

            _categoryIdtoQuery = args.getInt("selected_category");

            _parentCategory = args.getString("parent_category");

            // onStart runs on every return to the foreground, so the root name is added only once.
            if (_titleStack.isEmpty()) {
                _titleStack.add(_parentCategory);
            }

            if (_categories.isEmpty()) {
                // Only load items if the list is empty
                getLoaderManager().initLoader(0, new Bundle(), this).forceLoad();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        // The loader captures the id current at creation. Callers set _categoryIdtoQuery before
        // restartLoader so the new loader queries it.
        return new CategoriesDBLoader(_context, _categoryIdtoQuery);
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        // An empty result sends message 5, the only code the handler acts on.
        if (data.isEmpty()) {
            /*
             * No subcategories for this category, so let the activity
             * show the videos of the category instead
             */
            _handler.sendEmptyMessage(5);
        } else {
            // Refilled in place because the adapter was built on this same list instance;
            // assigning a new list would detach it.
            _categories.clear();

            for (Category category : data) {
                _categories.add(category);
            }

            getActivity().runOnUiThread (new Runnable() {
                public void run() {

                    _listView.invalidateViews();
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
    }

    /**
     * restartLoader drops the old loader so onCreateLoader runs again with the updated id.
     */
    private void loadSubCategories() {
        getLoaderManager().restartLoader(0, new Bundle(), this).forceLoad();
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

            // Order matters: the current id is kept as parent before being overwritten, then
            // pushed so going back returns to it.
            Category subCategory = _categories.get(pos);

            _parentCategoryID = _categoryIdtoQuery;

            _categoryIdtoQuery = subCategory.getId();

            backStack.push(_parentCategoryID);

            _titleStack.add(subCategory.getName());

            if (backStack.isEmpty()) {
                // Top level: show the plain title bar
                ((VideoListActivityDrawerLayout)_context).showFlipperChild(R.id.custom_title_bar);
            } else {
                // Inside a subcategory: show the title bar with the back button
                // and tell the parent activity the title to display
                ((VideoListActivityDrawerLayout)_context).showFlipperChild(R.id.custom_title_bar_back);

                if (_categoryCallback != null) {
                    // Example: after entering A then B the stack is [Root, A, B] and "A" is sent;
                    // after entering only A, [Root, A] sends "Root".
                    _categoryCallback.onCategorySelected(_titleStack.size() > 1 ? _titleStack.get(_titleStack.size() - 2) : _parentCategory);
                }
            }
            ((VideoListActivityDrawerLayout)_context).tagLocalyticsEvent(_parentCategory + " - " + subCategory.getName());

            loadSubCategories();
        }
    };

    private final Handler _handler = new Handler() {

        /*
         *  Handles messages sent when a loaded category has no subcategories
         */
        public void handleMessage(Message msg) {

            // Uses the id whose load just came back empty.
            if (msg.what == 5) {
                Log.d(TAG, "Message received: " + msg.what);
                // Category with no subcategories
                ((VideoListActivityDrawerLayout)_context).showVideosForCategory(_categoryIdtoQuery);
            }
        }
    };

    /**
     * Returns false at top level so the caller can handle back itself. Otherwise goes up one level
     * as the back button does, titles and title bar included.
     */
    public boolean onBackPressed() {

        boolean handledBackPress = false;

        if (!backStack.empty()) {

            loadPreviousCategory();

            handledBackPress = true;
        }
        return handledBackPress;
    }

    /**
     * Pops both stacks together, one level each. Example: [Root, A, B] becomes [Root, A] and
     * "Root" is sent as the title.
     */
    public void loadPreviousCategory() {

        if (backStack.empty()) {
            // Top level: show the plain title bar
            ((VideoListActivityDrawerLayout)_context).showFlipperChild(R.id.custom_title_bar);
        } else {

            _categoryIdtoQuery = backStack.pop();

            _titleStack.removeLast();

            _categoryCallback.onCategorySelected(_titleStack.size() > 1 ? _titleStack.get(_titleStack.size() - 2) : _parentCategory);

            // The pop may have reached the top level.
            if (backStack.isEmpty()) {
                // Back at the top level: show the plain title bar
                ((VideoListActivityDrawerLayout)_context).showFlipperChild(R.id.custom_title_bar);
            }

            loadSubCategories();
        }
    }

}
