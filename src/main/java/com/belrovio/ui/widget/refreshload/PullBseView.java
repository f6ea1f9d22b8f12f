/*
 * Draws a grey shape made of a larger circle at the top and a smaller circle at the bottom, joined
 * by a filled path whose sides curve inward toward the middle of the view. All sizes come from the
 * measured width and height on each draw, so the circles shrink and the waist narrows as the view
 * gets taller than it is wide.
 */
package com.belrovio.ui.widget.refreshload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PullBseView extends View {

    private Paint mPaint=new Paint();

    private Path mBezierPath;

    private int mWidth, mHeight;

    private Paint mPaint2;

    public PullBseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#B2B2B2"));
        mPaint2=new Paint();
        mPaint2.setColor(Color.parseColor("#B2B2B2"));
        mBezierPath=new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth=getMeasuredWidth();
        mHeight=getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radii shrink with the extra height; for example width 100 and height 200 give
        // tempdist 100, a top radius of 50-5=45 and a bottom radius of 50-22=28, centred at
        // (50,45) and (50,172).
        float tempdist=mHeight-mWidth;
        float topCircleRadius=mWidth/2-0.05F*tempdist;
        float bottomCircleRadius=mWidth/2-0.22F*tempdist;
        canvas.drawCircle(mWidth/2, topCircleRadius,topCircleRadius, mPaint);
        canvas.drawCircle(mWidth/2, mHeight-bottomCircleRadius,bottomCircleRadius, mPaint2);

       //path merge
        float aX = mWidth/2 - topCircleRadius, aY =topCircleRadius;
        // Both control points sit at half the height so the sides bow inward; with the numbers
        // above the path runs from A(5,45) through control (22,100) to B(22,172), across to
        // C(78,172), then through (78,100) back up to D(95,45).
        float mControlX = mWidth/2 - bottomCircleRadius, mControlY = mHeight/2;
        float mControlX2 = mWidth/2 + bottomCircleRadius, mControlY2 = mHeight/2;
        float bX =mWidth/2 - bottomCircleRadius, bY = mHeight-bottomCircleRadius ;
        float cX =mWidth/2 + bottomCircleRadius,cY =bY;
        float dX = mWidth/2 + topCircleRadius,dY =topCircleRadius ;
        // The path object is reused on every draw, so it must be cleared first or each frame would
        // add another outline on top of the old ones.
        mBezierPath.reset();
        mBezierPath.moveTo(aX,aY);
        mBezierPath.quadTo(mControlX, mControlY, bX,bY );
        mBezierPath.lineTo(cX,cY );
        mBezierPath.quadTo(mControlX2, mControlY2,dX,dY );
        mBezierPath.close();
        canvas.drawPath(mBezierPath, mPaint);
    }

    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getContext().getResources().getDisplayMetrics());
    }
}
