/*
 * Checks the settings screen: its text size values, the image options, and the weather country and
 * city lists. The change listeners are called directly, and the test reads the titles they set and
 * the city they save.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    @Test
    public void textSizesWeatherListsAndANewCountryResetsTheCity() {
        ActivitySettings a = Robolectric.setupActivity(ActivitySettings.class);
        ListPreference size = (ListPreference) a.findPreference("articleTextSize");
        // Text sizes are stored as these string values.
        assertArrayEquals(new CharSequence[] {"12", "14", "18", "22"}, size.getEntryValues());
        assertNotNull(a.findPreference("commentTextSize"));
        assertNotNull(a.findPreference("hideArticleImages"));
        assertNotNull(a.findPreference("hideListImages"));

        ListPreference country = (ListPreference) a.findPreference("weatherCountry");
        ListPreference city = (ListPreference) a.findPreference("weatherCity");
        assertArrayEquals(new CharSequence[] {"Lietuva", "Latvija", "Estija"}, country.getEntries());
        assertArrayEquals(new CharSequence[] {"Vilnius", "Kaunas", "Klaipėda"}, city.getEntries());
        assertEquals("Vilnius", city.getTitle());

        // Choosing country value "2" retitles the country as Latvija and refills the city list. It
        // also saves that country's first city, which is why weatherCity becomes "4" and the title
        // Ryga.
        country.getOnPreferenceChangeListener().onPreferenceChange(country, "2");
        assertEquals("Latvija", country.getTitle());
        assertArrayEquals(new CharSequence[] {"Ryga", "Liepoja"}, city.getEntries());
        assertEquals("Ryga", city.getTitle());
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(a).getString("weatherCity", null));

        // With Latvija's list, city value "5" is Liepoja and is saved as chosen.
        city.getOnPreferenceChangeListener().onPreferenceChange(city, "5");
        assertEquals("Liepoja", city.getTitle());
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(a).getString("weatherCity", null));
    }
}
