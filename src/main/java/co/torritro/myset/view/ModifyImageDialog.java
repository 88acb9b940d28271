/*
 * Full-screen dialog with two image options. Each option first dismisses the dialog and then calls
 * takePhoto on the hosting MineActivity: 1 for the camera row and 0 for the thumb row. A tap on
 * the enclosing layout only dismisses. The activity given to the constructor must be a
 * MineActivity, or tapping either option throws ClassCastException.
 */
package co.torritro.myset.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torritro.androidapp.MineActivity;
import co.torritro.client.R;

public class ModifyImageDialog extends Dialog {

	private TextView tvCamera;
	private TextView tvThumb;
	private LinearLayout llDialogModify;

	public ModifyImageDialog(Activity context) {
		super(context, R.style.MyDialogTheme);
		init(context);
	}

	private void init(final Activity context) {
		setContentView(R.layout.dialog_modify_img);

		getWindow().setGravity(Gravity.CENTER);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		tvCamera = (TextView) findViewById(R.id.tvCamera);
		tvThumb = (TextView) findViewById(R.id.tvThumb);
		llDialogModify = (LinearLayout) findViewById(R.id.llDialogModify);

		llDialogModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss runs before takePhoto, so the dialog is already closing when the
				// activity takes over.
				dismiss();
				((MineActivity) context).takePhoto(1);
			}
		});

		tvThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				((MineActivity) context).takePhoto(0);
			}
		});

	}
}
