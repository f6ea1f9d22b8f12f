package com.belrovio.ui.adapter.abslistview;

/** Row holder of a list-view item (named by ItemViewDelegate; no list-view adapter uses it yet). */
public class ViewHolder {
}
