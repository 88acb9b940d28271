/*
 * Shows task log entries as a vertical timeline. Each row has a name, a creation time and a line
 * segment whose height depends on the row's position. setDatas swaps in a new list and refreshes,
 * and getView binds one entry per row through a ViewHolder cached in the view tag.
 */
package co.torritro.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.torritro.client.R;
import co.torritro.project.bean.TaskLog;
import co.torritro.project.util.ImageUtils;

import java.util.List;

public class TaskLogListAdapter extends BaseAdapter {

	private Context mContext;

	private List<TaskLog> mTaskLogs;

	private LayoutInflater inflater;

	/**
	 * Set to 2x76dp RelativeLayout params in the constructor. getView overwrites this field with
	 * the row's own params before any use.
	 */
	private ViewGroup.LayoutParams params;

	/**
	 * Holds the entry bound most recently, and each getView call replaces it.
	 */
	private TaskLog mTaskLog;

	public TaskLogListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// 初始化布局
		params = new RelativeLayout.LayoutParams(ImageUtils.dip2px(mContext,
				2), ImageUtils.dip2px(mContext, 76));
	}

	public void setDatas(List<TaskLog> taskLogs) {
		mTaskLogs = taskLogs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTaskLogs == null ? 0 : mTaskLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaskLogs == null ? null : mTaskLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_task_log,
					null);
			holder = new ViewHolder();
			holder.logNameTv = (TextView) convertView
					.findViewById(R.id.logNameTv);
			holder.createTimeTv = (TextView) convertView
					.findViewById(R.id.createTimeTv);
			holder.timeShaftLine = convertView
					.findViewById(R.id.timeShaftLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mTaskLog = mTaskLogs.get(position);
		// 要改变原有的params里面的值需要重新获取一下params 否则改变原有的params的话会影响其他的item高度
		params = holder.timeShaftLine.getLayoutParams();
		// 由于第一个的点到时间有一个间距 需要单独进行设置处理
		if (position == 0) {
			// The first row's line is shorter (50dp against 76dp). Both branches set the height
			// because a recycled row may move between position 0 and other positions.
			params.height = ImageUtils.dip2px(mContext, 50);
		} else {
			params.height = ImageUtils.dip2px(mContext, 76);
		}
		holder.timeShaftLine.setLayoutParams(params);

		holder.logNameTv.setText(mTaskLog.name);
		String tempDateTime = "";
		if (!TextUtils.isEmpty(mTaskLog.createTime)) {
			// Expects createTime to be at least 16 characters long. A shorter non-empty value
			// makes substring throw StringIndexOutOfBoundsException.
			tempDateTime = mTaskLog.createTime.substring(0, 16);
		}
		holder.createTimeTv.setText(tempDateTime);

		return convertView;
	}

	private static class ViewHolder {
		//日志名
		private TextView logNameTv;
		// 时间
		private TextView createTimeTv;
		// 时间轴桔色线
		private View timeShaftLine;
	}

}
