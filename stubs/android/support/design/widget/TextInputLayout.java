// Stand-in for the design library's TextInputLayout (android.support.design.widget.TextInputLayout),
// written from this app's calls: a vertical layout holding its field, with an error text below it.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

	private TextView errorView;
	private boolean errorEnabled;

	public TextInputLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public TextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	public void setError(CharSequence error) {
		// Only null clears the error here; the library also clears on an empty text, where this
		// stub shows an empty error that getError returns.
		if (error == null) {
			if (errorView != null) {
				errorView.setText(null);
				errorView.setVisibility(View.GONE);
			}
			return;
		}
		errorEnabled = true;
		if (errorView == null) {
			errorView = new TextView(getContext());
			errorView.setTextColor(Color.RED);
			addView(errorView);
		}
		errorView.setText(error);
		errorView.setVisibility(View.VISIBLE);
	}

	public void setErrorEnabled(boolean enabled) {
		errorEnabled = enabled;
		if (!enabled && errorView != null) {
			errorView.setText(null);
			errorView.setVisibility(View.GONE);
		}
	}

	public CharSequence getError() {
		return errorEnabled && errorView != null && errorView.getVisibility() == View.VISIBLE ? errorView.getText() : null;
	}

	public boolean isErrorEnabled() {
		return errorEnabled;
	}
}
