/*
 * A horizontal pager that lays out videos in pages of six cells, two columns of three, and moves
 * one page per fling. setItems builds all the pages at once and ties each cell that has an icon to
 * the click listener by its index. MyGestureDetector steps activeFeature between pages and, past
 * the first or last page, hands the direction to the OnCustomFlingListener instead. The touch
 * listener and onInterceptTouchEvent share the fling detector, and single taps are passed to the
 * page wrapper so the tapped cell's click handler can run.
 */
package lt.talrevio.tab.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.tab.R;

public class VideoListScreen extends HorizontalScrollView {
	private GestureDetector tapDetector, scrollDetector, gestureDetector;
	View.OnTouchListener gestureListener;
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	/**
	 * Index of the page in view; the fling handler keeps it between 0 and totalPages - 1, and
	 * setItems resets it to 0.
	 */
	private int activeFeature = 0;
	private List<Article> items = null;
	/**
	 * ceil(item count / 6), set by setItems and used as the upper bound for flings.
	 */
	private int totalPages = 0;
	DataStore ds = DataStore.getInstance();
	OnVideoListItemClickedListener clickListener = null;
	OnCustomFlingListener catFlingListener = null;
	LinearLayout internalWrapper;

	public VideoListScreen(Context context, AttributeSet attr) {
		super(context, attr);
		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFadingEdgeLength(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		internalWrapper = new LinearLayout(context);
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(internalWrapper);

		tapDetector = new GestureDetector(new TapDetector());
		scrollDetector = new GestureDetector(new YScrollDetector());
		gestureDetector = new GestureDetector(new MyGestureDetector());

		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// When the fling detector claims an event, the tap detector never sees it.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (tapDetector.onTouchEvent(event)) {
					// The tap has already been passed to the wrapper by TapDetector; the same
					// event is then re-dispatched through this view as ACTION_CANCEL.
					event.setAction(MotionEvent.ACTION_CANCEL);
					dispatchTouchEvent(event);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					internalWrapper.dispatchTouchEvent(event);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children keep every event until a fling is recognised, because ScrollView's own
		// intercept check is not consulted here.
		return gestureDetector.onTouchEvent(ev);
	}

	class TapDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Passes the tap-up event down to the wrapper that holds the pages and their cells.
			internalWrapper.dispatchTouchEvent(e);
			return true;
		}
	}

	public interface OnVideoListItemClickedListener {
		public void onClick(int num);
	}

	public interface OnCustomFlingListener {
		public void onFling(int direction);
	}

	public void setOnVideoListItemClickedListener(
			OnVideoListItemClickedListener listener) {
		this.clickListener = listener;
	}

	public void setOnCustomFlingListener(OnCustomFlingListener listener) {
		this.catFlingListener = listener;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
	}

	public void clear() {
		items = new ArrayList<Article>();
		internalWrapper.removeAllViews();
	}

	/**
	 * Pages are added after whatever the wrapper already holds; clear empties both the wrapper and
	 * the list. E.g. 7 videos give ceil(7 / 6f) = 2 pages: the first fills both columns, and the
	 * second puts the seventh video in its first column. An empty list builds nothing.
	 */
	public void setItems(List<Article> videos) {
		activeFeature = 0;
		smoothScrollTo((activeFeature * this.getMeasuredWidth()), 0);
		items = videos;
		int c = items.size();
		// six videos per page: two columns of three
		float calc = c / 6f;
		totalPages = (int) Math.ceil(calc);
		Log.v("mano", "set new items. ITEMS: " + c + " PAGES: " + totalPages);
		int idx = 0;

		for (int page = 0; page < totalPages; page++) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout frame = (LinearLayout) layoutInflater.inflate(
					R.layout.video_list_page, null);
			for (int col = 0; col < 2; col++) {
				LinearLayout columnLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.video_list_row, null);
				for (int row = 0; row < 3; row++) {
					if (idx < c) {
						LinearLayout itemLayout = (LinearLayout) layoutInflater
								.inflate(R.layout.cell_video, null);
						TextView infoView = (TextView) itemLayout
								.findViewById(R.id.title);
						Article art = items.get(idx);
						infoView.setText(art.title);
						ImageView pictureView = (ImageView) itemLayout
								.findViewById(R.id.image);
						if (pictureView != null) {
							if (art.icon != null) {
								pictureView.setTag(art.icon.largeURL);
								ds.imgLoader.DisplayImage(art.icon.largeURL,
										null, pictureView);
								// The index is stored as a string tag and parsed back in the click
								// handler, so the listener gets the item's position in items;
								// cells without an icon or image view get no click handler.
								itemLayout.setTag(String.valueOf(idx));
								itemLayout
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// pranesti kad buvo paspaustas
												// vienas is item
												int id = Integer
														.parseInt((String) v
																.getTag());
												clickListener.onClick(id);
											}
										});
							}
						}
						columnLayout.addView(itemLayout);
						idx++;
					} else if (idx < 3) {
						// no more items. Draw just filler layout
						LinearLayout itemLayout = (LinearLayout) layoutInflater
								.inflate(R.layout.cell_video, null);
						// Fillers appear only while idx is below 3, so they pad the first column
						// to three cells when the list has fewer than three videos. E.g. one video
						// gives that video plus two blank cells with the play button hidden.
						columnLayout.addView(itemLayout);
						ImageView pictureView = (ImageView) itemLayout
								.findViewById(R.id.playbutton);
						pictureView.setVisibility(View.GONE);
						idx++;
					}
				}
				frame.addView(columnLayout);
			}
			internalWrapper.addView(frame);
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// At the last page a leftward fling leaves activeFeature unchanged and reports
					// 1 to catFlingListener; at the first page a rightward fling reports -1
					// instead.
					if (activeFeature < (totalPages - 1)) {
						activeFeature++;
						// Scroll offsets are activeFeature times this view's measured width, one
						// page per width.
						smoothScrollTo(
								(activeFeature * getMeasuredWidth()), 0);
					} else {
						catFlingListener.onFling(1);
					}
					Log.v("mano", "active feature: " + activeFeature);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (activeFeature > 0) {
						activeFeature--;
						smoothScrollTo(
								(activeFeature * getMeasuredWidth()), 0);
					} else {
						catFlingListener.onFling(-1);
					}
					Log.v("mano", "active feature: " + activeFeature);
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}
	}
}
