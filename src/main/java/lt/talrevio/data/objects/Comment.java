/*
 * Plain holder for one comment's number, date, text and author name.
 */
package lt.talrevio.data.objects;

public class Comment {
	public String nr;
	public String date;
	public String text;
	public String name;
}
