/*
 * Builds its layout in code: a padded horizontal row of an indeterminate spinner and a text view,
 * with the window's own title bar removed.
 */
package co.torritro.project.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal dialog with a spinner and its title text beside it, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private TextView titleView;

	public LoadingDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside do not dismiss it, though the back key still can.
		setCanceledOnTouchOutside(false);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		titleView = new TextView(context);
		titleView.setPadding(pad, 0, 0, 0);
		layout.addView(titleView);
		setContentView(layout);
	}

	/**
	 * Overridden so the title text appears beside the spinner, since the window title bar is
	 * removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
}
