package lt.talrevio.tab.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Like MyLinearLayout: takes touch events away from its children once a drag is mainly
 * horizontal, so the layout's own touch listener sees the swipe.
 */
public class MyRelativeLayout extends RelativeLayout {

	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return Math.abs(distanceY) < Math.abs(distanceX);
		}
	});

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}
}
