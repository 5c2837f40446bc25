/*
 * Holds the app's feed and image URL strings in one process-wide instance. getSingletonObject
 * creates it lazily under the class lock. The constructor presets only the weather URL, and loaded
 * starts false so callers can tell whether the other fields still need filling.
 */
package lt.talrevio.tab;

public class AppSettings 
{
	//general setup links
	public String last_daily_url;
	public String top6_url;
	public String news_artiles_by_topic_url;
	public String weather_for_city;
	public String news_photo_url;
	public String daily_photo_url;
	public String daily_articles;
	public String news_comments_url;
	public String news_article_by_id;
	public String daily_article_by_id;

	public String video_list;
	public String video_photo_url;
	public String video_comments_url;
	
	public String lr_first_page_img_url;

	public String str_list_by_tema;

	public String lr_comments_url;
	
	/**
	 * FrameworkActivity.loadSettingsIfNeeded skips ds.loadSettings once this is true.
	 */
	public boolean loaded = false;

	private static AppSettings singletonObject;
    
	/** A private Constructor prevents any other 
     * class from instantiating.
     */
    private AppSettings()
    { 
    	this.weather_for_city = "http://www1.newsportal.example/_ixml/cache_orai_xml.asp";
    	loaded = false;
    }

    /** Static 'instance' method */
    public static synchronized AppSettings getSingletonObject() {
        if (singletonObject == null) {
            singletonObject = new AppSettings();
        }
        return singletonObject;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      // Refusing to clone keeps the instance from getSingletonObject the only one.
      throw new CloneNotSupportedException(); 
    }

}
