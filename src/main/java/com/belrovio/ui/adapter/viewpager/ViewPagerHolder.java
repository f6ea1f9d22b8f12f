/*
 * Contract for one page: it creates the page's View for a position and then binds data to it.
 */
package com.belrovio.ui.adapter.viewpager;

import android.content.Context;
import android.view.View;

public interface ViewPagerHolder<T> {

    View createView(Context context, int position);

    void onBind(Context context, int position, T data);
}
