/*
 * SAX handler for the country and city lists. readingCountries must be set before parsing, because
 * both startElement and endElement branch on it. In country mode each salis becomes a Country with
 * id, intID and title. In city mode each miestas becomes a City, and a salis inside it gives the
 * city's country number instead of a new country. Results stay in the public lists.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Country;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Weather location list parser for the raw lists: salis elements give countries when
 * readingCountries is set, miestas elements give cities otherwise.
 */
public class LocationHandler extends DefaultHandler {

    private StringBuilder builder;

    public boolean readingCountries = false;
    public List<City> cities = new ArrayList<City>();
    public List<Country> countries = new ArrayList<Country>();

    private City city;
    private Country country;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        String str = builder.toString().trim();
        // The same id and pavadinimas tags fill either the current Country or the current City,
        // depending on the mode, and the value is already trimmed.
        if (readingCountries) {
            if (localName.equalsIgnoreCase("salis")) {
                countries.add(country);
            } else if (localName.equalsIgnoreCase("id")) {
                country.id = str;
                // The id is kept both as text and as an int: " 12 " gives id "12" and intID 12,
                // while empty or non-numeric text throws NumberFormatException.
                country.intID = Integer.parseInt(str);
            } else if (localName.equalsIgnoreCase("pavadinimas")) {
                country.title = str;
            }
        } else {
            if (localName.equalsIgnoreCase("miestas")) {
                cities.add(city);
            } else if (localName.equalsIgnoreCase("id")) {
                city.id = str;
                city.intID = Integer.parseInt(str);
            } else if (localName.equalsIgnoreCase("salis")) {
                // In city mode salis is a child of miestas holding its country's number, which
                // must parse as an int.
                city.countryIntID = Integer.parseInt(str);
            } else if (localName.equalsIgnoreCase("pavadinimas")) {
                city.title = str;
            }
        }
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (readingCountries && localName.equalsIgnoreCase("salis")) {
            country = new Country();
        } else if (!readingCountries && localName.equalsIgnoreCase("miestas")) {
            city = new City();
        }
    }

}
