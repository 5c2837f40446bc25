/*
 * Builds the settings screen in code: two text-size lists, a weather country and city pair, and
 * two image-hiding checkboxes, each stored in the default shared preferences under its key. The
 * country and city choices come from the DataStore singleton's country and city lists, which
 * onCreate loads from XML before the hierarchy is built. Picking a country calls
 * updateCityPreference, which rebuilds the city list, selects that country's first city and
 * retitles both entries. Picking a city calls cityPreferenceChanged, which retitles the city
 * entry. Both handlers share currentCountry, countriesPref and cityPref.
 */
package lt.talrevio.tab;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Country;
import lt.talrevio.data.objects.WeatherData;

public class ActivitySettings extends PreferenceActivity {
	
	/**
	 * Shared singleton; its countries and cities lists feed both weather lists.
	 */
	DataStore ds = DataStore.getInstance();
	/**
	 * Country whose cities the city list shows. It is set while the hierarchy is built and
	 * replaced when another country is picked. Its cities list is filled once and then kept on the
	 * Country object.
	 */
	Country currentCountry = null;
	ListPreference cityPref;
	ListPreference countriesPref;
	WeatherData wd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must run before createPreferenceHierarchy, which reads ds.countries and ds.cities.
        ds.loadRequiredXMLFiles();
        
