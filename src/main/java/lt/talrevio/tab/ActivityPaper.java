/*
 * Lists the current newspaper's articles grouped by section. onCreate builds the list and starts a
 * background thread running loadRowList, which loads settings and the current paper from
 * DataStore. That thread then posts updateInterfaceWithData to the UI thread, whether or not the
 * load succeeded. The posted method turns paper.cats into section header rows followed by article
 * rows and hands them to CustomPaperAdapter. Tapping a row opens ActivityArticle with the row's
 * indices and the paper type.
 */
package lt.talrevio.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.tab.layouts.MyLinearLayout;

public class ActivityPaper  extends FrameworkActivity {
	
	PaperSection paper = null;
	CustomPaperAdapter adapt;
	ListView myList;
	List<RowObject> rows;	
		
	ImageLoader imageLoader;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
		  this.type = Article.TYPE_PAPER;
		    
	      // A separate loader on the application context fetches the row images for this screen.
	      imageLoader=new ImageLoader(this.getApplicationContext());
		  MyLinearLayout mll = (MyLinearLayout) View.inflate(this, R.layout.view_article_list,null); 
		  setContentView(mll);		
		  
		  myList  = (ListView) findViewById(R.id.list_view); 
		  // The empty view shows while the list has no rows: during loading and after a failed
		  // load.
		  myList.setEmptyView(findViewById(R.id.list_empty_view));
			
		  LinearLayout ll = (LinearLayout) findViewById(R.id.content_subheader);
		  ll.setVisibility(View.GONE);
		
		  TextView sh = (TextView) findViewById(R.id.super_header);
		  sh.setText("DIENRAŠTIS");
		  
		  // Must be assigned before the thread below is created, because the thread takes the
		  // field's value at construction.
		  loadRowList = new Runnable() {
				public void run() {
					loadRowList();
				}
		  };
		  
