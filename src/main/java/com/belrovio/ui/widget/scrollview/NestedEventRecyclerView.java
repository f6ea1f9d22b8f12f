/*
 * A RecyclerView meant to sit inside a ScrollView that it is told about through handleEvent. On
 * each down event it asks its parent not to intercept, so it keeps the gesture. On a move where
 * the finger goes up while the outer ScrollView has scrolled less than the given distance, it
 * allows interception again so the outer view scrolls first. Without a ScrollView set, it behaves
 * as a plain RecyclerView.
 */
package com.belrovio.ui.widget.scrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NestedEventRecyclerView extends RecyclerView {

    int scrollDistance=20;
    int mLastY,mLastX;
    private ScrollView nestScrollView;
    private int parentTopSlideDist=200;
    public NestedEventRecyclerView(Context context) {
        super(context);
        init();
    }

    public NestedEventRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedEventRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        ViewConfiguration conf=ViewConfiguration.get(getContext());
        scrollDistance=conf.getScaledTouchSlop();
    }
    /**
     * Must be called to turn on the nested handling; until then parentTopSlideDist keeps its
     * default of 200 and nestScrollView is null.
     */
    public void handleEvent(int parentTopSlideDist,ScrollView nestScrollView){
        this.parentTopSlideDist=parentTopSlideDist;
        this.nestScrollView=nestScrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(nestScrollView==null){
            return super.dispatchTouchEvent(event);
        }
        int x=(int)event.getRawX();
        int y=(int)event.getRawY();
        int action=event.getAction();
        if(MotionEvent.ACTION_DOWN==action){
            getParent().requestDisallowInterceptTouchEvent(true);
        }else if(MotionEvent.ACTION_MOVE==action){

            // Deltas are taken from the previous event, not from the down point; for example a
            // last y of 500 and a current y of 480 give yMove -20, an upward finger, and with a
            // scrollY of 150 under 200 the parent may intercept.
            int xMove=x-mLastX;
            int yMove=y-mLastY;
            Log.e("T1","sv_scrollY="+nestScrollView.getScrollY());
            if(yMove<0&&nestScrollView.getScrollY()<parentTopSlideDist){
                getParent().requestDisallowInterceptTouchEvent(false);
                Log.e("T1","jijijij");
            }
        }
        // Positions are stored after every event, including down, so the first move is measured
        // against the down point.
        mLastX=x;
        mLastY=y;
        return super.dispatchTouchEvent(event);
    }
}
