/*
 * Full-screen dialog that the back key and outside taps can't close. Only a tap on the view with
 * id dd dismisses it.
 */
package co.torritro.myset.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import co.torritro.client.R;

public class MyhitDlog extends Dialog implements View.OnClickListener {


	public MyhitDlog(Context context) {
		super(context, R.style.MyDialogStyle);
		init();
	}

	public void init() {
		setContentView(R.layout.window_to_hiht);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		setCanceledOnTouchOutside(false);
		setCancelable(false);
        findViewById(R.id.dd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
          // Only dd is registered with this listener, so every click that arrives here comes from
          // dd and closes the dialog.
          dismiss();
	}
}
