package com.selririx.android.uicommons;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list that asks for more rows when scrolled to its end; the paging of PullAndLoadListView
 * under the listener names its callers use.
 */
public class LoadMoreListView extends PullAndLoadListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
        setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    public void onLoadMoreComplete() {
        resetLoading();
    }
}
