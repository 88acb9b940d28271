/*
 * Push on/off screen. The choice is kept per user in the isPush table through MessageDao, keyed by
 * MyAppCation.ID, and applied through PushManager. initView reads the row for the current ID and
 * inserts one with isCanPush 1 when none exists. It then shows either the "on" row or the "off"
 * row and turns push on or off to match. Tapping the visible row flips the state: it calls
 * PushManager, swaps which row is visible and writes the new isCanPush value to the table.
 */
package co.torritro.myset.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.R;
import co.torritro.myset.view.TopBar;
import co.torritro.project.util.MessageDao;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置推送界面
 */
public class SettingPushActivity extends BaseActivity {
    /**
     * Only one of these rows is meant to be visible at a time, and the visible one stands for the
     * current state.
     */
    private RelativeLayout rlPushSwitchOn, rlPushSwitchOff;

    private TopBar topBar;

    /**
     * Defaults to 1 (on). It keeps this value when the query finds no row, so a user whose row was
     * just inserted starts with push on.
     */
    private int isCanPush = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_push_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        rlPushSwitchOn = (RelativeLayout) findViewById(R.id.rlPushSwitchOn);

        rlPushSwitchOff = (RelativeLayout) findViewById(R.id.rlPushSwitchOff);

        // 初始化的时候，先取得数据库中的值，设置按钮的情况。
        Cursor cursor = MessageDao.getMessage(mContext).selectValue("select * from isPush where _id=?", new String[] {
            MyAppCation.ID
        });
        Log.e("tst", "当前的条目" + cursor.getCount());
        // When there is no row for this ID yet, the default row is inserted. The cursor was opened
        // and counted before the insert, so the loop below reads nothing and isCanPush stays 1.
        if (cursor.getCount() <= 0) {
            Log.e("tst", "当前的条目为什么还能进来这里？？？？？？？？？？？？？？？？？" + cursor.getCount());
            // 插入到数据库中。
            insertItem();
        }
        // Each row read overwrites isCanPush, so if several rows match, the last one read decides.
        while (cursor.moveToNext()) {
            isCanPush = cursor.getInt(cursor.getColumnIndex("isCanPush"));
            Log.e("tst", "查取数据---------------------的值是多少" + isCanPush);
        }
        // The cursor is closed before the stored value is applied.
        cursor.close();
        Log.e("tst", "查取数据-----------循环外边的----------的值是多少" + isCanPush);
        // Only 1 and 0 are handled. Any other stored value leaves the push state and the row
        // visibility as they were.
        if (isCanPush == 1) {
            // 调用开启推送
            PushManager.getInstance().turnOnPush(SettingPushActivity.this);
            rlPushSwitchOn.setVisibility(View.VISIBLE);
            rlPushSwitchOff.setVisibility(View.GONE);
        } else if (isCanPush == 0) {
            PushManager.getInstance().turnOffPush(SettingPushActivity.this);
            rlPushSwitchOff.setVisibility(View.VISIBLE);
            rlPushSwitchOn.setVisibility(View.GONE);
        }
        Log.e("tst", "调用的情况如何----------" + PushManager.getInstance().isPushTurnedOn(mContext));

        // 设置顶部标题栏
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setTitleText(getResources().getString(R.string.text_set_push));
        topBar.setHiddenButton("left");
        topBar.setHiddenButton("right_img");
        topBar.setHiddenButton("right");
        topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The "on" row is shown while push is on, so tapping it turns push off, shows the "off"
        // row and stores 0.
        rlPushSwitchOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushManager.getInstance().turnOffPush(SettingPushActivity.this);
                rlPushSwitchOff.setVisibility(View.VISIBLE);
                rlPushSwitchOn.setVisibility(View.GONE);
                // 修改数据库数据
                ContentValues value = new ContentValues();
                value.put("isCanPush", 0);
                // The number of updated rows is only logged. The screen and PushManager have
                // already switched even if no row was changed.
                int updateValue = MessageDao.getMessage(mContext).updateValue("isPush", value, "_id=?", new String[] {
                    MyAppCation.ID
                });
                Log.e("tst", "修改为关闭推送------------------------的值是多少" + updateValue);
            }
        });
        // Mirror of the handler above: tapping the "off" row turns push on, shows the "on" row and
        // stores 1.
        rlPushSwitchOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushManager.getInstance().turnOnPush(SettingPushActivity.this);
                rlPushSwitchOn.setVisibility(View.VISIBLE);
                rlPushSwitchOff.setVisibility(View.GONE);
                // 修改数据库数据
                ContentValues value = new ContentValues();
                value.put("isCanPush", 1);
                int updateValue = MessageDao.getMessage(mContext).updateValue("isPush", value, "_id=?", new String[] {
                    MyAppCation.ID
                });
                Log.e("tst", "修改为开启推送------------------------的值是多少" + updateValue);
            }
        });
    }

    // 插入数据
    private void insertItem() {
        // Creates this user's row with isCanPush 1 and applies the default at once, turning push
        // on and showing the "on" row. The insert result is only logged.
        ContentValues values = new ContentValues();
        values.put("_id", MyAppCation.ID);
        values.put("isCanPush", 1);
        long insertValue = MessageDao.getMessage(mContext).insertValue("isPush", values);
        // 默认是开启的推送。
        PushManager.getInstance().turnOnPush(SettingPushActivity.this);
        rlPushSwitchOn.setVisibility(View.VISIBLE);
        rlPushSwitchOff.setVisibility(View.GONE);

        Log.e("tst", "插入成功-------------------------的值是多少" + insertValue);

    }

}
