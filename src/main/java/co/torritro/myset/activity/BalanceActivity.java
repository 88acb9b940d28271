/*
 * Shows the account balance and a paged, pull-to-refresh list of balance records fetched with
 * KMHttpLib.accountHistory. Pulling down sets isPull and reloads page 1, so the response replaces
 * the rows. Reaching the last item requests the next page, and that response is appended. The
 * field page moves forward only on a non-empty response and is rolled back when a later page
 * fails. Each non-empty page also posts a handler message that puts a share image on the top bar.
 */
package co.torritro.myset.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.adapter.BalanceRecordAdapter;
import co.torritro.myset.model.BalanceRecord;
import co.torritro.myset.util.Constants;
import co.torritro.myset.util.ScreenShot;
import co.torritro.myset.view.ShareDialog;
import co.torritro.myset.view.ShareDialogActivity;
import co.torritro.myset.view.TopBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 帐户余额
 */
public class BalanceActivity extends BaseActivity {
	private TextView tvBalanceMoney; // 显示帐户余额
	private TextView tvGetMoney;
	private PullToRefreshListView listBalance;
	private BalanceRecordAdapter balanceRecordAdapter;
	private TopBar topBar;
	private List<BalanceRecord> balanceRecordList;
	/**
	 * 1-based number of the last page requested. It is committed or rolled back in loadHistory's
	 * callbacks.
	 */
	private int page = 1;
	private int pageSize = 10; // 设置每页显示的条数
	/**
	 * Becomes false when a successful response has no "data" rows. Only a later non-empty page
	 * sets it back to true.
	 */
	boolean hasMorePages = true;
	/**
	 * Makes the "没有了" prompt appear once per activity instance; nothing resets it.
	 */
	boolean isTip = false;
	private long countPrice; // 累计已加载记录的金额
	/**
	 * True when the next successful non-empty response should replace the list rather than append
	 * to it.
	 */
	private boolean isPull = false;
	private ShareDialog shareDialog;

	@Override
	protected int getContentView() {

		return R.layout.activity_balance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this); // 友盟统计
		// The shot shows the balance and its history, so it is kept in the app's own files, which
		// other apps cannot read.
		Bitmap bit = ScreenShot.takeScreenShot(this);
		// The same file path is used on every pause, so the file always holds the screen as it was
		// last left.
		String path = getFilesDir().getAbsolutePath()
				+ File.separator + "shareScreen.png";
		
		ScreenShot.savePic(bit, path);
		Log.e("tst", "执行到这来了-----------------------------------------------");
		super.onPause();
	}

	@Override
	protected void initView() {
		shareDialog = new ShareDialog(mContext);
		tvBalanceMoney = (TextView) findViewById(R.id.tvBalanceMoney);
		tvGetMoney = (TextView) findViewById(R.id.tvGetMoney);
		listBalance = (PullToRefreshListView) findViewById(R.id.listBalance);

		topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setTitleText(getResources().getString(R.string.text_balance)); // 设置标题
		topBar.setHiddenButton("left"); // 隐藏左边按钮
		topBar.setHiddenButton("right_img"); // 隐藏右边图片按钮
		topBar.setHiddenButton("right"); // 隐藏右边按钮
		topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		topBar.setRightButtonOnClickListener(new TopBar.ButtonOnClick() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(BalanceActivity.this,
						ShareDialogActivity.class);
				startActivity(i);
			}
		});

		listBalance
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新下拉刷新的lastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A refresh starts over at page 1 and flags its response to replace the
						// current rows.
						page = 1;
						isPull = true;
						loadHistory(page, pageSize);
					}
				});

		listBalance
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Scrolling appends. For example, with page 1 loaded, page becomes 2 here;
						// if that request fails, the callback sets page back to 1, so the next
						// scroll asks for page 2 again.
						isPull = false;
						if (hasMorePages) {
							page++;
							loadHistory(page, pageSize);
						} else {
							if (!isTip) {
								isTip = true;
								prompt("没有了");
							}
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Both balance texts come only from the launching intent's extras, not from the server.
		tvBalanceMoney.setText(getIntent().getExtras().getString(
				Constants.INTENT_MONEY_ACCOUNT));
		tvGetMoney.setText(getIntent().getExtras().getString(
				Constants.INTENT_MONEY_ACCOUNT_LAST));
		balanceRecordAdapter = new BalanceRecordAdapter(BalanceActivity.this, R.layout.list_item_balance);
		listBalance.setAdapter(balanceRecordAdapter);
		// The first load is treated like a refresh, so it fills an empty list.
		isPull = true;
		loadHistory(page, pageSize);
	}

	/**
	 * 请求余额信息
	 */
	private void loadHistory(int page, int pageSize) {
		// The page parameter shadows the field. The callbacks use the parameter to set or roll
		// back the field.
		KMHttpLib
				.accountHistory(getApplication(), page, pageSize,
						new KMHttpLibResponseHandler() {

							@Override
							public void onSuccess(JSONObject response) {
								Log.e(TAG, response.toString());
								// BaseJsonData is called first; the inherited success flag read
								// just below decides the branch.
								BaseJsonData(response);
								// The refresh indicator is stopped on success and on failure
								// alike.
								listBalance.onRefreshComplete();
								Log.e("tst","余额信息------------------------------"+response.toString());
								if (success) {
									if (response.optJSONArray("data") != null
											&& response.optJSONArray("data")
													.length() > 0) {
										balanceRecordList = new ArrayList<BalanceRecord>();
										for (int i = 0; i < response
												.optJSONArray("data").length(); i++) {
											BalanceRecord balanceRecord = new BalanceRecord()
													.parse(response
															.optJSONArray(
																	"data")
															.optJSONObject(i));
											countPrice += balanceRecord.balanceMoney;
											balanceRecordList
													.add(balanceRecord);
										}
										// Old rows are cleared only once a non-empty page has
										// arrived. A refresh that returns no rows keeps the
										// existing list and only sets hasMorePages to false.
										if (isPull) {
											balanceRecordAdapter.getDataList()
											.clear();
										}
										// Message 0 makes the handler show the share image on the
										// top bar.
										handler.sendEmptyMessage(0);
										balanceRecordAdapter.getDataList()
												.addAll(balanceRecordList);
										balanceRecordAdapter
												.notifyDataSetChanged();
										hasMorePages = true;
										BalanceActivity.this.page = page;
									} else {
										// This stops further scroll loads. Only a later refresh
										// that returns rows turns loading back on.
										hasMorePages = false;
									}
								} else if (page > 1) {
									// This page did not load, so the next scroll asks for it again.
									BalanceActivity.this.page = page - 1;
								}
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailure(JSONObject errorResponse) {
								listBalance.onRefreshComplete();
								// Page 1 is never rolled back, so the field never goes below 1.
								if (page > 1) {
									BalanceActivity.this.page = page - 1;
								}
								prompt("请求失败");
							}
						});
	}
	
	
	/**
	 * The handler is created during activity construction on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what ==0){
				topBar.setButtonImage("right_img", R.drawable.ic_share);
			}
		}
	};
	
}
