/*
 * Builds a screen whose buttons each open an activity. onCreateView fills jumpArray with pairs of
 * button id and activity class, initView attaches this fragment as the click listener for every id
 * in the map, and onClick looks up the tapped view's id in the same map to start the matching
 * activity.
 */
package co.torritro.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.torritro.app.PersonActivity;
import co.torritro.app.TaskDetailsActivity;
import co.torritro.client.R;

public class TabMagFragment extends Fragment implements View.OnClickListener {
	/**
	 * Maps a button's view id to the activity that button opens. It is built in onCreateView, and
	 * onClick reads it, so it is filled before any button can be tapped.
	 */
	private SparseArray<Class<? extends Activity>> jumpArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_xx, null);
		jumpArray = new SparseArray<Class<? extends Activity>>();
		jumpArray
				.put(R.id.activity_main_task_details, TaskDetailsActivity.class);
		jumpArray.put(R.id.activity_project_person, PersonActivity.class);
		initView(view, jumpArray);
		return view;
	}

	/**
	 * 初始化页面和监听
	 * 
	 * @param view
	 * @param jumpArray
	 */
	private void initView(View view,
			SparseArray<Class<? extends Activity>> jumpArray) {
		int len = jumpArray.size();
		// Each key is a button id in the inflated layout, so every mapped button routes its clicks
		// to onClick.
		for (int i = 0; i < len; i++) {
			addBtnListener(view, jumpArray.keyAt(i));
		}
	}

	/**
	 * 为每个按钮绑定监听
	 * 
	 * @param v
	 * @param id
	 */
	private void addBtnListener(View v, int id) {
		Button detailsButton = (Button) v.findViewById(id);
		detailsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Class<? extends Activity> targetActivity = jumpArray.get(view.getId());
		// Views whose id is not in the map find no activity and do nothing.
		if (targetActivity != null) {
			Intent intent = new Intent(getActivity(), targetActivity);
			startActivity(intent);
		}
	}
}
