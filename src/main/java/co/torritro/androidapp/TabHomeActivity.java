package co.torritro.androidapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.torritro.client.R;

public class TabHomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_for_all_tomain);
        FragmentManager manager = getSupportFragmentManager();
        // Puts a TabHomeFragment into the for_all container; this activity adds no UI of its own.
        // When recreated, the fragment manager has already restored the one added before.
        if (savedInstanceState == null) {
            FragmentTransaction ft = manager.beginTransaction();
            Fragment mFragment=new TabHomeFragment();
            ft.add(R.id.for_all, mFragment);
            ft.commit();
        }
    }
}
