// Stand-in for the pull-to-refresh ListView (eu.erikw), which no registry serves: a ListView that calls
// its OnRefreshListener once when the list, scrolled to its top, is pulled down, until onRefreshComplete.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Draws no pull-down header or refresh indicator, unlike the library's list, which shows one above
 * the rows.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener _listener;
    private boolean _refreshing;
    private float _downY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        _listener = listener;
    }

    public void onRefreshComplete() {
        _refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            _downY = isAtTop() ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            float pull = event.getY() - _downY;
            if (_downY >= 0 && !_refreshing && _listener != null
                    && pull > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                _refreshing = true;
                _listener.onRefresh();
            }
            _downY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            _downY = -1;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
    }
}
