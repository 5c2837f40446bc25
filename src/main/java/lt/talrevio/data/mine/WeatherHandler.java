/*
 * SAX handler that fills one WeatherData. Opening miestas creates its City, whose id and title
 * come from id and pavadinimas. Each diena opening creates a Forecast, which data, temp_diena,
 * temp_naktis and ikona fill and which is appended when diena closes. Every value is trimmed
 * before it is stored.
 */
package lt.talrevio.data.mine;

import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Forecast;
import lt.talrevio.data.objects.WeatherData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One city's forecast parser: a miestas element names the city, each diena element is one day.
 */
public class WeatherHandler extends DefaultHandler {

    private StringBuilder builder;

    public WeatherData wd = new WeatherData();
    private Forecast fore;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        String str = builder.toString().trim();
        if (localName.equalsIgnoreCase("diena")) {
            wd.forecast.add(fore);
            // Once the day is stored, fore is null, so day fields found outside a diena throw
            // NullPointerException instead of changing the stored day.
            fore = null;
        } else if (localName.equalsIgnoreCase("id")) {
            wd.city.id = str;
            wd.city.intID = Integer.parseInt(str);
            // cint repeats the parsed city id; id "1" gives intID 1 and cint 1. An id that closes
            // before miestas opens meets a null city.
            wd.cint = wd.city.intID;
        } else if (localName.equalsIgnoreCase("pavadinimas")) {
            wd.city.title = str;
        } else if (localName.equalsIgnoreCase("data")) {
            fore.day = str;
        } else if (localName.equalsIgnoreCase("temp_diena")) {
            fore.dayTemp = str;
        } else if (localName.equalsIgnoreCase("temp_naktis")) {
            fore.nightTemp = str;
        } else if (localName.equalsIgnoreCase("ikona")) {
            fore.icon = str;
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
        if (localName.equalsIgnoreCase("miestas")) {
            wd.city = new City();
        } else if (localName.equalsIgnoreCase("diena")) {
            fore = new Forecast();
        }
    }

}
