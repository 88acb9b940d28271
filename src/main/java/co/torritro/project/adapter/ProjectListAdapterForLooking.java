/*
 * Fills a list with one row per Project and picks each row's layout and bindings from the type
 * string given to setType. Rows for "project", "crowdsourcingTask" and "crowdsourcing" show counts
 * and a round progress bar, and they open TakListActivity filtered by a ProgressType. "request"
 * rows show the project's description and open TaskDetailsActivity. "AcceleratorTask" and
 * "FixedBugTask" rows show a linear progress bar, the project's skills and a log link. getView
 * reads both the list and type, so setDatas and setType must both have been called before rows are
 * drawn.
 */
package co.torritro.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.torritro.app.TaskDetailsActivity;
import co.torritro.client.R;
import co.torritro.project.bean.ProgressType;
import co.torritro.project.bean.Project;
import co.torritro.project.ui.TakListActivity;
import co.torritro.project.ui.TaskLogActivity;
import co.torritro.project.view.RoundProgressBar;

import java.util.List;

public class ProjectListAdapterForLooking extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Project> mProjects;
	/**
	 * Chooses the row layout in getView, which calls equals on it, so it must be non-null whenever
	 * rows are drawn.
	 */
	private String type;

	public ProjectListAdapterForLooking(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setType(String types) {
		type = types;
	}

	/**
	 * Keeps the caller's list by reference and redraws the list view. A null list gives zero rows
	 * through getCount.
	 */
	public void setDatas(List<Project> projects) {
		this.mProjects = projects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mProjects == null ? 0 : this.mProjects.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mProjects == null ? null : this.mProjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Declared final so that the click listeners created below act on this row's project.
		final Project mProject = mProjects.get(position);
		Log.e("tst",
				"---------------------------------------------------------------"
						+ mProject.category);

		if (type.equals("project")
				|| type.equals("crowdsourcingTask")
				|| type.equals("crowdsourcing")) {
			view = inflater.inflate(R.layout.item_list_project, null);
			holder = new ViewHolder();
			holder.roundProgressBar = (RoundProgressBar) view
					.findViewById(R.id.finish_per_progressbar);
			holder.projectNameTv = (TextView) view
					.findViewById(R.id.projectNameTv);
			holder.projectTimeTv = (TextView) view
					.findViewById(R.id.projectTimeTv);
			holder.projectDateTv = (TextView) view
					.findViewById(R.id.projectDateTv);
			holder.projectLayout = view.findViewById(R.id.projectLayout);

			holder.waitPayTv = (TextView) view.findViewById(R.id.waitPayTv);
			holder.waitCheckTv = (TextView) view.findViewById(R.id.waitCheckTv);
			holder.hasFinishTv = (TextView) view.findViewById(R.id.hasFinishTv);
			holder.waitPayLayout = view.findViewById(R.id.waitPayLayout);
			holder.waitCheckLayout = view.findViewById(R.id.waitCheckLayout);
			holder.hasFinishLayout = view.findViewById(R.id.hasFinishLayout);

			holder.projectLayout = view.findViewById(R.id.projectLayout);
			view.setTag(holder);

			// Passes the whole project as a serialized extra under "proj" and adds the type
			// "request".
			holder.projectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TaskDetailsActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("proj", mProject);
					intent.putExtra("type", "request");
					intent.putExtras(bd);
					mContext.startActivity(intent);
				}
			});

			holder.projectNameTv.setText(mProject.name);
			holder.projectDateTv.setText(mProject.days + "天");

			String time = "";
			if (!TextUtils.isEmpty(mProject.createTime)) {
				// Shows only the first 16 characters of createTime, so a non-empty value must be
				// at least that long or substring throws.
				time = mProject.createTime.substring(0, 16);
			}
			holder.projectTimeTv.setText(time);

			holder.waitPayTv.setText(mProject.waitPay + "");
			holder.waitCheckTv.setText(mProject.waitCheck + "");
			holder.hasFinishTv.setText(mProject.tasks_doned + "");

			Log.e("tst",
					mProject.code
							+ "--对应position的---" + mProject.name
							+ "-----");
			// The name and the row layout open the task list with the "all" filter. Each count
			// layout passes its own ProgressType, for example number 1 with key "topay" for the
			// wait-pay layout.
			setToTaskListClickListener(mContext, holder.projectNameTv,
					mProject.code, mProject.name, new ProgressType(
							0, "all", "全部"));
			// Replaces the listener attached to projectLayout above, because a view keeps only one
			// click listener. A tap on the row therefore opens TakListActivity.
			setToTaskListClickListener(mContext, holder.projectLayout,
					mProject.code, mProject.name, new ProgressType(
							0, "all", "全部"));
			setToTaskListClickListener(mContext, holder.waitPayLayout,
					mProject.code, mProject.name, new ProgressType(
							1, "topay", "待付款"));
			setToTaskListClickListener(mContext, holder.waitCheckLayout,
					mProject.code, mProject.name, new ProgressType(
							9, "doned", "开发完成"));
			setToTaskListClickListener(mContext, holder.hasFinishLayout,
					mProject.code, mProject.name, new ProgressType(
							10, "toreview",
							"验收完成"));

			holder.roundProgressBar.setPercentVisiable(true);
			holder.roundProgressBar.setInterRoundVisiable(false);
			// Colours the ring by completion and then sets its progress from getFinshPer.
			setRoundProgressBar(mContext, holder.roundProgressBar,
					mProject.getFinshPer());
		} else if (type.equals("request")) {
			view = inflater.inflate(R.layout.item_list_xuqiu, null);
			holder = new ViewHolder();
			holder.youbian = (TextView) view
					.findViewById(R.id.projectNametype_xuqiu);
			holder.projectNameTv = (TextView) view
					.findViewById(R.id.projectNameTv);
			holder.projectTimeTv = (TextView) view
					.findViewById(R.id.miaoshu);
			holder.projectDateTv = (TextView) view
					.findViewById(R.id.projectDateTv);
			holder.projectLayout = view.findViewById(R.id.projectLayout);
			holder.projectNameTv.setText(mProject.name);
			holder.projectDateTv.setText(mProject.days + "天");
			holder.youbian.setText("项目需求");
			holder.projectTimeTv.setText(mProject.description);
			// Request rows send only the code and name to TaskDetailsActivity, not the serialized
			// project.
			view.findViewById(R.id.projectLayout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									TaskDetailsActivity.class);
							intent.putExtra("code", mProject.code);
							intent.putExtra("name", mProject.name);
							mContext.startActivity(intent);
						}
					});

		} else if ((type.equals("AcceleratorTask"))
				|| type.equals("FixedBugTask")) {
			view = inflater.inflate(R.layout.item_list_jiasuqi, null);
			holder = new ViewHolder();
			holder.projectNameTv = (TextView) view
					.findViewById(R.id.projectNameTv);
			holder.projectTimeTv = (TextView) view
					.findViewById(R.id.projectTimeTv);
			holder.projectDateTv = (TextView) view
					.findViewById(R.id.projectDateTv);
			holder.projectLayout = view.findViewById(R.id.projectLayout);
			holder.rizhi = (TextView) view.findViewById(R.id.rizhi);
			holder.finishPerProgress = (ProgressBar) view
					.findViewById(R.id.finishPerProgress);
			holder.yuyan = (TextView) view.findViewById(R.id.yuyan);

			// finishPer goes straight into the linear bar, so its value is read on the bar's own
			// scale.
			holder.finishPerProgress.setProgress(mProject.finishPer);
			Log.e("tst", mProject.skills + "-------" + mProject.code + "====" + mProject.name +mProject.skills );

			// The log text opens TaskLogActivity for this project's code.
			holder.rizhi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TaskLogActivity.class);
					intent.putExtra("code", mProject.code);
					mContext.startActivity(intent);
				}
			});

			view.findViewById(R.id.projectLayout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									TaskDetailsActivity.class);
							intent.putExtra("code", mProject.code);
							intent.putExtra("name", mProject.name);
							mContext.startActivity(intent);

						}
					});

			holder.projectNameTv.setText(mProject.name);
			holder.yuyan.setText(mProject.skills);
			Log.e("tst","+++++++++++++++++++++++++"+mProject.name);
			holder.projectDateTv.setText(mProject.days + "天");

			String time = "";
			if (!TextUtils.isEmpty(mProject.createTime)) {
				// Uses the same 16-character cut as the project rows. Any non-empty createTime
				// must be at least that long.
				time = mProject.createTime.substring(0, 16);
			}
			holder.projectTimeTv.setText(time);

		} else {
			// Any other type gets the accelerator layout with no data or listeners bound.
			view = inflater.inflate(R.layout.item_list_jiasuqi, null);
		}

		return view;
	}

	/**
	 * Caches the views looked up for a row. Each branch of getView fills only the fields its own
	 * layout has, and only the project branch stores the holder as the view's tag.
	 */
	private static class ViewHolder {
		private TextView youbian;
		private TextView projectNameTv;
		private TextView projectTimeTv;
		private TextView projectDateTv;
		private View projectLayout;
		private RoundProgressBar roundProgressBar;
		private ProgressBar finishPerProgress;
		private TextView waitPayTv;
		private TextView waitCheckTv;
		private TextView hasFinishTv;
		private View waitPayLayout;
		private View waitCheckLayout;
		private View hasFinishLayout;
		private TextView rizhi;
		private TextView yuyan;
	}

	/**
	 * Builds a listener that starts TakListActivity with a bundle holding progressType,
	 * projectCode and name. Every call creates a separate listener that captures its own values.
	 */
	private static void setToTaskListClickListener(Context ctx, View view,
			final String projectCode, final String name,
			final ProgressType progressType) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tst", projectCode + "---传过来的--" + name
						+ "-----");
				Intent intent = new Intent(ctx, TakListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("progressType",
						progressType);
				bundle.putString("projectCode", projectCode);
				bundle.putString("name", name);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}
		});
	}

	/**
	 * Only a value of exactly 100 switches the ring and its text to the full colour. For example,
	 * 99 keeps the normal colour, and so does any value above 100.
	 */
	private static void setRoundProgressBar(Context context,
			RoundProgressBar roundProgressBar, int finishPer) {
		if (finishPer == 100) {
			roundProgressBar.setCricleProgressColor(context.getResources()
					.getColor(R.color.round_progress_bar_full_color));
			roundProgressBar.setTextColor(context.getResources().getColor(
					R.color.round_progress_bar_full_color));
		} else {
			roundProgressBar.setCricleProgressColor(context.getResources()
					.getColor(R.color.round_progress_bar_color));
			roundProgressBar.setTextColor(context.getResources().getColor(
					R.color.round_progress_bar_color));
		}
		roundProgressBar.setProgress(finishPer);
	}
}
