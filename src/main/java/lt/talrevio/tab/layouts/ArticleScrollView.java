/*
 * A vertical ScrollView with scrollbars and fading edges turned off that also reports mostly
 * sideways swipes to a listener. onTouchEvent records the DOWN position and, on UP, turns a large
 * horizontal displacement into a direction of 1 or -1 for the OnCustomFlingListener, while
 * ScrollView still handles the event as usual. onInterceptTouchEvent uses a GestureDetector so
 * that gestures it does not recognise are left to child views.
 */
package lt.talrevio.tab.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ArticleScrollView extends ScrollView {

	View.OnTouchListener gestureListener;
	private GestureDetector gestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	OnCustomFlingListener flingListener = null;
	/**
	 * -1 marks that no DOWN has been seen since the last UP, so an UP without a recorded DOWN is
	 * ignored.
	 */
	float startX = -1;
	float startY = -1;

	public ArticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFadingEdgeLength(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		gestureDetector = new GestureDetector(new YScrollDetector());
	}

	public void setOnCustomFlingListener(OnCustomFlingListener listener) {
		this.flingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && startX != -1) {
			float diffX = ev.getX() - startX;
			float diffY = ev.getY() - startY;

			// mostly horizontal movement counts as a fling
			if (Math.abs(diffX) / Math.abs(diffY) > 2) {

				// E.g. diffX 60 and diffY 20 give a ratio of 3, and diffX is above 10, so the
				// listener gets 1; a diffY of 0 makes the float ratio infinite, which also passes,
				// while no movement at all gives NaN, which fails.
				if (diffX > 10) {
					if (flingListener != null) {
						flingListener.onCustomFling(1);
					}
				} else if (diffX < -10) {
					if (flingListener != null) {
						flingListener.onCustomFling(-1);
					}
				}
			}

			startX = -1;
			startY = -1;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector's onScroll returns true when the vertical step exceeds the horizontal one.
		// Its onFling returns true for a horizontal fling of more than SWIPE_MIN_DISTANCE pixels
		// at more than SWIPE_THRESHOLD_VELOCITY pixels per second.
		boolean result = super.onInterceptTouchEvent(ev);
		// Only vertical scrolls are intercepted; other events are passed on
		if (!gestureDetector.onTouchEvent(ev)) {
			gestureDetector.onTouchEvent(ev);
			result = false;
		}

		return result;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			boolean result = false;
			try {

				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					result = true;
				}

			} catch (Exception e) {
				// nothing
			}
			return result;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					return true;
				}

			} catch (Exception e) {
				// nothing
			}
			return false;
		}
	}

	public interface OnCustomFlingListener {
		public void onCustomFling(int direction);
	}
}
