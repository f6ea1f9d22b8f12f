/*
 * PagerAdapter that builds a fresh holder and view for each page as the pager instantiates it,
 * binds that page's item, and removes the view when the page is destroyed.
 */
package com.belrovio.ui.adapter.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per list item; each page gets a new holder from the creator.
 */
public class CommonViewPagerAdapter<T> extends PagerAdapter {

    private final List<T> mData;
    private final ViewPagerHolderCreator mCreator;

    public CommonViewPagerAdapter(List<T> data, ViewPagerHolderCreator creator) {
        mData = data;
        mCreator = creator;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never reached with a null list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No holder is reused; every instantiation creates, binds and attaches a new one, so
        // leaving and returning to a page rebuilds it.
        ViewPagerHolder<T> holder = mCreator.createViewHolder();
        View view = holder.createView(container.getContext(), position);
        holder.onBind(container.getContext(), position, mData.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
