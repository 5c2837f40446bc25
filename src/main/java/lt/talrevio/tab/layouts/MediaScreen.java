/*
 * A full-width horizontal pager that shows one image per page, each with an optional caption and
 * page counter. setItems stores the list and redraw inflates one page per image at the current
 * width; onSizeChanged updates that width and rebuilds pages made at a different one. Touches go
 * through a listener that lets MyGestureDetector step one page per fling; otherwise, on UP, it
 * snaps to the nearest page and reports a tap as a click. activeFeature, the index of the page in
 * view, is shared by all these paths and decides every scroll offset.
 */
package lt.talrevio.tab.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Image;
import lt.talrevio.tab.R;

public class MediaScreen extends HorizontalScrollView {
	View.OnTouchListener gestureListener;
	private GestureDetector gestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	/**
	 * Index of the page in view; every scroll target is activeFeature times the page width.
	 */
	public int activeFeature = 0;
	private List<Image> items = null;
	OnScreenItemClickListener itemClickListener = null;
	public boolean showPages = true;
	DataStore ds = DataStore.getInstance();
	public boolean fullScreen = false;
	/**
	 * Page width in pixels used by redraw; it stays 300 until the first onSizeChanged.
	 */
	public int width = 300;
	LinearLayout internalWrapper;

	public MediaScreen(Context context) {

		super(context);

		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFadingEdgeLength(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setBackgroundColor(Color.parseColor("#000000"));
		
		internalWrapper = new LinearLayout(context);
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(internalWrapper);

		gestureDetector = new GestureDetector(new MyGestureDetector());
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// A recognised fling has already moved activeFeature and started its own scroll,
				// so the snap below is skipped.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// An UP less than SWIPE_MIN_DISTANCE either way from the DOWN position reports
					// a click. It carries the page index from before the snap below.
					if (Math.abs(posX - event.getX()) < SWIPE_MIN_DISTANCE
							&& MotionEvent.ACTION_UP == event.getAction()) {
						if (itemClickListener != null) {
							ArticleTag t = new ArticleTag(0, activeFeature);
							itemClickListener.onClick(t);
						}
					}
					// snap to the nearest page
					int scrollX = getScrollX();
					int featureWidth = getMeasuredWidth();
					// Rounds to the nearest page: scrollX 500 with width 300 gives (500 + 150) /
					// 300 = 2, so the view settles at 600.
					activeFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = activeFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					posX = event.getX();
				}
				return false;
			}
		});
	}
	public interface OnScreenItemClickListener {
		public void onClick(ArticleTag t);
	}
	public void setOnScreenItemClickListener(OnScreenItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-applies the page offset at the new width so the same image stays in view, e.g. page 2
		// at width 800 scrolls to 1600. Pages built at another width are rebuilt at this one once
		// the layout pass is over.
		width = w;
		int scrollTo = activeFeature * width;
		scrollTo(scrollTo, 0);
		if (internalWrapper.getChildCount() > 0 && internalWrapper.getChildAt(0).getLayoutParams().width != w) {
			post(new Runnable() {
				public void run() {
					redraw();
				}
			});
		}
	}
	
	/**
	 * Rebuilds every page from items. Each page is width pixels wide and gets a caption strip only
	 * when its info text is non-empty (at size 16 in fullScreen). It also gets a counter such as
	 * "2/5" when showPages is on and there is more than one image. With items null the wrapper is
	 * just left empty; the result is true in both cases.
	 */
	public boolean redraw() {
		internalWrapper.removeAllViews();
		if (items != null) {
			int c = items.size();
			for (int i = 0; i < c; i++) {
				LayoutInflater layoutInflater = (LayoutInflater) this
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout featureLayout = (RelativeLayout) layoutInflater
						.inflate(R.layout.media_item, null);
				LayoutParams layoutParams = new LayoutParams(width,
						LayoutParams.MATCH_PARENT);
				featureLayout.setLayoutParams(layoutParams);

				LinearLayout infoWrap = (LinearLayout) featureLayout
						.findViewById(R.id.media_info_back);
				TextView infoText = (TextView) featureLayout
						.findViewById(R.id.media_item_info);
				ImageView pictureView = (ImageView) featureLayout
						.findViewById(R.id.media_item_image);
				Image img = items.get(i);
				if (img.info.length() > 0) {
					infoText.setText(img.info);
					infoWrap.setVisibility(View.VISIBLE);
					if (fullScreen) {
						infoText.setTextSize(16);
					}
				} else {
					infoWrap.setVisibility(View.GONE);
				}
				TextView count = (TextView) featureLayout
						.findViewById(R.id.media_item_count);
				if (showPages && c > 1) {
					count.setText((i + 1) + "/" + c);
					count.setVisibility(View.VISIBLE);
				} else {
					count.setVisibility(View.GONE);
				}

				// The image view is tagged with the same URL that is handed to the image loader
				// held by DataStore.
				pictureView.setTag(img.largeURL);
				ds.imgLoader.DisplayImage(img.largeURL, null, pictureView);

				internalWrapper.addView(featureLayout);
			}
			internalWrapper.postInvalidate();
			// The active page is scrolled into view once the new pages are laid out.
			post(new Runnable() {
				public void run() {
					scrollTo(activeFeature * width, 0);
				}
			});
			return true;
		}
		return true;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// A leftward fling moves to the next page and stops at the last one. With
					// items null the size() call throws, and the catch returns false, so the touch
					// listener goes on as if there were no fling.
					activeFeature = (activeFeature < (items.size() - 1)) ? activeFeature + 1
							: Math.max(items.size() - 1, 0);
					smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// A rightward fling moves back one page, never below 0.
					activeFeature = (activeFeature > 0) ? activeFeature - 1
							: 0;
					smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}
	}
	/**
	 * X of the last DOWN, written on DOWN and read on UP to tell a tap from a drag.
	 */
	private float posX;

	/**
	 * Only stores the list; the pages are not built until redraw runs.
	 */
	public void setItems(List<Image> images) {
		items = images;
	}
	
	/**
	 * Leaves an empty list rather than null, so a later redraw builds no pages.
	 */
	public void clear() {
		internalWrapper.removeAllViews();
		items = new ArrayList<Image>();
	}
}
