// Stand-in for CityPicker: a dialog listing the located city, the hot cities and a short list of cities, handing back the pick.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    private static final int LOCATE_SUCCESS = 132;
    /**
     * A fixed list of 36 cities with their provinces, unlike the library, which lists all cities
     * from its own database with search and an index bar.
     */
    private static final String[][] CITIES = {
            {"北京", "北京"}, {"上海", "上海"}, {"天津", "天津"}, {"重庆", "重庆"}, {"广州", "广东"}, {"深圳", "广东"},
            {"杭州", "浙江"}, {"南京", "江苏"}, {"苏州", "江苏"}, {"成都", "四川"}, {"武汉", "湖北"}, {"西安", "陕西"},
            {"长沙", "湖南"}, {"郑州", "河南"}, {"济南", "山东"}, {"青岛", "山东"}, {"沈阳", "辽宁"}, {"大连", "辽宁"},
            {"哈尔滨", "黑龙江"}, {"长春", "吉林"}, {"石家庄", "河北"}, {"太原", "山西"}, {"合肥", "安徽"}, {"福州", "福建"},
            {"厦门", "福建"}, {"南昌", "江西"}, {"南宁", "广西"}, {"昆明", "云南"}, {"贵阳", "贵州"}, {"海口", "海南"},
            {"兰州", "甘肃"}, {"西宁", "青海"}, {"银川", "宁夏"}, {"乌鲁木齐", "新疆"}, {"拉萨", "西藏"}, {"呼和浩特", "内蒙古"}};

    private final Fragment fragment;
    private boolean animation;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private PickerDialog dialog;

    private CityPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static CityPicker from(Fragment fragment) {
        return new CityPicker(fragment);
    }

    public CityPicker enableAnimation(boolean enable) {
        animation = enable;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog = new PickerDialog();
        dialog.picker = this;
        dialog.show(fragment.getChildFragmentManager(), "CityPicker");
    }

    public void locateComplete(LocatedCity city, int state) {
        if (state == LOCATE_SUCCESS) {
            locatedCity = city;
        }
        if (dialog != null && dialog.located != null) {
            dialog.located.setText(state == LOCATE_SUCCESS && hasName(city) ? city.getName() : "定位失败，点击重试");
        }
    }

    private static boolean hasName(City city) {
        return city != null && !TextUtils.isEmpty(city.getName());
    }

    public static class PickerDialog extends DialogFragment {
        CityPicker picker;
        TextView located;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog d = super.onCreateDialog(savedInstanceState);
            if (picker.animation && d.getWindow() != null) {
                d.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
            }
            return d;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context c = getContext();
            LinearLayout list = new LinearLayout(c);
            list.setOrientation(LinearLayout.VERTICAL);
            list.addView(label(c, "选择城市", 20, Color.BLACK));
            list.addView(label(c, "当前定位", 14, Color.GRAY));
            located = row(c, hasName(picker.locatedCity) ? picker.locatedCity.getName() : "定位失败，点击重试");
            located.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasName(picker.locatedCity)) {
                        pick(0, picker.locatedCity);
                    } else {
                        located.setText("正在定位…");
                        picker.listener.onLocate();
                    }
                }
            });
            list.addView(located);
            list.addView(label(c, "热门城市", 14, Color.GRAY));
            GridLayout hot = new GridLayout(c);
            hot.setColumnCount(3);
            int pos = 1;
            for (HotCity city : picker.hotCities) {
                TextView t = row(c, city.getName());
                t.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.setMargins(8, 8, 8, 8);
                hot.addView(onTap(t, pos++, city), lp);
            }
            list.addView(hot);
            list.addView(label(c, "全部城市", 14, Color.GRAY));
            for (String[] city : CITIES) {
                list.addView(onTap(row(c, city[0]), pos++, new City(city[0], city[1], "")));
            }
            ScrollView scroll = new ScrollView(c);
            scroll.setBackgroundColor(Color.WHITE);
            scroll.addView(list);
            return scroll;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            picker.listener.onCancel();
        }

        private View onTap(View v, final int position, final City city) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(position, city);
                }
            });
            return v;
        }

        private void pick(int position, City city) {
            dismiss();
            picker.listener.onPick(position, city);
        }

        private static TextView label(Context c, String text, int sp, int color) {
            TextView t = new TextView(c);
            t.setText(text);
            t.setTextSize(sp);
            t.setTextColor(color);
            t.setPadding(32, 24, 32, 8);
            return t;
        }

        private static TextView row(Context c, String text) {
            TextView t = label(c, text, 16, Color.BLACK);
            t.setPadding(32, 24, 32, 24);
            return t;
        }
    }
}
