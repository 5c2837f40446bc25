package lt.talrevio.data.objects;

import java.util.List;

/**
 * One newspaper issue: its sections, cover image URL, date and the yearly and total numbers.
 */
public class PaperSection {
	public List<Category> cats = null;
	public String imageSrc;
	public String dateString;
	public String nrYearly;
	public String nrTotal;
}
