/*
 * Hosts the main screen: a left drawer holding MenuFragment, and a ViewPager of four list
 * fragments under a horizontally scrolling tab strip. onCreate registers a local finish receiver,
 * installs the drawer menu and, for a logged-in user, requests the chat token and sends the stored
 * push client id. initFragments builds the page list that the inner adapter reads, then wires
 * page-change callbacks that slide the indicator and centre the selected tab. setModelClick maps
 * tab taps back to page indices.
 */
package co.torritro.androidapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torritro.async_http_util.IsLogin;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.client.R;
import co.torritro.view.fragment.LookingForCrowdsourcing;
import co.torritro.view.fragment.LookingForOutsourcing;
import co.torritro.view.fragment.LookingForProgrammer;
import co.torritro.view.fragment.LookingForTorriTro;

import java.util.ArrayList;
import java.util.List;

import pager.ConversationActivity;

public class MainTabActivity extends FragmentActivity {
	/**
	 * Page order here must match the order of the TextView tabs in modelLayout, because both are
	 * addressed by the same index.
	 */
	private List<Fragment> fragments;
	private HorizontalScrollView hScrollView;
	private DrawerLayout drawerLayout;
 
	private FragmentManager fManager;
	private FragmentTransaction fTransaction;
	private ViewPager viewPager;
	private LinearLayout modelLayout;

	/**
	 * The indicator's own LayoutParams object; onPageScrolled changes its left margin in place and
	 * sets it back on the view.
	 */
	private LinearLayout.LayoutParams indicateParams;
	private TextView indicateTV;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_sliding);
		// The receiver is registered before the rest of setup and removed in onDestroy, so a
		// logout broadcast can close this screen at any time while it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
				new IntentFilter("com.torritro.activity_finsh"));
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutId);

		fManager = getSupportFragmentManager();
		fTransaction = fManager.beginTransaction();
		// The drawer menu goes into its own container through a separate transaction on the same
		// manager that the pager adapter later uses.
		fTransaction.replace(R.id.left_menulayout, new MenuFragment());
		fTransaction.commit();
		// Every login ends here: fetch the IM token for the chat screens, and hand the server the
		// push client id that MyGeTuiReceiver stored
		if (IsLogin.islogins(this)) {
			ConversationActivity.getRongToken(getApplication());
			KMHttpLib.SendGeTuiCode(getApplication(), getSharedPreferences("getui", MODE_PRIVATE).getString("cilentID", ""), null);
		}
		image = (ImageView) findViewById(R.id.menue);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		modelLayout = (LinearLayout) findViewById(R.id.modelLayout);
		indicateTV = (TextView) findViewById(R.id.indicateTV);
		indicateParams = (LinearLayout.LayoutParams) indicateTV.getLayoutParams();

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawers();
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		initFragments();
		// The new-task notification opens the requirement board, as the notice's 接单 does.
		if (getIntent().getBooleanExtra("newWork", false)) {
			startActivity(new Intent(this, TabHomeActivity.class));
		}
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new LookingForCrowdsourcing());
		fragments.add(new LookingForOutsourcing());
		fragments.add(new LookingForProgrammer());
		fragments.add(new LookingForTorriTro());
		viewPager.setAdapter(new MyFragmentPagerAdapter(fManager));
		// With four pages, a limit of 4 keeps every page's fragment alive, so swiping never
		// recreates them.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectMode(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixes) {
				// The zero-length animation is started and cleared at once, and the margin does
				// the real positioning. For example, with a width of 100, position 1 and offset
				// 0.5, the margin becomes 150, halfway between tabs 1 and 2.
				TranslateAnimation animation = new TranslateAnimation(
						indicateParams.width * position, indicateParams.width * (position + offset), 0, 0);
				animation.setDuration(0);
				indicateTV.startAnimation(animation);
				// When the page rests (offset 0) the whole-number product is used directly;
				// otherwise the fractional position is truncated to an int pixel margin.
				if (offset == 0) {
					indicateParams.setMargins(indicateParams.width * position, 0, 0, 0);
				} else {
					indicateParams.setMargins((int) (indicateParams.width * (position + offset)), 0, 0, 0);
				}
				indicateTV.setLayoutParams(indicateParams);
				indicateTV.clearAnimation();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Runs after the adapter is set, because the tab listeners call setCurrentItem.
		setModelClick();
	}

	/**
	 * Each tab stores its child index as its tag, and a tap reads the tag back to select the page
	 * with the same index.
	 */
	private void setModelClick() {
		for (int i = 0; i < modelLayout.getChildCount(); i++) {
			TextView textView = (TextView) modelLayout.getChildAt(i);
			textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					viewPager.setCurrentItem(index);
				}
			});
		}
	}

	/**
	 * Scrolls the tab strip so the selected tab sits in the middle of the screen. For example,
	 * with left 300, right 500 and a screen 720 wide, the target is 300 - 360 + 100 = 40.
	 */
	private void selectMode(int position) {
		TextView selTextView = null;
		for (int i = 0; i < modelLayout.getChildCount(); i++) {
			TextView textView = (TextView) modelLayout.getChildAt(i);
			if (i == position) {
				selTextView = textView;
			}
		}
		int left = selTextView.getLeft();
		int right = selTextView.getRight();
		int swidth = getResources().getDisplayMetrics().widthPixels;
		hScrollView.scrollTo(left - swidth / 2 + (right - left) / 2, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button toggles the drawer in the same way as the menu icon.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/** Logout (SettingActivity) sends com.torritro.activity_finsh: the logged-out user's main screen closes. */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
	}

	/**
	 * Serves the pre-built instances from fragments rather than creating new ones, so the count
	 * and the order come from initFragments.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {


		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
