/*
 * Turns a downward drag that starts while the first row is visible into a refresh request. The
 * list registers itself as its own scroll listener to track the first visible row and the scroll
 * state, passing each event on to any listener given to setOnScrollListener. onTouchEvent moves
 * refreshState through the states, and once REFRESHING it stays there until onRefreshComplete, so
 * further pulls are ignored.
 */
package com.selririx.android.uicommons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down from its top and released. States: 1 idle, 2 pulling,
 * 3 release to refresh, 4 refreshing (until onRefreshComplete).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 1;
    private static final int PULLING = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    protected LayoutInflater inflater;
    protected int refreshState = IDLE;
    protected int scrollState = SCROLL_STATE_IDLE;

    private OnRefreshListener onRefreshListener;
    private OnScrollListener onScrollListener;
    private float downY = -1;
    private int firstVisibleItem = 0;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // The super call is needed because the overridden setOnScrollListener only stores the
        // listener and would never register this list.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** The list keeps itself as its scroll listener and passes every event on to this one. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void onRefreshComplete() {
        // Nothing else leaves REFRESHING, so if this is never called, no later pull can refresh.
        refreshState = IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag can only refresh if it starts while the first row is visible; -1 marks a
                // drag that cannot.
                downY = firstVisibleItem == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // With an 800-pixel-high list, a drag more than 80 pixels below downY arms the
                // refresh, and moving back within 80 pixels disarms it again.
                if (downY >= 0 && refreshState != REFRESHING) {
                    // A pull of a tenth of the list height arms the refresh.
                    refreshState = event.getY() - downY > getHeight() / 10f ? RELEASE_TO_REFRESH : PULLING;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift with the refresh armed starts a refresh; a cancel or an unarmed lift
                // resets to IDLE unless a refresh is already running.
                if (refreshState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
                    refreshState = REFRESHING;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (refreshState != REFRESHING) {
                    refreshState = IDLE;
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always reaches ListView, so the list still scrolls normally during a pull.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // ACTION_DOWN reads this and only starts a pull when it is 0.
        this.firstVisibleItem = firstVisibleItem;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
