/*
 * Shows a screen of buttons, each mapped by view id in jumpArray to an activity class, and starts
 * the mapped activity when its button is tapped.
 */
package co.torritro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import co.torritro.client.R;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements View.OnClickListener {
    SparseArray<Class<? extends Activity>> jumpArray;

    /**
     * The map is filled in the constructor so it is complete before onCreate calls initView.
     */
    public MainActivity() {
        jumpArray = new SparseArray<Class<? extends Activity>>();
        //项目详情
        jumpArray.put(R.id.activity_main_task_details,TaskDetailsActivity.class);
        //个人信息
        jumpArray.put(R.id.activity_project_person, PersonActivity.class);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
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
     * Sets this activity as the click listener of every button whose id is a map key; an id
     * missing from the layout makes findViewById return null and the listener call throw.
     */
    private void initView() {
        int len = jumpArray.size();
        for (int i = 0; i < len; i++) {
            addBtnListener(jumpArray.keyAt(i));
        }

    }
    private void addBtnListener(int viewId) {
        Button btn = (Button) findViewById(viewId);
        btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Views whose ids are not in the map are ignored.
        Class<? extends Activity> clazz = jumpArray.get(view.getId());
        if(clazz != null){
            Intent intent = new Intent(MainActivity.this,clazz);
            startActivity(intent);
        }
    }
}
