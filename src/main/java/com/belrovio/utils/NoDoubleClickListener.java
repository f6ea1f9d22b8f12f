/*
 * A click listener that passes a click on to onNoDoubleClick only when more than 1000 ms have
 * passed since the last accepted click on a view with the same id.
 */
package com.belrovio.utils;

import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    /**
     * Keyed by view id, so views that share an id, including views without one, share one timer.
     */
    private Map<Integer, Long> map = new HashMap<Integer, Long>();

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Long lastClickTime = map.get(v.getId());
        if (lastClickTime == null) {  //之前没有点击 过
            map.put(v.getId(), currentTime);
            onNoDoubleClick(v);
        } else { //之前点击过
            // Rejected clicks do not update the stored time; clicks at 0, 800 and 1200 ms run the
            // handler at 0 and 1200 only.
            if (currentTime - lastClickTime > 1000) {  //这次和上次相差时大于1秒, 1秒即可更改
                map.put(v.getId(), currentTime);
                onNoDoubleClick(v);
            }
        }

    }

    protected abstract void onNoDoubleClick(View v) ;

}
