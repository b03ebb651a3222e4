package com.welsanor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WrapContentViewPager extends ViewPager {
    private boolean doubleHeight = false;
    private boolean touchEnabled=true;


    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchEnabled){
            return false ;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!touchEnabled){
            return false ;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Stays 0 only when no child is attached, and the pager is then measured 0
        // high.
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);

            // UNSPECIFIED height lets each child report its natural height, not the pager's.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (i == getCurrentItem()) {
                height = child.getMeasuredHeight();
                break;
            }
            // When no child index reaches getCurrentItem(), the tallest attached child is used.
            height = Math.max(height, child.getMeasuredHeight());

        }

        // Height is forced to EXACTLY that child's height, or twice it when doubleHeight is
        // set.
        heightMeasureSpec = doubleHeight ? MeasureSpec.makeMeasureSpec(height * 2, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setDoubleHeight(boolean doubleHeight) {

        this.doubleHeight = doubleHeight;

    }

}
