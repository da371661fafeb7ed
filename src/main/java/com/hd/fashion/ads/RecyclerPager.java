/*
 * Wraps a RecyclerView to read how many items its layout manager holds and which position is shown
 * first.
 */
package com.hd.fashion.ads;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Item count and first visible position of a RecyclerView with a LinearLayoutManager.
 */
public class RecyclerPager {

    private RecyclerView recyclerView;

    private RecyclerPager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerPager from(RecyclerView recyclerView) {
        return new RecyclerPager(recyclerView);
    }

    public int getItemCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Gives 0 before a layout manager is attached, instead of failing.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        // The cast requires a LinearLayoutManager or a subclass. The result is NO_POSITION (-1)
        // when no item is visible.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
