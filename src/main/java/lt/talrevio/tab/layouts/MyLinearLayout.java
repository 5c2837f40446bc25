/*
 * A LinearLayout that takes over the touch gestures its detector recognises, leaving the rest to
 * child views. onInterceptTouchEvent runs ViewGroup's own check, ignores its result and returns
 * the detector's verdict. A true result from onScroll or onFling therefore reroutes the rest of
 * the gesture to this layout.
 */
package lt.talrevio.tab.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	View.OnTouchListener gestureListener;
	private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());
	private static final int SWIPE_MIN_DISTANCE = 30;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);

		return gestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			boolean result = false;
			try {

				// True once the step between two move events is wider than it is tall, e.g.
				// distanceX 12 against distanceY 4, so horizontal drags are intercepted.
				if (Math.abs(distanceY) < Math.abs(distanceX)) {
					Log.v("mano", "onscroll true");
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
			Log.v("mano", "onfling");
			try {

				// Needs more than 30 pixels of horizontal travel, against 5 in the scroll views,
				// plus more than 300 pixels per second of horizontal velocity.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.e("mano", "fling left");
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.e("mano", "fling right");
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}
	}
}
