package lt.talrevio.data.objects;

/**
 * One day of a forecast; day is "yyyy-MM-dd" and icon an image URL.
 */
public class Forecast {
	public String day;
	public String dayTemp;
	public String nightTemp;
	public String icon;
}
