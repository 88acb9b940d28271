/*
 * Renders a mixed list of Project records and picks a row layout by category. "project" rows show
 * task counters and a round progress ring. "request" rows describe a requirement. Four task
 * categories share a layout with a type label, linear progress and language text. Every getView
 * call inflates a fresh row and ignores convertView. Click listeners open TakListActivity with a
 * ProgressType filter, TaskDetailsActivity or TaskLogActivity, passing the project code and other
 * extras.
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

public class ProjectListAdapter extends BaseAdapter {

	/**
	 * This field is static, so it holds the Context of the most recently constructed adapter. The
	 * static click helper below starts activities from it rather than from its ctx parameter.
	 */
	private static Context mContext;
	private LayoutInflater inflater;
	private List<Project> mProjects;
	private String type;

	public ProjectListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setType(String types) {
		this.type = types;
	}

	/**
	 * The list is stored as given, and the view is refreshed. projects must not be null, because
	 * its size is logged first.
	 */
	public void setDatas(List<Project> projects) {
		this.mProjects = projects;
		
		Log.e("tst", "=============================="+projects.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// getCount and getItem treat a list that was never set as empty. getView is only asked for
		// positions below getCount, so it indexes mProjects directly.
		return mProjects == null ? 0 : mProjects.size();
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

		final Project mProject = mProjects.get(position);
		Log.e("tst", "---------------------------------------++------------------------" + mProject.category);
		
		View view;
		// category decides the layout. A null category would throw on equals, and an unrecognised
		// one falls through to the final else branch.
		if(mProject.category.equals("project")){
			view = inflater.inflate(R.layout.item_list_project, null);
			ViewHolder holder = new ViewHolder();
			holder.roundProgressBar = (RoundProgressBar) view
					.findViewById(R.id.finish_per_progressbar);
			holder.projectNameTv = (TextView) view
					.findViewById(R.id.projectNameTv);
			holder.projectTimeTv=(TextView)view.findViewById(R.id.miaoshu);
			holder.projectLayout = view.findViewById(R.id.projectLayout);
			holder.waitPayTv = (TextView) view.findViewById(R.id.waitPayTv);
			holder.waitCheckTv = (TextView) view
					.findViewById(R.id.waitCheckTv);
			holder.hasFinishTv = (TextView) view
					.findViewById(R.id.hasFinishTv);
			holder.waitPayLayout = view.findViewById(R.id.waitPayLayout);
			holder.waitCheckLayout = view
					.findViewById(R.id.waitCheckLayout);
			holder.hasFinishLayout = view
					.findViewById(R.id.hasFinishLayout);
			holder.projectLayout = view.findViewById(R.id.projectLayout);
			
			view.setTag(holder);
			holder.projectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// Appending "" hands setText text; a bare number would select the resource-id
			// overload.
			holder.projectNameTv.setText(mProject.name);
			holder.projectTimeTv.setText(mProject.description);
			holder.waitPayTv.setText(mProject.waitPay + "");
			holder.waitCheckTv.setText(mProject.waitCheck + "");
			holder.hasFinishTv.setText(mProject.tasks_doned + "");
			Log.e("tst", mProject.code+"--对应position的---" + mProject.name +"-----");
           //跳转到任务列表
			setToTaskListClickListener(mContext, holder.projectNameTv,mProject.code,
					mProject.name, new ProgressType(0, "all", "全部"));
			// The name and the whole row open the unfiltered list (0, "all"). The three counter
			// areas open the list already filtered to their state; for example, the
			// waiting-for-check area passes ProgressType(11, "toreview", ...).
			setToTaskListClickListener(mContext, holder.projectLayout,mProject.code,
					mProject.name, new ProgressType(0, "all", "全部"));
			setToTaskListClickListener(mContext, holder.waitPayLayout,mProject.code,
					mProject.name, new ProgressType(1, "topay", "待付款"));
			setToTaskListClickListener(mContext, holder.waitCheckLayout,mProject.code,
					mProject.name, new ProgressType(11, "toreview", "开发完成"));
			setToTaskListClickListener(mContext, holder.hasFinishLayout,mProject.code,
					mProject.name, new ProgressType(12, "doned", "验收完成"));
			// Turns on the percentage text and hides the inner ring; setRoundProgressBar then
			// picks colors by completion.
			holder.roundProgressBar.setPercentVisiable(true);
			holder.roundProgressBar.setInterRoundVisiable(false);
			setRoundProgressBar(mContext, holder.roundProgressBar,
					mProject.getFinshPer());
		}else if(mProject.category.equals("request")){
			view = inflater.inflate(R.layout.item_list_xuqiu, null);
			
			ViewHolder holder = new ViewHolder();
			//工程变量名字
			holder.youbian=(TextView)view.findViewById(R.id.projectNametype_xuqiu);
			//项目名称
			holder.projectNameTv=(TextView)view.findViewById(R.id.projectNameTv);
			//项目介绍
			holder.projectTimeTv=(TextView)view.findViewById(R.id.miaoshu);
			//需要时间
			holder.projectDateTv=(TextView)view.findViewById(R.id.projectDateTv);
			
			holder.projectLayout = view.findViewById(R.id.projectLayout);
			
			//详情
			holder.to_xiangqing=view.findViewById(R.id.to_xianqing);
			
			//预算
			holder.money=(TextView)view.findViewById(R.id.money);
			
			holder.finishProgressStatus=(TextView)view.findViewById(R.id.finishProgressStatus);
			holder.finishProgressStatus.setText(mProject.state_text);
			// Request rows show a fixed title rather than mProject.name, and youbian is cleared to
			// empty text.
			holder.projectNameTv.setText("开发需求");
			
			holder.projectDateTv.setText(mProject.types);
			
			holder.money.setText(mProject.budget+"(预算)");
			
			holder.youbian.setText("");
			holder.projectTimeTv.setText(mProject.description);
			
			//是否已UI  1代表有 	
			holder.rizhi=(TextView)view.findViewById(R.id.can_ui);
			// is_can_ui and is_can_doc use "1" for yes. Any other value shows the negative label,
			// and a null value would throw.
			holder.rizhi.setText(mProject.is_can_ui.equals("1")?"有UI":"无UI");
			
			//是否有产品原型
			holder.yuyan=(TextView)view.findViewById(R.id.can_doc);
			holder.yuyan.setText(mProject.is_can_doc.equals("1")?"有产品原型":"无产品原型");
			holder.to_xiangqing.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Request details pass the whole Project as a Serializable under "proj",
						// together with type "request" and a groupID of "request:" + code. For
						// example, code R7 gives "request:R7".
						Intent intent=new Intent(mContext,TaskDetailsActivity.class);
						Bundle bd=new Bundle();
						bd.putSerializable("proj", mProject);
						intent.putExtra("type", "request");
						intent.putExtra("code", mProject.code);
						intent.putExtra("groupID",
								"request:" + mProject.code);
						intent.putExtras(bd);
						mContext.startActivity(intent);
					}
				});
			
			
		}else if (mProject.category.equals("AcceleratorTask") || mProject.category.equals("FixedBugTask") ||
				mProject.category.equals("FieldDevelopmentTask") || mProject.category.equals("CrowdsourcingTask")) {
			// The four task categories share this layout; the if-chain below only chooses the
			// label text.
			view = inflater.inflate(R.layout.item_list_jiasuqi, null);
			
			ViewHolder holder = new ViewHolder();
			//项目名称
			holder.projectNameTv=(TextView)view.findViewById(R.id.projectNameTv);
			//项目介绍
			holder.projectTimeTv=(TextView)view.findViewById(R.id.projectTimeTv);
			//需要时间
			holder.projectDateTv=(TextView)view.findViewById(R.id.projectDateTv);
			//任务类型
			holder.projectNametype=(TextView)view.findViewById(R.id.projectNametype);
			if (mProject.category.equals("AcceleratorTask")) {
				holder.projectNametype.setText("远程开发");
			} else if (mProject.category.equals("FixedBugTask")) {
				holder.projectNametype.setText("上门修BUG");
			} else if (mProject.category.equals("FieldDevelopmentTask")) {
				holder.projectNametype.setText("驻场开发");
			} else if (mProject.category.equals("CrowdsourcingTask")) {
				holder.projectNametype.setText("开发任务");
			}
			
			holder.projectLayout = view.findViewById(R.id.projectLayout);
			
			//日志（跳到任务日志）
			holder.rizhi=(TextView)view.findViewById(R.id.rizhi);
			//进度条
			holder.finishPerProgress = (ProgressBar)view.findViewById(R.id.finishPerProgress);
			//语言
			holder.yuyan=(TextView)view.findViewById(R.id.yuyan);
			//状态
			holder.finishProgressStatus=(TextView)view.findViewById(R.id.finishProgressStatus);
			holder.finishProgressStatus.setText(mProject.state_text);
			
			
			// finishPer sets the linear bar directly, so it is read against the bar's max, which
			// defaults to 100.
			holder.finishPerProgress.setProgress(mProject.finishPer); 	
			
			Log.e("tst", mProject.skills+"-------"+mProject.code + "====" +mProject.name +mProject.skills );
			// The log link passes only the project code to TaskLogActivity.
			holder.rizhi.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TaskLogActivity.class);
					intent.putExtra("code",mProject.code);
					mContext.startActivity(intent);
				}
			});
			//进入详情任务
			view.findViewById(R.id.to_task_xiangqing).setOnClickListener(
					new View.OnClickListener() {

						// Task details receive code, name and a groupID taken from mProject.id.
						// Request rows, by contrast, build groupID from the code.
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									TaskDetailsActivity.class);

							intent.putExtra("code", mProject.code);
							intent.putExtra("name", mProject.name);
							intent.putExtra("groupID", mProject.id);

							mContext.startActivity(intent);
						}
					});
			//当前项目名称
			holder.projectNameTv.setText(mProject.name);
			//所需语言
			holder.yuyan.setText(mProject.skills);
			Log.e("tst", "+++++++++++++++++++++++++"+mProject.name);
			//时间
			if(TextUtils.isEmpty(mProject.createTime)== false){
				mProject.createTime.substring(0, 16);
			
			}
			//预计所需时间
			holder.projectDateTv.setText(mProject.days+"天");
			holder.projectTimeTv.setText(mProject.price  );
		}else{
			// Unknown categories still get a row inflated from the task layout with its default
			// contents, so the list never receives a null view.
			view = inflater.inflate(R.layout.item_list_jiasuqi, null);
		}
		return view;
	}

	/***
	 * 设置跳转到任务列表的点击事件
	 */
	private static void setToTaskListClickListener(final Context ctx,
			final View view,final String projectCode, final String name,
			final ProgressType progressType) {

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("tst", projectCode+"---传过来的--" + name +"-----");
				// The Bundle carries the ProgressType filter as a Serializable together with
				// projectCode and name.
				Intent intent = new Intent(mContext, TakListActivity.class); // 跳到任务列表
				Bundle bundle = new Bundle();
				bundle.putSerializable("progressType", progressType); // 传递进入任务列表时的任务状态
				bundle.putString("projectCode", projectCode); 
				bundle.putString("name", name);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Exactly 100 switches the ring and its text to the full color. Every other value, including
	 * values above 100, uses the normal color before the progress is set.
	 */
	private static void setRoundProgressBar(Context context,RoundProgressBar roundProgressBar, int finishPer) {
		if (finishPer == 100) {
			roundProgressBar.setCricleProgressColor(context
					.getResources()
					.getColor(R.color.round_progress_bar_full_color));
			roundProgressBar.setTextColor(context
					.getResources()
					.getColor(R.color.round_progress_bar_full_color));
		} else {
			roundProgressBar.setCricleProgressColor(context
					.getResources()
					.getColor(R.color.round_progress_bar_color));
			roundProgressBar.setTextColor(context
					.getResources()
					.getColor(R.color.round_progress_bar_color));
		}
		roundProgressBar.setProgress(finishPer);
	}

	/**
	 * One holder type serves all three layouts, and each branch fills only the fields its layout
	 * has. Only the project branch attaches its holder as the view's tag.
	 */
	private static class ViewHolder {
		private RoundProgressBar roundProgressBar;
		private TextView projectNameTv;//项目名称
		private TextView projectTimeTv;//项目介绍
		private TextView projectDateTv;//预计任务时间
		private TextView projectNametype;//工程类型变量
		private TextView youbian;
		private View projectLayout;
		private View waitPayLayout;
		private View waitCheckLayout;
		private View hasFinishLayout;
		private TextView waitPayTv;
		private TextView waitCheckTv;
		private TextView hasFinishTv;  //已完成
        private TextView rizhi;  //日志
        private TextView yuyan; //语言
        private TextView money;
        //状态
        private TextView finishProgressStatus;
        //详情
        private View to_task_xiangqing;
        
        private View to_xiangqing;
        
        private ProgressBar finishPerProgress;
		
	}
}