        setPreferenceScreen(createPreferenceHierarchy());
        setTitle("talrevio.lt : aplinkos nustatymai");
    }
    
	private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
 
        // Dialog-based preferences
        PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
        dialogBasedPrefCat.setTitle("Skaitymas");
        root.addPreference(dialogBasedPrefCat);
 
        // List preference
        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(R.array.text_size_titles);
        listPref.setEntryValues(R.array.text_size_values);
        listPref.setDefaultValue("14");
        listPref.setDialogTitle("Pasirinkite...");
        listPref.setKey("articleTextSize");
        listPref.setTitle("Straipsnių teksto dydis");
        listPref.setSummary("Pasirinkite norimą straipsnių teksto dydį.");
        dialogBasedPrefCat.addPreference(listPref);
        
        // List preference
        ListPreference listPref2 = new ListPreference(this);
        listPref2.setEntries(R.array.text_size_titles);
        listPref2.setEntryValues(R.array.text_size_values);
        listPref2.setDefaultValue("14");
        listPref2.setDialogTitle("Pasirinkite...");
        listPref2.setKey("commentTextSize");
        listPref2.setTitle("Komentarų teksto dydis");
        listPref2.setSummary("Pasirinkite norimą komentarų teksto dydį.");
        dialogBasedPrefCat.addPreference(listPref2);

        
        //ORAI
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved country id, or "1" when nothing has been stored yet.
        String currentCountryID = prefs.getString("weatherCountry","1");
        List<Country> countries = ds.countries;
        List<City> cities = ds.cities;
        
        int countryCount = countries.size();
        int cityCount = cities.size();
        
        CharSequence[] countryNames = new CharSequence[countryCount]; 
        CharSequence[] countryIDs = new CharSequence[countryCount]; 
        
        //1. get country list filled up
        for(int i=0;i<countryCount;i++){
        	Country country = countries.get(i);
        	// Ids are compared here as strings, ignoring case, while updateCityPreference matches
        	// on the numeric intID.
        	if(country.id.equalsIgnoreCase(currentCountryID)){
        		this.currentCountry = country;
        	}
        	countryNames[i] = country.title;
        	countryIDs[i] = country.id;
        }
        // When the saved id matches no country, the first country is used, so the country list
        // must not be empty.
        if(currentCountry == null){
        	currentCountry = countries.get(0);
        }
        
        //2. get current country cities
        if(currentCountry.cities.size() == 0){
	        for(int i=0;i<cityCount;i++){
	        	City city = cities.get(i);
	        	if(city.countryIntID == currentCountry.intID){
	        		currentCountry.cities.add(city);
	        	}
	        }
        }
        // With no saved city, the country's first city is the default, so the current country
        // needs at least one city.
        String currentCityID = prefs.getString("weatherCity", currentCountry.cities.get(0).id);
        
        int currentCityCount = currentCountry.cities.size();
        // Fallback when the saved city id is not among this country's cities, for example a city
        // saved under another country.
        City currentCity = currentCountry.cities.get(0);
        
        CharSequence[] cityNames = new CharSequence[currentCityCount]; 
        CharSequence[] cityIDs = new CharSequence[currentCityCount];
        
        for(int i=0;i<currentCityCount;i++){
        	City city = currentCountry.cities.get(i);
        	if(currentCityID.equalsIgnoreCase(city.id)){
        		currentCity = city;
        	}
        	cityNames[i] = city.title;
        	cityIDs[i] = city.id;
        }
        
        
        PreferenceCategory weatherCat = new PreferenceCategory(this);
        weatherCat.setTitle("Orai");
        root.addPreference(weatherCat);
        
        // List preference
        countriesPref = new ListPreference(this);
        countriesPref.setEntries(countryNames);
        countriesPref.setEntryValues(countryIDs);
        countriesPref.setDefaultValue("1");
        countriesPref.setDialogTitle("Pasirinkite...");
        countriesPref.setKey("weatherCountry");
        // The title shows the chosen country's name and the summary shows the prompt, so the entry
        // reads as the current value.
        countriesPref.setTitle(currentCountry.title);
        countriesPref.setSummary("Pasirinkite šalį");
        weatherCat.addPreference(countriesPref);
        // Returning false stops the framework from storing newValue itself, so setValue stores it
        // first and the city list is then rebuilt for that country.
        countriesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String str = newValue.toString();
				countriesPref.setValue(str);
				updateCityPreference(str);
				return false;
			}
        });
        
        // List preference
        cityPref = new ListPreference(this);
        cityPref.setEntries(cityNames);
        cityPref.setEntryValues(cityIDs);
        // The default is the resolved city id, so the list opens on the saved city.
        cityPref.setDefaultValue(currentCityID);
        cityPref.setDialogTitle("Pasirinkite...");
        cityPref.setKey("weatherCity");
        cityPref.setTitle(currentCity.title);
        cityPref.setSummary("Pasirinkite miestą");
        weatherCat.addPreference(cityPref);
        // Same pattern as the country list: the value is stored with setValue, then the title is
        // updated from the chosen city.
        cityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String str = newValue.toString();
				cityPref.setValue(str);
				cityPreferenceChanged(str);
				return false;
			}
		});
        
        
        
        
 
        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle("Grafiniai elementai");
        root.addPreference(inlinePrefCat);
 
        // Toggle preference
        CheckBoxPreference togglePref = new CheckBoxPreference(this);
        togglePref.setKey("hideArticleImages"); 
        togglePref.setTitle("Nerodyti paveikslėlių straipsniuose");
        inlinePrefCat.addPreference(togglePref);
        
        // Toggle preference
        CheckBoxPreference togglePref2 = new CheckBoxPreference(this);
        togglePref2.setKey("hideListImages"); 
        togglePref2.setTitle("Nerodyti paveikslėlių straipsnių sąrašuose");
        inlinePrefCat.addPreference(togglePref2);
        
        return root;
    }
    
    /**
     * Finds the country by numeric id, loads its cities if they are not cached yet, refills the
     * city list and selects the first city. For countryID "3" the loop picks the Country whose
     * intID is 3. If none matches, currentCountry stays as it was. Integer.parseInt throws on a
     * non-numeric id.
     */
    private void updateCityPreference(String countryID){
    	int cid = Integer.parseInt(countryID);
    	List<Country> countries = ds.countries;
        List<City> cities = ds.cities;
        int countryCount = countries.size();
        int cityCount = cities.size();
        //get country object
        for(int i=0;i<countryCount;i++){
        	Country country = countries.get(i);
        	if(country.intID == cid){
        		currentCountry = country;
        		break;
        	}
        }
        // get city list
        if(currentCountry.cities.size() == 0){
	        for(int i=0;i<cityCount;i++){
	        	City city = cities.get(i);
	        	if(city.countryIntID == currentCountry.intID){
	        		currentCountry.cities.add(city);
	        	}
	        }
        }
        
        int currentCityCount = currentCountry.cities.size();
        CharSequence[] cityNames = new CharSequence[currentCityCount]; 
        CharSequence[] cityIDs = new CharSequence[currentCityCount];
        for(int i=0;i<currentCityCount;i++){
        	City city = currentCountry.cities.get(i);
        	cityNames[i] = city.title;
        	cityIDs[i] = city.id;
        }
        countriesPref.setTitle(currentCountry.title);
        cityPref.setEntries(cityNames);
        cityPref.setEntryValues(cityIDs);
        // The first city becomes both the default and the stored value, so switching country
        // always resets the city choice. This needs the country to have at least one city.
        cityPref.setDefaultValue(cityIDs[0]);
        cityPref.setValue(cityIDs[0].toString());
        // Retitles the city entry to match the city just selected.
        cityPreferenceChanged(cityIDs[0].toString());
    }
    
    /**
     * Retitles the city entry with the current country's city whose intID equals cityID, falling
     * back to the first city when none matches. With a single city the loop is skipped, because
     * that city is the only candidate.
     */
    private void cityPreferenceChanged(String cityID){
    	int cid = Integer.parseInt(cityID);
    	
    	
    	int currentCityCount = currentCountry.cities.size();
        City currentCity = currentCountry.cities.get(0);
        
        if(currentCityCount > 1){
        	for(int i=0;i<currentCityCount;i++){
            	City city = currentCountry.cities.get(i);
            	if(city.intID == cid){
            		currentCity = city;
            	}
	        }
        }
        cityPref.setTitle(currentCity.title);
    }
}
