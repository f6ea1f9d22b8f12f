/*
 * A ScrollView that takes the rest of a gesture away from its children once the finger has moved
 * vertically by at least the touch slop from where it went down. Until then it defers to
 * ScrollView's own intercept decision, and the flag starts again as false on every new down event.
 */
package com.belrovio.ui.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class InterceptYScrollEventScrollView extends ScrollView{
    boolean doYScroll=false;
    int scrollDistance=20;
    int downY=0;
    public InterceptYScrollEventScrollView(Context context) {
        super(context);
        init();
    }

    public InterceptYScrollEventScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterceptYScrollEventScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        ViewConfiguration conf=ViewConfiguration.get(getContext());
        // Replaces the default of 20 with the platform touch slop in pixels for this display.
        scrollDistance=conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        if(MotionEvent.ACTION_DOWN==action){
            downY=(int) ev.getRawY();
            doYScroll=false;
        }else if(MotionEvent.ACTION_MOVE==action){
            int nowY=(int) ev.getRawY();
            // The absolute distance from the down point counts both up and down movement, and once
            // the flag is set it stays set until the next down.
            int dis=Math.abs(nowY-downY);
            if(dis>=scrollDistance){
                doYScroll=true;
            }
        }
        // Returning true makes this view take the remaining events from the child.
        return !doYScroll?super.onInterceptTouchEvent(ev):true;
    }

    public static int dp2px(Context context,float dpVal){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpVal,context.getResources().getDisplayMetrics());
    }
}
