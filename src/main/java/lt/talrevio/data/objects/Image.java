/*
 * Plain holder for an image's id, its info text and three URL strings.
 */
package lt.talrevio.data.objects;

public class Image {

	public String id;
	public String info;
	public String largeURL;
	public String mediumURL;
	public String smallURL;
}