		  adapt = new CustomPaperAdapter();
		  myList.setAdapter(adapt);
		  myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                gotoArticle(position);
	            }
	      });	
		  Thread thread = new Thread(null, loadRowList, "MagentoBackground");
		  thread.start(); 
		  super.attachDefaultListeners();
	}
	
	/**
	 * The position indexes rows, the same list the adapter holds. Only indices and the paper type
	 * are passed, with no ids.
	 */
	private void gotoArticle(int idx) {
		RowObject r = this.rows.get(idx);        
        Intent myIntent = new Intent();
        myIntent.setClassName(this, ActivityArticle.class.getName());          
        myIntent.putExtra("categoryIndex",r.categoryIndex);
        myIntent.putExtra("articleIndex",r.articleIndex);
        myIntent.putExtra("articleType",Article.TYPE_PAPER);
        startActivity(myIntent);
	}
	
	/**
	 * Shows the paper rows, using each row's type as its view type, which must lie between 0 and
	 * 2. setItems replaces the list and refreshes the view.
	 */
	private class CustomPaperAdapter extends BaseAdapter {
		
		private List<RowObject> rows = new ArrayList<RowObject>();
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public CustomPaperAdapter() {
		}
		
		public void setItems(List<RowObject> newItems) {
		   	this.rows = newItems;
		   	this.notifyDataSetChanged();
		 }
		
		public int getItemViewType(int position) {
		  	RowObject r = this.rows.get(position);		    
		    return r.type;
		 }
		  
		 public int getViewTypeCount() {
		    return 3;
		 }
		
		public int getCount() {
		    return rows.size();
		}
		
		public RowObject getItem(int position) {
			return rows.get(position);
		}
		
		public long getItemId(int position) {
		   return position;
		 }
		
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {	
			int type = getItemViewType(position);
			RowObject r = rows.get(position);
			ViewHolder holder;
			if (convertView == null) {
		        holder = new ViewHolder();     
		        
		        // Each row type inflates its own layout; recycled views come only from rows of the
		        // same type, so the holder matches.
		        switch (type) {
		            case RowObject.TYPE_ARTICLE: 
		            	convertView = mInflater.inflate(R.layout.row_paper_article_list, null);
		            	break;
		            case RowObject.TYPE_CATEGORY: 
		            	convertView = mInflater.inflate(R.layout.row_category_title, null);
		            	break;
		            case RowObject.TYPE_ARTICLE_MAIN: 
		            	convertView = mInflater.inflate(R.layout.block_main_article, null);
		            	break;
		        }		   	
		        holder.title = (TextView) convertView.findViewById(R.id.title);
		        holder.image = (ImageView) convertView.findViewById(R.id.image);
		        holder.teaser = (TextView) convertView.findViewById(R.id.teaser);
				convertView.setTag(holder);
		       
			} else {
		        holder  = (ViewHolder) convertView.getTag(); 
			}
			if (type==RowObject.TYPE_CATEGORY) {
		    	holder.title.setText(r.title.toUpperCase());
		    } else {
		    	holder.title.setText(r.title);
		    }
			
			// Recycled views keep their old visibility, so each branch sets it explicitly.
			if (r.teaser != null) {
				holder.teaser.setVisibility(View.VISIBLE);
				holder.teaser.setText(r.teaser);
			} else {
				holder.teaser.setVisibility(View.GONE);
			}
			
			if (r.image != null && holder.image != null) {
				holder.image.setVisibility(View.VISIBLE);
				// Main-article rows load the large image and other rows load the small one. The
				// tag holds the URL being requested.
				if (type==RowObject.TYPE_ARTICLE_MAIN) {
					holder.image.setTag(r.image.largeURL);
					imageLoader.DisplayImage(r.image.largeURL, null, holder.image);
				} else {
					holder.image.setTag(r.image.smallURL);
					imageLoader.DisplayImage(r.image.smallURL, null, holder.image);
				}
			} else {
				holder.image.setVisibility(View.GONE);
			}
		    return convertView;
		}
	}
  
	private Runnable loadRowList;
  
	public static class ViewHolder {
		public TextView title = null;
		public TextView teaser = null;
		public ImageView image = null;
	}
  
	private Runnable updateInterfaceWithData = new Runnable() {
		public void run() {
			updateInterfaceWithData();
		}
	};
  
	/**
	 * Runs on the UI thread. Each section adds a header row, then one row per article. For
	 * example, sections with 3 and 0 articles give 1+3+1 = 5 rows, with headers at positions 0 and
	 * 4.
	 */
	private void updateInterfaceWithData(){
		  // A failed load leaves paper null, and the list stays empty.
		  if (paper == null) {
			  return;
		  }
		  rows = new ArrayList<RowObject>();  
		  for (int i=0;i<this.paper.cats.size();i++) {
			  Category cat =  paper.cats.get(i);     
			  RowObject r = new RowObject();
			  r.type = RowObject.TYPE_CATEGORY;
			  r.title = cat.title;
			  r.categoryIndex = i;
			  rows.add(r);		  
			  for (int j=0;j<cat.articles.size();j++) {
				  Article art = cat.articles.get(j);
				  RowObject r1 = new RowObject();
				  r1.type = RowObject.TYPE_ARTICLE;
				  r1.title = art.getFullTitle();
				  // A row gets an image only when its article has an icon; otherwise the adapter
				  // hides the image.
				  if (art.icon!=null) {					  
					  r1.image = art.icon;
				  }
				  rows.add(r1);
				  r1.categoryIndex = i;
				  r1.articleIndex = j;
			  }
			  
		  }
		  adapt.setItems(rows);
	}
	
	  
	/**
	 * Runs on the background thread. An exception is only logged and paper keeps its previous
	 * value, so the posted update returns early if paper is still null.
	 */
	private void loadRowList(){
		 try {
		 	DataStore ds = DataStore.getInstance();
			loadSettingsIfNeeded();
			paper = ds.getCurrentPaper();		
		  } catch (Exception e){
		  	Log.e("mano","error: "+e.getMessage());
		  }	  
		  // The update is posted after the try block, so it runs after both success and failure.
		  runOnUiThread(updateInterfaceWithData);
	}	
	
}
