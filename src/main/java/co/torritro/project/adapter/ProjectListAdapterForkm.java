/*
 * Collects projects appended through setDatas and reports their total as the row count. Every row
 * is a newly inflated item_list_jiasuqi layout with no project data bound to it. setType does
 * nothing with its argument.
 */
package co.torritro.project.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.torritro.client.R;
import co.torritro.project.bean.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapterForkm extends BaseAdapter {
	/**
	 * Created empty and never replaced, so each setDatas call adds to what is already here and
	 * getCount returns the running total.
	 */
	private List<Project> mProjects = new ArrayList<Project>();
	private Context mContext;

	public ProjectListAdapterForkm(Context ctx) {
		mContext = ctx;
	}

	public void setType(String type) {

	}

	public void setDatas(List<Project> projects) {
		// Appends instead of replacing, so a list passed twice shows its projects twice.
		mProjects.addAll(projects);
		Log.e("tst", "------------------+++++++++++++------------------------------------------------？");
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = mProjects.size();
		Log.e("tst", "当前的值是多少呢？？？？？？？？？？？？？？？？？"+count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mProjects == null ? null : mProjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.e("tst", "sdfdsf");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Ignores position and convertView and inflates with no parent, so each call builds a new
		// row with the layout's default params.
		return inflater.inflate(R.layout.item_list_jiasuqi, null);
	}

}
