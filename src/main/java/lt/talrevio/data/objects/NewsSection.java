/*
 * Holds the news categories; cats is null until something assigns it.
 */
package lt.talrevio.data.objects;

import java.util.List;

public class NewsSection {
	public List<Category> cats = null;
}
