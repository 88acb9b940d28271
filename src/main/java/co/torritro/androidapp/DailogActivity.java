/*
 * Shows a notice popup built from the dialog_qiangdans layout, with the notice views shown and the
 * checkbox hidden. The close icon just dismisses it. The 接单 button opens TabHomeActivity and then
 * finishes the popup.
 */
package co.torritro.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.client.R;

public class DailogActivity extends Activity {
	private ImageView close;
	private Button jiedan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_qiangdans);
		CheckBox torritro = (CheckBox) findViewById(R.id.cb);
		TextView tongzhi = (TextView) findViewById(R.id.new_tongzhi);
		View views = findViewById(R.id.views);
		TextView tv_context = (TextView) findViewById(R.id.context);

		// The layout is shared with other dialogs, so the notice title, divider and text are
		// switched on here and the checkbox is removed from the layout with GONE.
		tongzhi.setVisibility(View.VISIBLE);
		views.setVisibility(View.VISIBLE);
		tv_context.setVisibility(View.VISIBLE);
		torritro.setVisibility(View.GONE);

		jiedan = (Button) findViewById(R.id.jiedan);
		close = (ImageView) findViewById(R.id.closeDialogIv);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		jiedan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DailogActivity.this,
						TabHomeActivity.class));
				// Finishing after the start keeps the popup off the back stack, so Back from the
				// board does not return to it.
				DailogActivity.this.finish();
			}
		});

	}
}
