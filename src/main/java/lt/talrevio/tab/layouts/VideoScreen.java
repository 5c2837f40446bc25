/*
 * A full-screen horizontal pager of articles: setItems stores the list, redraw inflates one page
 * per article at the stored width, and touch handling keeps scrolling aligned to whole pages. Each
 * touch event goes first to a fling detector that moves one page left or right. If no fling is
 * handled, lifting or cancelling the touch checks for a tap and then snaps to the nearest page.
 * activeFeature is the page index shared by the touch listener, the fling handler and
 * onSizeChanged.
 */
package lt.talrevio.tab.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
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
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.tab.R;

/**
 * Horizontally paged list of articles, each page as wide as the view.
 */
public class VideoScreen extends HorizontalScrollView {

	private static final int SWIPE_MIN_DISTANCE = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	/**
	 * X of the last ACTION_DOWN, compared on lift to tell a tap from a drag.
	 */
	private float posX;

	/**
	 * Page index last snapped or flung to; scroll targets are always this times the page width.
	 */
	private int activeFeature = 0;

	private List<Article> items = null;
	DataStore ds = DataStore.getInstance();
	public int width = 300;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public VideoScreen(Context context) {
		this(context, null);
	}

	public VideoScreen(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFadingEdgeLength(0);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		setBackgroundColor(Color.parseColor("#000000"));
		
		internalWrapper = new LinearLayout(context);
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(internalWrapper);

		// Gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean accepted = false;
				if (gestureDetector.onTouchEvent(event)) {
					accepted = true;
				} else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					// small horizontal movement counts as a tap on the current item
					if(Math.abs(posX-event.getX())<5){
						if(itemClickListener!=null){
							ArticleTag tag = new ArticleTag(0, activeFeature);
							itemClickListener.onClick(tag);
						}
					}
					
					// snap to the nearest page
					int scrollX = getScrollX();
					int featureWidth = getMeasuredWidth();
					// Rounds to the nearest page: with width 1000, scrollX 1400 gives
					// (1400+500)/1000 = 1, so it scrolls to 1000; scrollX 1600 gives 2, so it
					// scrolls to 2000.
					activeFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = activeFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					accepted = true;
				} else if(event.getAction()==MotionEvent.ACTION_DOWN){
					posX = event.getX();
				}
				return accepted;
			}
		});
	}

	LinearLayout internalWrapper;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Any exception thrown here is swallowed and false is returned, so the touch listener
			// handles the event as a non-fling.
			try {
				Log.v("mano", "fling vel:" + Math.abs(velocityX) + " dist:"
						+ Math.abs(e1.getX() - e2.getX()));
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// The finger moved left by more than 10 pixels, so advance one page, clamped
					// to the last index; with no items Math.max keeps the index at 0.
					activeFeature = (activeFeature < (items.size() - 1)) ? activeFeature + 1
							: Math.max(items.size() - 1, 0);
					smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					activeFeature = (activeFeature > 0) ? activeFeature - 1 : 0;
					smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	OnScreenItemClickListener itemClickListener = null;
	
	
	public void setOnScreenItemClickListener(OnScreenItemClickListener listener){
		itemClickListener = listener;
	}
	
	/**
	 * Interface definition for a callback to be invoked when a view has been
	 * clicked.
	 */
	public interface OnScreenItemClickListener {

		/**
		 * Called when a view has been clicked.
		 * 
		 * @param tag
		 *            clicked tag
		 */
		void onClick(ArticleTag tag);

	}
	
	/**
	 * Leaves an empty list rather than null, so a later redraw or fling sees zero items;
	 * activeFeature is not reset.
	 */
	public void clear() {
		internalWrapper.removeAllViews();
		items = new ArrayList<Article>();
	}

	public void clearAll() {
		clear();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current page in view at the new size, e.g. page 2 at width 800 scrolls to
		// 1600.
		width = w;
		int scrollTo = activeFeature * width;
		scrollTo(scrollTo, 0);
		// Pages built at another width are rebuilt at this one once the layout pass is over.
		if (internalWrapper.getChildCount() > 0 && internalWrapper.getChildAt(0).getLayoutParams().width != w) {
			post(new Runnable() {
				public void run() {
					redraw();
				}
			});
		}
	}

	public void redraw() {
		internalWrapper.removeAllViews();

		int c = items.size();
		for (int i = 0; i < c; i++) {
			// prepare layout
			RelativeLayout featureLayout = (RelativeLayout) View.inflate(
					getContext(), R.layout.videoscreen_item, null);
			// Page width matches the view width, so page i starts at i times width, which is where
			// the snap and fling logic scroll to.
			featureLayout.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
			TextView header = (TextView) featureLayout
					.findViewById(R.id.media_item_info);
			ImageView imageView = (ImageView) featureLayout
					.findViewById(R.id.media_item_image);
			Article art = items.get(i);
			header.setText(art.title);
			// The page's tag holds its index i in items.
			featureLayout.setTag(new ArticleTag(0, i));
			imageView.setTag(art.icon.largeURL);

			ds.imgLoader.DisplayImage(art.icon.largeURL, null, imageView);

			internalWrapper.addView(featureLayout);
		}
	}

	/**
	 * Set articles items
	 * 
	 * @param articles
	 */
	public void setItems(List<Article> articles) {
		// Only stores the list; nothing changes on screen until redraw is called. Until this or
		// clear runs, items is null.
		items = articles;
	}

}
