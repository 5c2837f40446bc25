/*
 * Checks the weather screen for a city saved in preferences: its header, a forecast list with one
 * row per day, the summary that showWeather fills in, and the close button.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeatherTest extends AppTest {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void savedCitysForecastOneRowADay() {
        // The city is committed synchronously before the activity starts, so the screen reads city
        // "6", titled TALINAS.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weatherCity", "6").commit();
        ActivityWeather a = Robolectric.setupActivity(ActivityWeather.class);
        assertEquals("TALINAS", text(a.getWindow().getDecorView(), R.id.subheader_category_title));
        ListView list = (ListView) a.findViewById(R.id.weather_list);
        // Two days give two rows.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The first day's night label reads "Artimiausią naktį", while later days read "Naktį".
        assertEquals("Ketvirtadienis", text(first, R.id.w_date));
        assertEquals("Dieną: -4°C", text(first, R.id.w_temp_day));
        assertEquals("Artimiausią naktį: -9°C", text(first, R.id.w_temp_night));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Penktadienis", text(second, R.id.w_date));
        assertEquals("Naktį: -8°C", text(second, R.id.w_temp_night));

        // showWeather fills the summary: the city, the main temperature, and the day and night
        // temperatures in a "D: x° | N: y°" pattern.
        a.showWeather();
        assertEquals("TALINAS", text(a.getWindow().getDecorView(), R.id.w_city));
        assertEquals("-4°", text(a.getWindow().getDecorView(), R.id.w_main_temp));
        assertEquals("D: -4° | N: -9°", text(a.getWindow().getDecorView(), R.id.w_temps));
        // The close button finishes the activity.
        a.findViewById(R.id.button_close).performClick();
        assertEquals(true, a.isFinishing());
    }
}
