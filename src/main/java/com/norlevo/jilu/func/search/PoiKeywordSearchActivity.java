/*
 * Searches places by keyword with the platform Geocoder and lists the matches; tapping one opens
 * JiluAddPointActivity with that place's coordinates and address parts. Both the keyboard search
 * action and the search button go through search. It checks the keyword, runs the lookup on a new
 * thread and hands the result back to the UI thread. There mData, the list the adapter renders, is
 * replaced and the empty-result hint is toggled.
 */
package com.norlevo.jilu.func.search;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrovio.ui.UiUtils;
import com.belrovio.ui.adapter.recyclerview.CommonAdapter;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.ui.widget.search.SearchLayout;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.func.point.JiluAddPointActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点：按关键字查找地点，选中后预存为位置
 */
public class PoiKeywordSearchActivity extends MyBaseActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PoiKeywordSearchActivity.class));
    }

    SearchLayout mSearchLayout;
    RecyclerView mRvContent;
    /**
     * Shared with the adapter; it is changed only on the UI thread, and each change is followed by
     * notifyDataSetChanged.
     */
    List<Address> mData = new ArrayList<>();
    CommonAdapter<Address> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_poi_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonTitleView ctv = findView(R.id.ctv);
        ctv.showLeftImgAndTitle(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onBackPressed();
            }
        }, "搜索地点");
        mSearchLayout = findView(R.id.search_layout);
        mRvContent = findView(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CommonAdapter<Address>(mActivity, R.layout.jilu_item_poi, mData) {
            @Override
            protected void convert(ViewHolder holder, Address item, int position) {
                holder.setText(R.id.tv_name, item.getFeatureName());
                holder.setText(R.id.tv_address, addressOf(item));
            }
        };
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        mSearchLayout.setListener(new SearchLayout.SearchLayoutListener() {
            @Override
            public void onTextChanged(String searchStr) {
            }

            @Override
            public void onSearchClick(String searchStr) {
                search(searchStr);
            }
        });
        findView(R.id.btn_search).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Reads the field directly, so the button and the keyboard action search the same
                // text.
                search(mSearchLayout.etSearch.getText().toString());
            }
        });
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes mData, which matches the adapter's rows because both use the
                // same list.
                Address a = mData.get(position);
                // Address getters return null for parts the geocoder does not know; those nulls
                // are passed on as they are.
                JiluAddPointActivity.start(mActivity, new JiluAddPointActivity.AdvanceSaveParam(a.getLatitude(),
                        a.getLongitude(), a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(),
                        addressOf(a), a.getPostalCode()));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private static String addressOf(Address a) {
        // getMaxAddressLineIndex is -1 when the Address has no address lines, so the feature name
        // stands in for the address in that case.
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
    }

    private void search(final String keyword) {
        // A keyword of only spaces counts as empty and gets a toast instead of a lookup; the
        // trimmed text is also what is sent to the geocoder.
        if (RegUtils.isEmpty(keyword.trim())) {
            UiUtils.showToastShort(mActivity, "请输入地点关键字");
            return;
        }
        hideInputKeyboard();
        // Geocoder lookups block on network I/O, so they run off the UI thread.
        new Thread() {
            @Override
            public void run() {
                List<Address> list = null;
                try {
                    // Asks for at most 20 matches. Any failure, including a missing geocoding
                    // service, leaves list null.
                    list = new Geocoder(getApplicationContext()).getFromLocationName(keyword.trim(), 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<Address> result = list;
                // mData and the adapter belong to the UI thread, so the result is applied there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mData.clear();
                        // A null result from a failure clears the list just as zero matches do,
                        // and ll_not_hint is shown in both cases.
                        if (result != null) {
                            mData.addAll(result);
                        }
                        mAdapter.notifyDataSetChanged();
                        findView(R.id.ll_not_hint).setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }
}
