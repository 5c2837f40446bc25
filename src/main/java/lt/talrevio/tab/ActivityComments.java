/*
 * Shows one article's comments in pages of ten, loaded on a background thread, and lets the user
 * post a new comment. onCreate looks up the article in the shared DataStore by the three intent
 * indexes, derives the page count from its comment count, wires the navigation buttons and a swipe
 * listener, and starts the first load. Every page change goes through startLoadingDataThread,
 * which shows a progress dialog and runs loadComments off the main thread. loadComments replaces
 * the comments field and posts updateInterfaceWithData, which hands the list to the adapter and
 * dismisses the dialog. The fields page, comments, loadingDialog and alterCount are used by both
 * the UI thread and these worker threads without locking.
 */
package lt.talrevio.tab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataMine;
import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Comment;
import lt.talrevio.tab.layouts.MyRelativeLayout;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ActivityComments extends FrameworkActivity {

	/**
	 * Comment body size in sp, reread from preferences on each onResume and applied by the adapter
	 * whenever it binds a row.
	 */
	float textSize;
	private List<Comment> comments = new ArrayList<Comment>();
	/**
	 * 1-based current page; the navigation methods move it by one or jump to 1 or pageCount.
	 */
	private int page = 1;
	/**
	 * Computed once in onCreate as ceil(commentCount / perPage): 23 comments give 3 pages, 20 give
	 * 2, and 0 gives 0. A successful post raises commentCount but does not change this value.
	 */
	private int pageCount = 0;
	/**
	 * Swipe state: set by the first MOVE of a gesture, with startX as its x position, and cleared
	 * on UP.
	 */
	private boolean readingSwipe = false;
	private float startX = 0.0f;
	/**
	 * Counts post attempts in this activity instance. It grows before each request, whatever the
	 * outcome, and widens the range fetched for page 1.
	 */
	private int alterCount = 0;
	private int perPage = 10;
	/**
	 * The progress dialog on screen, or null. Loading and posting both assign it, and each UI
	 * handler dismisses it and sets it back to null.
	 */
	ProgressDialog loadingDialog = null;
	CustomCommentAdapter adapt;
	ListView myList;
	DataStore ds = DataStore.getInstance();
	Article article;
	Category category;
	int categoryIndex;
	int articleIndex;
	int articleType;
	SharedPreferences prefs;
	MyRelativeLayout mrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(ActivityComments.this);

		mrl = (MyRelativeLayout) View.inflate(this, R.layout.view_comment_list, null);
		this.setContentView(mrl);

		// The name is saved in postCommentInvoke once validation passes, before sending, so it is
		// prefilled here even if that post failed.
		String defaultName = prefs.getString("commentsUserName", null);
		if (defaultName != null) {
			EditText nameEdit = (EditText) findViewById(R.id.edit_name);
			nameEdit.setText(defaultName);
		}

		Button newCommentBtn = (Button) findViewById(R.id.button_new_comment);
		Button toggleFormBtn = (Button) findViewById(R.id.button_toggle_form);
		Button postButton = (Button) findViewById(R.id.button_post_comment);

		postButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				postCommentInvoke();
			}
		});

		// The new-comment button and the toggle button share this listener, which flips the form
		// and the footer.
		OnClickListener toggleCommentForm = new OnClickListener() {
			public void onClick(View v) {
				gotoNewComment();
			}
		};
		if (newCommentBtn != null) {
			newCommentBtn.setVisibility(View.VISIBLE);
			newCommentBtn.setOnClickListener(toggleCommentForm);
		}

		if (toggleFormBtn != null) {
			toggleFormBtn.setOnClickListener(toggleCommentForm);
		}

		TextView header = (TextView) findViewById(R.id.super_header);
		header.setText("KOMENTARAI");

		// horizontal swipe flips between comment pages
		mrl.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The tracker is obtained lazily on the first event of a gesture and recycled on
				// UP. The computed velocity is never read, so only the distance decides the swipe.
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);

				// A tap with no MOVE never sets readingSwipe, so its UP is ignored.
				if (event.getAction() == MotionEvent.ACTION_MOVE && readingSwipe == false) {
					readingSwipe = true;
					startX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP && readingSwipe == true) {
					mVelocityTracker.computeCurrentVelocity(100);
					mVelocityTracker.recycle();
					mVelocityTracker = null;
					readingSwipe = false;
					// Example: start 300, end 220 gives a distance of 80, which is over 50.
					// Because startX minus x is positive, the gesture counts as left and moves to
					// the next page if there is one. A distance of exactly 50 is only logged.
					float distance = Math.abs(event.getX() - startX);
					boolean left;
					if (startX - event.getX() > 0) {
						left = true;
					} else {
						left = false;
					}
					if (distance > 50) {
						if (left) {
							if (page < pageCount) {
								page++;
								startLoadingDataThread();
							}
						} else {
							if (page > 1) {
								page--;
								startLoadingDataThread();
							}
						}
					} else {
						Log.i("mano", "distance " + distance + " is not enough");
					}
				}
				// Returning false leaves the event unconsumed, so the layout's own touch handling
				// still runs.
				return false;
			}
		});

		Bundle bun = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so absent extras select index 0.
		articleIndex = bun.getInt("articleIndex");
		categoryIndex = bun.getInt("categoryIndex");
		articleType = bun.getInt("articleType");

		category = ds.getCategory(articleType, categoryIndex);
		article = ds.getArticleByIndex(articleType, categoryIndex, articleIndex);

		// The float division keeps the remainder, so 23/10 is 2.3 and rounds up to 3.
		pageCount = (int) Math.ceil((float) article.commentCount / (float) perPage);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(this);
		tv.setLayoutParams(params);
		tv.setText(article.title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		tv.setTypeface(null, 1);

		LinearLayout subhead = (LinearLayout) findViewById(R.id.content_subheader);
		subhead.setVisibility(View.GONE);

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		ll.setPadding(10, 10, 10, 8);
		ll.addView(tv);
		LinearLayout line = (LinearLayout) View.inflate(ActivityComments.this, R.layout.line_horizontal, null);
		ll.addView(line);
		ll.setBackgroundColor(Color.parseColor("#f7f7f7"));
		ll.setOrientation(LinearLayout.VERTICAL);

		myList = (ListView) findViewById(R.id.comment_list);
		myList.setEmptyView(findViewById(R.id.comment_empty));
		// The title row is a list header, so it scrolls with the comments. It is added before
		// setAdapter, which older Android versions require.
		myList.addHeaderView(ll);

		adapt = new CustomCommentAdapter();
		myList.setAdapter(adapt);
		adapt.setItems(comments);

		// Both runnables must exist before startLoadingDataThread at the end of onCreate starts a
		// thread that runs loadComments.
		loadComments = new Runnable() {
			public void run() {
				loadComments();
			}
		};

		postComment = new Runnable() {
			public void run() {
				postComment();
			}
		};

		TextView buttonClose = (TextView) findViewById(R.id.button_close);
		if (buttonClose != null) {
			buttonClose.setVisibility(View.VISIBLE);
			OnClickListener closeListener = new OnClickListener() {
				public void onClick(View v) {
					ActivityComments.this.finish();
				}
			};
			buttonClose.setOnClickListener(closeListener);
		}

		TextView buttonFirst = (TextView) findViewById(R.id.button_first);
		if (buttonFirst != null) {
			buttonFirst.setVisibility(View.VISIBLE);
			OnClickListener firstListener = new OnClickListener() {
				public void onClick(View v) {
					gotoFirstPage();
				}
			};
			buttonFirst.setOnClickListener(firstListener);
		}

		TextView buttonLast = (TextView) findViewById(R.id.button_last);
		if (buttonLast != null) {
			buttonLast.setVisibility(View.VISIBLE);
			OnClickListener lastListener = new OnClickListener() {
				public void onClick(View v) {
					gotoLastPage();
				}
			};
			buttonLast.setOnClickListener(lastListener);
		}

		TextView buttonPrev = (TextView) findViewById(R.id.button_prev);
		if (buttonPrev != null) {
			buttonPrev.setVisibility(View.VISIBLE);
			OnClickListener prevListener = new OnClickListener() {
				public void onClick(View v) {
					gotoPrevPage();
				}
			};
			buttonPrev.setOnClickListener(prevListener);
		}

		TextView buttonNext = (TextView) findViewById(R.id.button_next);
		if (buttonNext != null) {
			buttonNext.setVisibility(View.VISIBLE);
			OnClickListener nextListener = new OnClickListener() {
				public void onClick(View v) {
					gotoNextPage();
				}
			};
			buttonNext.setOnClickListener(nextListener);
		}

		hitCounterOnResume = false;
		startLoadingDataThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preference is stored as a string, so it is parsed here. The default of "14" applies
		// when the preference is unset, and a non-numeric value makes parseInt throw.
		textSize = Integer.parseInt(prefs.getString("commentTextSize", "14"));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		super.showHorizontalAd();
	}

	private VelocityTracker mVelocityTracker;

	private Runnable loadComments;
	private Runnable postComment;

	private void postCommentInvoke() {
		EditText nameEdit = (EditText) findViewById(R.id.edit_name);
		EditText commentEdit = (EditText) findViewById(R.id.edit_comment);

		String name = nameEdit.getText().toString().trim();
		String comment = commentEdit.getText().toString();

		// Only the name is trimmed. Both values need at least two characters, so "a" is rejected
		// while a comment of two spaces passes.
		if (name.length() > 1 && comment.length() > 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("commentsUserName", name);
			editor.commit();

			loadingDialog = ProgressDialog.show(ActivityComments.this, "", "Siunčiamas komentaras...", true);
			// postComment rereads both fields on the worker thread, so the name it sends is the
			// untrimmed text.
			Thread thread = new Thread(null, postComment, "MagentoBackground");
			thread.start();
		} else {
			Toast.makeText(getApplicationContext(), "Neteisingi duomenys.", Toast.LENGTH_SHORT).show();
		}
	}

	private void postComment() {
		// Incremented before the request, so failed attempts also raise it.
		alterCount++;
		EditText nameEdit = (EditText) findViewById(R.id.edit_name);
		EditText commentEdit = (EditText) findViewById(R.id.edit_comment);

		String name = nameEdit.getText().toString();
		String comment = commentEdit.getText().toString();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.news-portal.example/_ipad/insert_comment.asp");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// The form sends an empty email field, the name, the comment, the article sid and a random
		// token. "where" is picked from the article type; an unknown type is logged and sent
		// without it.
		nameValuePairs.add(new BasicNameValuePair("pastas", ""));
		nameValuePairs.add(new BasicNameValuePair("vardas", name));
		nameValuePairs.add(new BasicNameValuePair("lx", "YOUR_LX_ID"));
		nameValuePairs.add(new BasicNameValuePair("komentaras", comment));
		nameValuePairs.add(new BasicNameValuePair("id", article.sid));

		// A fresh value for each call, sent as text such as "r0.42…".
		double r = Math.random();
		nameValuePairs.add(new BasicNameValuePair("rand", "r" + r));

		if (articleType == Article.TYPE_NEWS) {
			nameValuePairs.add(new BasicNameValuePair("where", "news"));
		} else if (articleType == Article.TYPE_PAPER) {
			nameValuePairs.add(new BasicNameValuePair("where", "talrevio"));
		} else if (articleType == Article.TYPE_VIDEO) {
			nameValuePairs.add(new BasicNameValuePair("where", "video"));
		} else {
			Log.e("mano", "something went wrong");
		}

		boolean inserted = false;
		try {
			// BasicResponseHandler throws for status codes of 300 or more. That lands in the catch
			// below and leaves inserted false.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = httpclient.execute(httppost, responseHandler);

			Log.v("mano", "Response: " + response);

			// a successful insert answers with <inserted>1</inserted>
			inserted = response.contains("<inserted>1</inserted>");

		} catch (Exception e) {
			// inserted stays false, so the failure is shown
		}
		// Runs after success and failure alike, releasing the client's connections.
		httpclient.getConnectionManager().shutdown();

		// Dismisses the progress dialog first, so that a reload started by a successful post keeps
		// its own dialog. A request that throws counts as a failed post.
		runOnUiThread(updateInterfaceWithData);
		runOnUiThread(inserted ? updateInterfaceWithPostSuccess : updateInterfaceWithPostFailure);
	}

	private Runnable updateInterfaceWithPostSuccess = new Runnable() {
		public void run() {
			updateInterfaceWithPost(true);
		}
	};

	private Runnable updateInterfaceWithPostFailure = new Runnable() {
		public void run() {
			updateInterfaceWithPost(false);
		}
	};

	/**
	 * On success the form is toggled back to hidden, the text is cleared, and the incremented
	 * commentCount is written back to the DataStore. Only page 1 is reloaded, because it holds the
	 * highest-numbered comments, where the new one lands. On failure a toast is shown.
	 */
	private void updateInterfaceWithPost(boolean result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		EditText commentEdit = (EditText) findViewById(R.id.edit_comment);

		if (page == 1 && result) {
			// gotoNewComment toggles, so this hides the form only because it was visible while
			// posting.
			gotoNewComment();
			commentEdit.setText("");
			article.commentCount++;
			ds.updateArticleByIndex(articleType, categoryIndex, articleIndex, article);
			startLoadingDataThread();
		} else if (result) {
			commentEdit.setText("");
			gotoNewComment();
			article.commentCount++;
			ds.updateArticleByIndex(articleType, categoryIndex, articleIndex, article);
		} else if (!result) {
			Toast.makeText(getApplicationContext(), "Komentaro įrašyti nepavyko...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the form and the footer in opposite visibility states, whichever one was showing.
	 */
	private void gotoNewComment() {
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
		RelativeLayout form = (RelativeLayout) findViewById(R.id.new_comment_form);

		if (form.getVisibility() == View.GONE) {
			form.setVisibility(View.VISIBLE);
			footer.setVisibility(View.GONE);
		} else {
			form.setVisibility(View.GONE);
			footer.setVisibility(View.VISIBLE);
		}
	}

	private void gotoFirstPage() {
		if (page != 1) {
			page = 1;
			startLoadingDataThread();
		}
	}

	/**
	 * With pageCount 0, page 1 differs from 0, so page becomes 0 and a load starts; loadComments
	 * then resets it to 1.
	 */
	private void gotoLastPage() {
		if (page != pageCount) {
			page = pageCount;
			startLoadingDataThread();
		}
	}

	private void gotoNextPage() {
		if (page < pageCount) {
			page++;
			startLoadingDataThread();
		}
	}

	private void gotoPrevPage() {
		if (page > 1) {
			page--;
			startLoadingDataThread();
		}
	}

	private void startLoadingDataThread() {
		// Each load gets its own dialog, which updateInterfaceWithData dismisses when the thread
		// posts back.
		loadingDialog = ProgressDialog.show(ActivityComments.this, "", "Kraunasi komentarai...", true);
		Thread thread = new Thread(null, loadComments, "MagentoBackground");
		thread.start();
	}

	private Runnable updateInterfaceWithData = new Runnable() {
		public void run() {
			updateInterfaceWithData();
		}
	};

	private void updateInterfaceWithData() {
		// Position 0 is the title header, so each refresh scrolls back to the top.
		myList.setSelection(0);
		if (comments != null) {
			adapt.setItems(comments);
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		super.hitCounter();
		super.showHorizontalAd();
	}

	private void loadComments() {
		try {
			// The list is replaced before the fetch, so an exception leaves it empty and the list
			// shows its empty view.
			comments = new ArrayList<Comment>();
			DataMine dl = new DataMine();

			if (page < 1) {
				page = 1;
			}
			// Page 1 takes the highest indexes. For 23 comments, page 1 gives 13..22 before
			// widening, page 2 gives 3..12, and page 3 gives from −7 and to 2. Since to is
			// computed before from is clamped to 0, page 3 fetches 0..2.
			int from = article.commentCount - (page) * perPage;
			int to = from + perPage - 1;
			if (from < 0) {
				from = 0;
			}

			if (page == 1) {
				// ceil(random*9) is 1..9, or 0 if random returns exactly 0. So page 1 asks for 11
				// to 19 extra positions plus one per post attempt, for example up to index
				// 22+10+5, or 37, when random gives 5 and nothing was posted.
				to += 10 + alterCount + (int)Math.ceil(Math.random()*9);
			}

			Log.v("mano", "ArticleID: " + article.sid + " : From: " + from + " to: " + to);
			comments = dl.loadComments(articleType, article.sid, from, to);
		} catch (Exception e) {
			Log.e("mano", "error:" + e.getMessage());
		}
		// Posted after a failure too, so the progress dialog is dismissed.
		runOnUiThread(updateInterfaceWithData);
	}

	/**
	 * Every row is disabled, so rows are neither clickable nor selectable.
	 */
	private class CustomCommentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Comment> comments = new ArrayList<Comment>();

		public CustomCommentAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Stores the given list itself; the activity replaces its comments list on each load
		 * instead of mutating the one held here.
		 */
		public void setItems(List<Comment> newItems) {
			comments = newItems;
			notifyDataSetChanged();
		}

		public int getCount() {
			return comments.size();
		}

		public Comment getItem(int position) {
			return comments.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Recycled rows carry a ViewHolder in their tag, so the three child lookups happen only
		 * when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			getItemViewType(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.row_comment_list, null);

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.text = (TextView) convertView.findViewById(R.id.text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Comment com = comments.get(position);

			// Shown as the comment number, a dot and the author, e.g. "5. " followed by the name.
			holder.name.setText(String.valueOf(com.nr) + ". " + com.name);

			// Set on every bind, so rows bound after onResume pick up a changed size.
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			holder.text.setText(com.text);
			holder.date.setText(com.date);

			return convertView;
		}
	}

	/**
	 * Caches a row's three text views so they are not looked up again on each bind.
	 */
	public static class ViewHolder {
		public TextView name;
		public TextView date;
		public TextView text;
	}
}
