/*
 * A RelativeLayout that adds no behaviour of its own; both constructors simply pass their
 * arguments to RelativeLayout.
 */
package lt.talrevio.tab.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ArticleLayout extends RelativeLayout {
	public ArticleLayout(Context context) {
		super(context);
	}

	public ArticleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
