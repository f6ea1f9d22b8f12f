/*
 * Factory contract whose single method returns a ViewPagerHolder implementation.
 */
package com.belrovio.ui.adapter.viewpager;

public interface ViewPagerHolderCreator<VH extends ViewPagerHolder> {

    VH createViewHolder();
}
