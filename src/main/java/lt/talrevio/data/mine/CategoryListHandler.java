/*
 * SAX handler that collects categories. A Category is made when skiltis opens, and its id and
 * pavadinimas are filled from the text buffered since the previous closing tag. It joins the list
 * when skiltis closes. getItems returns the list in document order.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Category;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * News category list parser; each skiltis element is one category with its id and title.
 */
public class CategoryListHandler extends DefaultHandler {

    private StringBuilder builder;

    private List<Category> items = new ArrayList<Category>();
    private Category cat;

    public List<Category> getItems() {
        return items;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("skiltis")) {
            items.add(cat);
        } else if (localName.equalsIgnoreCase("id")) {
            // The text is trimmed before parsing, so " 2 " gives 2, but an empty or non-numeric id
            // throws NumberFormatException out of the parse.
            cat.id = Integer.parseInt(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("pavadinimas")) {
            cat.title = builder.toString();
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
        if (localName.equalsIgnoreCase("skiltis")) {
            cat = new Category();
        }
    }

}
