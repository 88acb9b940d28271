/*
 * Shows one list fragment under a title bar and a back button, picking the fragment from the
 * "type" extra. "publish" and "catch" add fixed fragments with fixed titles. "prog" also reads a
 * "category" extra, which it passes to the fragment as an argument, and a "title" extra, which it
 * shows as the title. Each branch commits its own transaction into the R.id.for_all container.
 */
package co.torritro.androidapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.client.R;
import co.torritro.project.ui.ProjectMainFragment;
import co.torritro.project.ui.ProjectMainFragmentCatch;
import co.torritro.project.ui.ProjectMainFragmentProg;

public class AllListActivity extends FragmentActivity {

	private TextView title;
	private String titleExtra;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_layout_for_all);
		title = (TextView) findViewById(R.id.title);

		Intent intent = getIntent();
		// The "type" extra is required, because equals is called on it directly. A value other
		// than the three checked here leaves the container empty.
		type = intent.getStringExtra("type");
		if (type.equals("publish")) {

			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction ftTransaction = fManager.beginTransaction();
			title.setText("我发布的");

			ProjectMainFragment projectMainFragment = new ProjectMainFragment();
			ftTransaction.add(R.id.for_all, projectMainFragment);
			ftTransaction.commit();
		}

		if (type.equals("catch")) {

			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction ftTransaction = fManager.beginTransaction();
			title.setText("我接的");
			ProjectMainFragmentCatch pmf = new ProjectMainFragmentCatch();

			ftTransaction.add(R.id.for_all, pmf);
			ftTransaction.commit();
		}
		// In the "prog" case the caller supplies both the visible title and the category, and the
		// category reaches the fragment only through its arguments Bundle.
		if (type.equals("prog")) {
			String category = intent.getStringExtra("category");
			titleExtra = intent.getStringExtra("title");
			title.setText(titleExtra);
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction ftTransaction = fManager.beginTransaction();
			ProjectMainFragmentProg projectMainFragmentProg = new ProjectMainFragmentProg();
			Bundle b = new Bundle();
			b.putString("category", category);
			projectMainFragmentProg.setArguments(b);
			ftTransaction.add(R.id.for_all, projectMainFragmentProg);
			ftTransaction.commit();
		}
		// The back arrow only finishes this screen, so the user returns to whichever screen
		// started it.
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
