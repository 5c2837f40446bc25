/*
 * SAX handler that builds the comment list. startElement opens a new Comment for each komentaras.
 * endElement copies the buffered text into nr, data, vardas or tekstas as those tags close, and
 * appends the Comment when komentaras closes. Every closing tag empties the buffer, so each field
 * holds only its own element's text.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Comment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Comment list parser; each komentaras element is one comment, in the order served.
 */
public class CommentHandler extends DefaultHandler {

    private StringBuilder builder;

    /**
     * This is the list that getItems returns; reusing the handler for a second document adds to
     * it.
     */
    private List<Comment> items = new ArrayList<Comment>();
    private Comment com;

    public List<Comment> getItems() {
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
        if (localName.equalsIgnoreCase("komentaras")) {
            items.add(com);
        } else if (localName.equalsIgnoreCase("nr")) {
            // nr, date and name are trimmed, while the comment text keeps its whitespace.
            com.nr = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("data")) {
            com.date = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("vardas")) {
            com.name = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("tekstas")) {
            com.text = builder.toString();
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
        if (localName.equalsIgnoreCase("komentaras")) {
            com = new Comment();
        }
    }

}
