/*
 * RecyclerView that calls onLoad when a downward scroll (dy > 0) leaves it unable to scroll
 * further toward the end, while hasMoreData is true and no load is running. The loading flag is
 * set before the listener runs and is cleared only by finishLoading. A caller must therefore call
 * finishLoading after each page, or no further onLoad fires. setHasMoreData(false) stops loads
 * until it is set back to true.
 */
package com.belrovio.ui.widget.refreshload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page (onLoad) when scrolled to its end while there is more
 * data; no further onLoad until finishLoading().
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {

    private OnLoadListener onLoadListener;
    private boolean hasMoreData = true;
    private boolean loading;

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // loading is set before onLoad is called, so scroll events that arrive during or after the
        // callback cannot request the same page twice.
        if (dy > 0 && canPullUp() && hasMoreData && !loading && onLoadListener != null) {
            loading = true;
            onLoadListener.onLoad(this);
        }
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void finishLoading() {
        loading = false;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public interface OnLoadListener {
        void onLoad(PullableRecyclerView pullableView);
    }
}
