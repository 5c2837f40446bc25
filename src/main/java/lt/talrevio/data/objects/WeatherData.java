package lt.talrevio.data.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A city's forecast; cint is the city's id as an int.
 */
public class WeatherData {
	public int cint;
	public City city;
	public List<Forecast> forecast = new ArrayList<Forecast>();
}
