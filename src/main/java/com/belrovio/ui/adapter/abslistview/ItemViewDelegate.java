/*
 * Contract for one list item type: its layout, a match test, and binding.
 */
package com.belrovio.ui.adapter.abslistview;

public interface ItemViewDelegate<T>
{
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
