/*
 * A ViewPager that passes a swipe to its own paging only when the current TouchImageView allows
 * it. The image may report pagerCanScroll(), or the drag may run away from the side its flags
 * mark: leftward with onRightSide set, or rightward with onLeftSide set. onTouchEvent and
 * onInterceptTouchEvent apply the same checks, using the horizontal offset from the last
 * ACTION_DOWN. mCurrentView must be assigned before any touch arrives, since both methods read it
 * on every event.
 */
package com.aldano.plutonicos.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aldano.plutonicos.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager{

	/**
	 * First-pointer position at the most recent ACTION_DOWN; offsets for MOVE and UP are measured
	 * from it.
	 */
	PointF last;
	public TouchImageView mCurrentView;
	
	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns {dx, dy} from the ACTION_DOWN point for MOVE and UP, and null for DOWN, POINTER_DOWN
	 * and any other action. Example: down at x=100, move to x=60 gives dx=-40.
	 */
	private float[] handleMotionEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            last = new PointF(event.getX(0), event.getY(0));
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            break;

        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Only the first pointer is taken into account
            PointF current = new PointF(event.getX(0), event.getY(0));
            return new float[] { current.x - last.x, current.y - last.y };
        }

        return null;
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		// ACTION_UP always reaches the superclass, so the pager's handling of the release runs
		// even when the checks below return false.
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			super.onTouchEvent(event);
		
        float[] diff = handleMotionEvent(event);
		
		if(mCurrentView.pagerCanScroll())
			return super.onTouchEvent(event);
		else if(diff != null && mCurrentView.onRightSide && diff[0]<0){
			return super.onTouchEvent(event);
		}
		else if(diff != null && mCurrentView.onLeftSide && diff[0]>0){
			return super.onTouchEvent(event);
		}
		else if(diff==null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			return super.onTouchEvent(event);
		else
			return false;
    }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// Same checks as onTouchEvent. Returning false leaves the gesture with the child view
		// instead of the pager stealing it.
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			super.onInterceptTouchEvent(event);
		
        float[] diff = handleMotionEvent(event);
        
		if(mCurrentView.pagerCanScroll())
			return super.onInterceptTouchEvent(event);
		else if(diff != null && mCurrentView.onRightSide && diff[0]<0){
			return super.onInterceptTouchEvent(event);
		}
		else if(diff != null && mCurrentView.onLeftSide && diff[0]>0){
			return super.onInterceptTouchEvent(event);
		}
		else if(diff==null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			return super.onInterceptTouchEvent(event);
		else
			return false;
		
    }
}
