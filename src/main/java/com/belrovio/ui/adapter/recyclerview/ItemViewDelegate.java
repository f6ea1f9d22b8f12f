/*
 * Contract for one row kind: its layout id, a test for whether an item matches it, and binding.
 */
package com.belrovio.ui.adapter.recyclerview;

public interface ItemViewDelegate<T>
{

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
