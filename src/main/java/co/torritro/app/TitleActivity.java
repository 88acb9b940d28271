/*
 * Gives subclasses a shared header: initTitleView binds the back button, the title text and the
 * right button, and back finishes the activity. The setTitle overrides copy the window title into
 * the header text. Subclasses must call initTitleView after setContentView and before setTitle;
 * otherwise the views are not found, or the header text is skipped because title is still null.
 * Resume and pause are also reported to the analytics agent.
 */
package co.torritro.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torritro.client.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 带标题的Activity
 */
public class TitleActivity extends FragmentActivity {
    /**
     * 返回按钮
     */
    protected LinearLayout backBtn;
    /**
     * 标题
     */
    protected TextView title;
    /**
     * 右边按钮
     */
    protected LinearLayout rightBtn;

    /**
     * 控件初始化
     *
     * @param id：控件的iD
     */
    protected <T extends View> T findView(int id) {
        // Unchecked cast to whatever type the caller assigns to; a wrong type fails with
        // ClassCastException at that assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化页面头部
     */
    protected void initTitleView() {
        backBtn = findView(R.id.id_fragment_title_back);
        title = findView(R.id.id_fragment_title_text_title);
        rightBtn = findView(R.id.id_fragment_title_right_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (title != null) {
            title.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (title != null && this.title != null) {
            this.title.setText(title);
        }
    }

}
