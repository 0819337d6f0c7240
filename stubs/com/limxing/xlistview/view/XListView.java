// A small stand-in for the XListView pull-to-refresh list (com.limxing.xlistview), written from the
// app's calls; not the vendor's code. A plain ListView: pulling down at the top asks the listener to
// refresh, pulling up at the end (or scrolling to the last row) asks it to load more.
package com.limxing.xlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    private IXListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downY;

    public XListView(Context context) {
        super(context);
        init();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Unlike XListView, no header or footer view is added, so item positions in click callbacks
     * are not shifted by one.
     */
    private void init() {
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            loadingMore = false;
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a refresh as if the user had pulled down; ignored while one is running.
     */
    public void startRefresh() {
        if (!pullRefreshEnable || refreshing || listener == null) {
            return;
        }
        refreshing = true;
        listener.onRefresh();
    }

    public void stopRefresh(boolean success) {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || refreshing || listener == null) {
            return;
        }
        loadingMore = true;
        listener.onLoadMore();
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        return getLastVisiblePosition() >= count - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
                if (dy > slop && isAtTop()) {
                    startRefresh();
                } else if (dy < -slop && isAtBottom()) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaching the last row loads more, not a layout pass.
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    /**
     * Told when the user asks for a refresh or for the next page.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
