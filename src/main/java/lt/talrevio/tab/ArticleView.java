/*
 * A white view whose onDraw only logs the canvas size and the bounds of a fixed sample string
 * measured in 18-unit black monospace text; nothing is painted onto the canvas.
 */
package lt.talrevio.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

public class ArticleView extends View 
{

	public ArticleView(Context context) 
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		Log.w("mano", "ondraw: "+canvas.getWidth()+" "+canvas.getHeight());
		TextPaint tp = new TextPaint();
		tp.setColor(Color.BLACK);
		tp.setTextSize(18);
		tp.setTypeface(Typeface.MONOSPACE);
		String txt = "I dasd asd asd asd asd asd asd asd as dasd asd asdasd asd asd asd asd asd asd asd sd asd asd asd asd asd asdasdasdasdas dasd as";
		Rect r = new Rect();
		// The box is measured from the text baseline, so r.top is usually negative.
		tp.getTextBounds(txt, 0, txt.length(), r);
		Log.w("mano", "r: "+r.left+" "+r.top+" "+r.right+" "+r.bottom);
	}

}
