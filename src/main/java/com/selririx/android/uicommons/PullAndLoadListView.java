/*
 * A pull-to-refresh list that adds a progress footer and asks a LoadMoreListener for more rows
 * once the user scrolls to the last item. onScroll sets the loading flag and shows the spinner
 * before calling onLoadMore. No further request is made until the caller calls resetLoading, which
 * clears the flag and hides the spinner.
 */
package com.selririx.android.uicommons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sliq.android.sliq.R;

public class PullAndLoadListView extends PullToRefreshListView {

	private RelativeLayout footerView;
	private ProgressBar progressBar;
	private boolean loading = false;
	private LoadMoreListener loadMoreListener;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}	

	public PullAndLoadListView(Context context) {
		super(context);
		initFooter();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
	}

	
	private void initFooter() {
	        // attachToRoot is false, so the footer joins the list only through addFooterView;
	        // inflater is inherited from the parent class.
	        footerView = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
	        progressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);	        
	        addFooterView(footerView);
	    }

	    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
	        this.loadMoreListener = loadMoreListener;
	    }
	    
	    @Override
	    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    	super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
	    	
	        if(loadMoreListener != null) {
	            // When every row already fits on screen, the spinner is hidden and no load starts.
	            if (visibleItemCount == totalItemCount) {
	                progressBar.setVisibility(View.GONE);
	            } else {
	                // True once the last row is in view; for example, 10 plus 8 visible rows
	                // against 18 in total.
	                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;   
	                // Skipped while a load is pending, when the inherited refreshState is 4, or
	                // when the inherited scrollState is 0.
	                if(!loading && loadMore && refreshState != 4 && scrollState != 0) {
	                    progressBar.setVisibility(View.VISIBLE);
	                    loading = true;
	                    Log.d("PullToRefreshListView","onLoadMore");
	                    if(loadMoreListener != null) {
	                        loadMoreListener.onLoadMore();
	                    }
	                }
	            }
	        }
	    }
	    
	    public interface LoadMoreListener {
	        public void onLoadMore();
	    }

		public void resetLoading() {
			loading = false;
			progressBar.setVisibility(View.GONE);
		}
}
