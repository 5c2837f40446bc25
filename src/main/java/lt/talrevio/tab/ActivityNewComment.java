/*
 * Shows the new-comment screen by inflating its layout into a MyRelativeLayout root; nothing else
 * is set up.
 */
package lt.talrevio.tab;

import android.os.Bundle;
import android.view.View;

import lt.talrevio.tab.layouts.MyRelativeLayout;

public class ActivityNewComment extends FrameworkActivity { 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    MyRelativeLayout mrl = (MyRelativeLayout) View.inflate(this, R.layout.view_new_comment,null); 
	    setContentView(mrl);
	}
}
