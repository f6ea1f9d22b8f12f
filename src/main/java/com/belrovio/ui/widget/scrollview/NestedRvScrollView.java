/*
 * A ScrollView that holds a RecyclerView and decides per gesture whether to take the touch events
 * itself. After a vertical move of at least the touch slop from the down point, a downward finger
 * is intercepted only when this view cannot scroll further up, and an upward finger only while its
 * scroll offset is below topHideDist. Down and up events are never intercepted, and handleEvent
 * must be called before any of this applies.
 */
package com.belrovio.ui.widget.scrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NestedRvScrollView extends ScrollView{
    private int topHideDist;

    private RecyclerView recyclerView;

    boolean doYScroll=false;
    int scrollDistance=20;
    int downRX=0,downRY=0;
    int lastRX=0,lastRY=0;
    public NestedRvScrollView(Context context) {
        super(context);
    }

    public NestedRvScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRvScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NestedRvScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Also loads the touch slop, so the threshold stays at 20 pixels until this is called.
     */
    public void handleEvent(int topHideDist,RecyclerView recyclerView){
        this.topHideDist=topHideDist;
        this.recyclerView=recyclerView;
        ViewConfiguration conf=ViewConfiguration.get(getContext());
        scrollDistance=conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(recyclerView==null){
            return super.onInterceptTouchEvent(ev);
        }
        // ScrollView keeps its pointer and last position here for onTouchEvent; the result is ours
        super.onInterceptTouchEvent(ev);
        boolean result=false;
        int rx=(int) ev.getRawX();
        int ry=(int) ev.getRawY();


        int action=ev.getAction();
        if(MotionEvent.ACTION_DOWN==action){
            downRX=rx;
            downRY=ry;
            doYScroll=false;
            result=false;
        }else if(MotionEvent.ACTION_MOVE==action){
            // Measured from the down point; once past the slop the flag stays true for the rest of
            // the gesture.
            int dis=ry-downRY;
            if(Math.abs(dis)>=scrollDistance){
                doYScroll=true;
            }
            if (doYScroll){
                // Direction comes from the previous event; for example a lastRY of 600 and a ry of
                // 590 give -10, an upward finger, and a scrollY of 80 under a topHideDist of 120
                // makes this view intercept.
                int slideVal=ry-lastRY;
                if(slideVal>0){
                    Log.e("T1",getScrollY()+"__下滑__"+topHideDist);
                    result=!canScrollVertically(-1);
                }else{
                    Log.e("T1",getScrollY()+"__上滑__"+topHideDist);
                    result=getScrollY()<topHideDist;
                }
            }
        }else if(MotionEvent.ACTION_UP==action){
            // Lifting the finger never intercepts, so a tap still reaches the child.
            result=false;
        }
        // Stored on every event so the next move's direction compares with the latest position.
        lastRX=rx;
        lastRY=ry;

        return result;
    }
}
