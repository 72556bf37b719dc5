/*
 * Reports clicks on list items as adapter positions. The constructor registers an attach listener
 * that gives each child attached to the window one shared click listener. That listener looks up
 * the clicked child's adapter position and passes it to the callback set later with
 * setOnItemClickCallback. Clicks that come before a callback is set, or on a child with no adapter
 * position, are dropped.
 */
package com.selririx.android.uicommons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item clicks for a RecyclerView: every child attached to the list gets a click listener that
 * reports the child's adapter position.
 */
public class RecyclerClickHelper {

    public interface ItemClickCallback {
        void onItemClicked(RecyclerView recyclerView, int position);
    }

    private final RecyclerView recyclerView;
    private ItemClickCallback callback;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                int position = recyclerView.getChildAdapterPosition(view);
                // Skips a child whose adapter position is unknown, such as one whose item was just
                // removed.
                if (position != RecyclerView.NO_POSITION) {
                    callback.onItemClicked(recyclerView, position);
                }
            }
        }
    };

    private RecyclerClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the item view already had, and runs again each time
                // a recycled view re-attaches.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static RecyclerClickHelper addTo(RecyclerView recyclerView) {
        return new RecyclerClickHelper(recyclerView);
    }

    /**
     * Returns this so the call can chain after addTo; passing null stops reporting.
     */
    public RecyclerClickHelper setOnItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
        return this;
    }
}
