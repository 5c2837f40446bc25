package lt.talrevio.data.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One weather country from the app's raw country list; cities is filled by the settings screen.
 */
public class Country {
	public String id;
	public int intID;
	public String title;
	public List<City> cities = new ArrayList<City>();
}
