/*
 * Holds the video categories; cats is null until something assigns it.
 */
package lt.talrevio.data.objects;

import java.util.List;

public class VideoSection {
	public List<Category> cats = null;
}
