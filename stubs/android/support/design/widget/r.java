// Stand-in for the design library's TextInputEditText (android.support.design.widget.r), written from
// this app's calls: a plain EditText.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class r extends EditText {

	public r(Context context) {
		super(context);
	}

	public r(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public r(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
