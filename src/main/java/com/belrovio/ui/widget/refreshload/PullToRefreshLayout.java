/*
 * FrameLayout that adds its own text header and starts a drag only when its Pullable child reports
 * it can pull down. During a drag the header and every other child move by half the finger travel.
 * On release the layout either settles at the header height and calls onRefresh, or springs back
 * to 0. downY and dragging carry the gesture from onInterceptTouchEvent to onTouchEvent, and
 * refreshing blocks new drags until the delayed reset in refreshFinish.
 */
package com.belrovio.ui.widget.refreshload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull down on its Pullable child to refresh: past the header's height a release starts
 * onRefresh, and refreshFinish(0 success | 1 fail) closes the header again.
 */
public class PullToRefreshLayout extends FrameLayout {

    /**
     * Added in the constructor, so it is child 0 and is never picked as the Pullable.
     */
    private final Header header;
    private final int touchSlop;
    private Pullable pullable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Current content offset in pixels; the header's bottom edge sits at this value.
     */
    private float pullDownY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new Header(context);
        // The header is exactly as tall as the refresh distance, so a full pull shows all of it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) header.getRefreshDist(), Gravity.TOP));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Offset 0 places the header one full height above the top, out of view.
        setPullDownY(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the first child that implements Pullable; with none, no drag ever starts.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                pullable = (Pullable) getChildAt(i);
                break;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = canStartDrag(ev);
        }
        return dragging;
    }

    private boolean canStartDrag(MotionEvent ev) {
        // Needs no refresh in progress, a downward move beyond the touch slop from downY, and the
        // child at its top as reported by canPullDown.
        return !refreshing && pullable != null && ev.getY() - downY > touchSlop && pullable.canPullDown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN lets this view receive the following moves when no child consumed
                // the press.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here when events reach this view directly rather than
                // through interception.
                if (!dragging) {
                    dragging = canStartDrag(ev);
                    if (!dragging) {
                        return true;
                    }
                }
                // Half the finger travel, clamped at 0: a finger 300 px below downY gives 150 px,
                // which at 60 dp and density 3 (180 px) still shows the initial text until the
                // finger is 360 px down.
                setPullDownY(Math.max(0, (ev.getY() - downY) / 2));
                header.onPullDown(pullDownY);
                if (pullDownY >= header.getRefreshDist()) {
                    header.change2ReleaseToRefresh();
                } else {
                    header.change2Init();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                // Releasing at or past the distance starts a refresh and holds the header fully
                // visible; otherwise everything slides back to 0.
                if (pullDownY >= header.getRefreshDist()) {
                    refreshing = true;
                    header.change2Refreshing();
                    animateTo(header.getRefreshDist());
                    if (listener != null) {
                        // refreshing is already true, so the listener may call refreshFinish
                        // straight away.
                        listener.onRefresh(this);
                    }
                } else {
                    animateTo(0);
                }
                return true;
        }
        // Other actions, such as a second pointer, get the default handling.
        return super.onTouchEvent(ev);
    }

    /** Ends a running refresh: 0 = success, 1 = failure. */
    public void refreshFinish(int refreshResult) {
        // Calls outside a refresh are ignored.
        if (!refreshing) {
            return;
        }
        // Any value other than 0 counts as failure.
        if (refreshResult == 0) {
            header.onRefreshSuccess();
        } else {
            header.onRefreshFail();
        }
        // The result text stays for 600 ms, and refreshing stays true meanwhile, so no new pull
        // can start before the header closes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                header.change2Done();
                animateTo(0);
            }
        }, 600);
    }

    private void animateTo(float target) {
        // Starts from the current offset and runs 200 ms, feeding each frame through setPullDownY.
        ValueAnimator animator = ValueAnimator.ofFloat(pullDownY, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setPullDownY((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setPullDownY(float y) {
        pullDownY = y;
        // At rest this is -180 px for a 180 px header; pulled exactly 180 px, it reaches 0.
        header.setTranslationY(y - header.getRefreshDist());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child other than the header moves, not only the Pullable one.
            if (child != header) {
                child.setTranslationY(y);
            }
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Default header: a centred grey TextView whose text follows the pull and refresh states.
     */
    private static class Header extends TextView implements IRefreshHeader {

        Header(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(0xFF999999);
            change2Init();
        }

        @Override
        public float getRefreshDist() {
            // 60 dp converted to pixels from the display metrics on every call.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        }

        @Override
        public void onPullDown(float dist) {
        }

        @Override
        public void change2Init() {
            setText("下拉刷新");
        }

        @Override
        public void change2ReleaseToRefresh() {
            setText("释放立即刷新");
        }

        @Override
        public void change2Refreshing() {
            setText("正在刷新…");
        }

        @Override
        public void change2Done() {
            // Done returns to the initial text.
            change2Init();
        }

        @Override
        public void onRefreshFail() {
            setText("刷新失败");
        }

        @Override
        public void onRefreshSuccess() {
            setText("刷新成功");
        }
    }
}
