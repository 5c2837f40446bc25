package lt.talrevio.data.objects;

/**
 * One weather city from the app's raw city list; countryIntID names its country.
 */
public class City {
	public String id;
	public int intID;
	public String title;
	public int countryIntID;
}
