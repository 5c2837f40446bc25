/*
 * Shows the weather forecast, one row per day, for the city saved under the weatherCity
 * preference. onCreate builds the view and the adapter. onResume reads the preference on every
 * return, fetches that city's WeatherData from the DataStore and hands its forecast list to the
 * adapter, so a city changed in settings appears on coming back. Each row's weekday name is worked
 * out from the forecast's date string.
 */
package lt.talrevio.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Forecast;
import lt.talrevio.data.objects.WeatherData;

public class ActivityWeather extends FrameworkActivity {

	ListView myList;
	WeatherListAdapter adapt;
	public Calendar calendar;
	/**
	 * Parses dates written as year-month-day; one static instance serves the whole class.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	DataStore ds = DataStore.getInstance();
	/**
	 * Indexed by weekDayFromString minus one, so entry 0 serves day 1 (Monday) and entry 6 serves
	 * day 7 (Sunday).
	 */
	String[] weekDays;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calendar = Calendar.getInstance();
		weekDays = getResources().getStringArray(R.array.week_days); 
	    setContentView(R.layout.view_weather);
	    TextView stitle = (TextView) findViewById(R.id.super_header);
        stitle.setText("ORAI");
        TextView buttonClose = (TextView) findViewById(R.id.button_close);
	    // The close button is optional in the layout; it is shown and wired only when present.
	    if (buttonClose != null) {
	    	buttonClose.setVisibility(View.VISIBLE);
	    	View.OnClickListener closeListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityWeather.this.finish();
				}
			};
			buttonClose.setOnClickListener(closeListener);
	    }
	    myList = (ListView) findViewById(R.id.weather_list);
	    // The empty view is shown while the adapter has no rows.
	    myList.setEmptyView(findViewById(R.id.list_empty));
	    
	    adapt = new WeatherListAdapter();
	    myList.setAdapter(adapt);
	    
	    super.attachDefaultListeners();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "1" is used when no city has been saved yet.
        String currentCity = prefs.getString("weatherCity", "1");
        
        DataStore ds = DataStore.getInstance();
        WeatherData wd = ds.getWeatherForCity(currentCity);
        
        TextView tv = (TextView) findViewById(R.id.subheader_category_title);
		tv.setText(wd.city.title.toUpperCase());
		adapt.setItems(wd.forecast);
    }    
	
	/**
	 * Converts Calendar's Sunday-first numbering (Sunday 1 through Saturday 7) to Monday-first 1
	 * through 7. Example: Sunday is 1 and becomes 7; Wednesday is 4 and becomes 3.
	 */
	public int weekDayFromString(String str){
		calendar.setTime(dateFromString(str));
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if(day == Calendar.SUNDAY){
			day = 7;
		}else{
			day--;
		}
		return day;
	}
	
	/**
	 * Parsing starts at position 0. With a ParsePosition, SimpleDateFormat returns null on failure
	 * instead of throwing.
	 */
	public Date dateFromString(String str){
		return sdf.parse(str, new ParsePosition(0));
	}
	
	public static class ViewHolder {
		public TextView date;
		public TextView tempDay;
		public TextView tempNight;
		public ImageView icon;
	}
	

	private class WeatherListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		private List<Forecast> forecast = new ArrayList<Forecast>();
	
		public WeatherListAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setItems(List<Forecast> newItems){
			this.forecast = newItems;
			notifyDataSetChanged();
		}	
		
		@Override
		public int getCount() {
			return this.forecast.size();
		}
	
	
		@Override
		public Forecast getItem(int position) {
			return this.forecast.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean areAllItemsEnabled(){
			// Together with isEnabled, this makes forecast rows not clickable.
			return false;
		}
		
		
		@Override
		public boolean isEnabled(int position){
			return false;
		}
		
		
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.row_weather, null);
				holder.date = (TextView) convertView.findViewById(R.id.w_date);
				holder.tempDay = (TextView) convertView.findViewById(R.id.w_temp_day);
				holder.tempNight = (TextView) convertView.findViewById(R.id.w_temp_night);
				holder.icon = (ImageView) convertView.findViewById(R.id.w_icon);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Forecast fore = this.forecast.get(position);
			holder.icon.setTag(fore.icon);
    		ds.imgLoader.DisplayImage(fore.icon, null, holder.icon);
    		// The weekday, 1 through 7, minus one indexes weekDays.
    		holder.date.setText(weekDays[weekDayFromString(fore.day)-1]);
    		
    		// The first row labels its night temperature as the nearest night; other rows use the
    		// plain night label.
    		if(position != 0){
    			holder.tempDay.setText("Dien\u0105: "+fore.dayTemp+"\u00b0C");
    			holder.tempNight.setText("Nakt\u012f: "+fore.nightTemp+"\u00b0C");
    		}else{
    			holder.tempDay.setText("Dien\u0105: "+fore.dayTemp+"\u00b0C");
    			holder.tempNight.setText("Artimiausi\u0105 nakt\u012f: "+fore.nightTemp+"\u00b0C");
    		}
    		return convertView;
		}
	}
}
