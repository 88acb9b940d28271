/*
 * Binds a list of Task objects to item_list_task_progress rows and reuses rows through a
 * ViewHolder kept in the view tag. For each row, getView fills in the text fields and picks the
 * chat icon and its click action from group_state. It takes the status label from progressType, or
 * from state when progressType is empty, and slides the percentage label along the progress bar
 * using the bar width given to the constructor. The log, name and detail areas start activities
 * that carry the task code. httpGetTokenSuccess connects to RongIM with a token and, on success,
 * records the user id and opens the conversation screen.
 */
package co.torritro.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.app.TaskDetailsActivity;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.R;
import co.torritro.project.bean.Task;
import co.torritro.project.ui.TaskLogActivity;
import co.torritro.project.util.ImageUtils;
import co.torritro.rongyun.views.LoaDingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import pager.ConversationActivity;

public class TaskListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Task> mTasks;
	/**
	 * The label's width: 45dp converted to pixels. It is subtracted from the bar width so that at
	 * 100% the label ends where the bar ends.
	 */
	private int finishPerWidth;
	// 进度条的宽度
	private int progressBarWidth;
	private LayoutInflater inflater;
	private boolean tag = true;

	/**
	 * prWidth is combined with a dip2px result in getView, so it is taken to be in pixels.
	 */
	public TaskListAdapter(Context context, int prWidth) {
		mContext = context;
		progressBarWidth = prWidth;
		inflater = LayoutInflater.from(context);
		finishPerWidth = ImageUtils.dip2px(mContext, 45);
	}

	/**
	 * Keeps the caller's list reference. Passing null makes getCount report zero rows.
	 */
	public void setDatas(List<Task> tasks) {
		mTasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTasks == null ? 0 : mTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return mTasks == null ? null : mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Builds and caches the view lookups only for a new row. A recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_list_task_progress, null);
			holder = new ViewHolder();
			holder.taskNameRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.taskNameRelativeLayout);
			holder.ly_to_xiangqing=(LinearLayout) convertView.findViewById(R.id.ly_to_xiangqing);
			holder.taskTypeTv = (TextView) convertView
					.findViewById(R.id.taskTypeTv);
			holder.taskNameTv = (TextView) convertView
					.findViewById(R.id.taskNameTv);
			holder.taskTimeTv = (TextView) convertView
					.findViewById(R.id.taskTimeTv);
			holder.taskDateTv = (TextView) convertView
					.findViewById(R.id.taskDateTv);
			holder.taskPriceTv = (TextView) convertView
					.findViewById(R.id.taskPriceTv);
			holder.taskLogTv = (TextView) convertView
					.findViewById(R.id.taskLogTv);
			holder.taskChatImage = (ImageView) convertView
					.findViewById(R.id.taskChatImage);
			holder.finishPerLayout = (LinearLayout) convertView
					.findViewById(R.id.finishPerLayout);
			holder.finishPerTv = (TextView) convertView
					.findViewById(R.id.finishPerTv);
			holder.finishProgressStatus = (TextView) convertView
					.findViewById(R.id.finishProgressStatus);
			holder.finishPerProgress = (ProgressBar) convertView
					.findViewById(R.id.finishPerProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that each click listener below captures this row's task. The listeners are set
		// again on every bind, so a recycled row never opens its previous task.
		final Task mTask = mTasks.get(position);
		Log.e("tst", "当前的mTaskCode------------------------"+mTask.code);
		// Both branches set visibility, because a recycled row may have hidden this label for an
		// earlier task.
		if (TextUtils.isEmpty(mTask.skills)) {
			holder.taskTypeTv.setVisibility(View.GONE);
		} else {
			holder.taskTypeTv.setVisibility(View.VISIBLE);
			holder.taskTypeTv.setText(String.format(mContext.getString(R.string.task_type_str), mTask.skills));
		}
		
		
		holder.taskNameTv.setText(mTask.name);
		holder.taskDateTv.setText(mTask.days + "天");
		holder.taskPriceTv.setText(mTask.price + "元");

		// -------------------------------负责人能不能进去聊天-------------------------------------------------

		if (Integer.parseInt(mTask.group_state) != 1) {

			// Reached when group_state parses to any value but 1. Integer.parseInt throws on a
			// null or non-numeric group_state. Here a click only shows a toast.
			holder.taskChatImage.setImageResource(R.drawable.icon_chat);
			holder.taskChatImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "当前任务已经验收，聊天组已经取消", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// When group_state is 1, a click opens ConversationActivity directly with the task's
			// code, groupid and title.
			holder.taskChatImage.setImageResource(R.drawable.can_chat);
			holder.taskChatImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent is = new Intent(mContext, ConversationActivity.class);
					is.putExtra("code", mTask.code);
					is.putExtra("groupID", mTask.groupid);
					is.putExtra("title", mTask.title);
					mContext.startActivity(is);
				}
			});
		}

		String tempDateTime = "";
		if (!TextUtils.isEmpty(mTask.createTime)) {
			// Date and minutes, e.g. "2026-11-04 09:00"; a shorter value is shown whole.
			tempDateTime = mTask.createTime.substring(0, Math.min(16, mTask.createTime.length()));
		}
		holder.taskTimeTv.setText(tempDateTime);
		Log.e("tst", "进度类型"+mTask.progressType);
			// An empty progressType falls back to a label chosen by state. A state not listed
			// below shows no label, not the one the recycled row last showed.
			if (TextUtils.isEmpty(mTask.progressType)) {
				
				if (mTask.state == 0) {
					holder.finishProgressStatus.setText("待付款");
				} else if (mTask.state == 10) {
					holder.finishProgressStatus.setText("已付款待推送");
				} else if (mTask.state == 15) {
					holder.finishProgressStatus.setText("撤销推送");
				} else if (mTask.state == 20) {
					holder.finishProgressStatus.setText("推送审核中");
				} else if (mTask.state == 21) {
					holder.finishProgressStatus.setText("审核不通过");
				} else if (mTask.state == 25) {
					holder.finishProgressStatus.setText("推送中 ");
				} else if (mTask.state == 30) {
					holder.finishProgressStatus.setText("待接单");
				} else if (mTask.state == 40) {
					holder.finishProgressStatus.setText("已接单");
				} else if (mTask.state == 50) {
					holder.finishProgressStatus.setText("开发中 ");
				} else if (mTask.state == 55) {
					holder.finishProgressStatus.setText("协商退款审核中");
				} else if (mTask.state == 60) {
					holder.finishProgressStatus.setText("开发完成");
				} else if (mTask.state == 100) {
					holder.finishProgressStatus.setText("验收完成");
				} else if (mTask.state == -10) {
					holder.finishProgressStatus.setText("争议处理中");
				} else {
					holder.finishProgressStatus.setText("");
				}
			}else{
				// A non-empty progressType is shown as it is, and state is not consulted.
				holder.finishProgressStatus.setText(mTask.progressType);
			}
		
		
		// finishPer is used as a percentage for the bar, the label text and the label offset, so
		// it is expected to be in the range 0 to 100.
		holder.finishPerProgress.setProgress(mTask.finishPer);
		holder.finishPerTv.setText(mTask.finishPer + "%");
		// Multiplying before dividing keeps integer precision. With a bar width of 600 and a label
		// width of 120, a value of 50% gives (600 - 120) * 50 / 100 = 240, whereas 50 / 100
		// computed first would give 0.
		int paddingWidth = (progressBarWidth - finishPerWidth)
				* mTask.finishPer / 100;
		// A negative x scrolls the layout's content right by paddingWidth, which places the label
		// at the end of the filled part. scrollTo is absolute, so it replaces any offset left from
		// the row's previous task.
		holder.finishPerLayout.scrollTo(-paddingWidth, 0);
		// -------------------------------点击日志actionButton-------------------------------------------------
		holder.taskLogTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("tst", "点击时的的mTaskCode------------------------"+mTask.code);
				// The log screen receives only the task code.
				Intent it = new Intent(mContext, TaskLogActivity.class);
				it.putExtra("code", mTask.code);
				mContext.startActivity(it);
			}
		});
		// -------------------------------点击任务名称-------------------------------------------------
		holder.taskNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task name and ly_to_xiangqing both start TaskDetailsActivity with the same
				// code and name extras, so both areas lead to the same screen.
				Intent it = new Intent(mContext, TaskDetailsActivity.class);
				it.putExtra("code", mTask.code);
				it.putExtra("name", mTask.name);
				mContext.startActivity(it);
			}
		});
		holder.ly_to_xiangqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("tttt", "能进来");
				Intent it = new Intent(mContext, TaskDetailsActivity.class);
				it.putExtra("code", mTask.code);
				it.putExtra("name", mTask.name);
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		// 上面的桔色条绝对布局
		private RelativeLayout taskNameRelativeLayout;
		private TextView taskTypeTv;
		// 任务名称 也可点击
		private TextView taskNameTv;
		//增加点击事件
		private LinearLayout ly_to_xiangqing;
		// 上面右侧捂脸聊天随时的时间
		private TextView taskTimeTv;
		// 任务时间
		private TextView taskDateTv;
		// 任务的价格
		private TextView taskPriceTv;
		// 任务的日志按钮
		private TextView taskLogTv;
		// 聊天的固定图片
		private ImageView taskChatImage;
		// 进度条的布局
		private LinearLayout finishPerLayout;
		// 完成进度的百分比
		private TextView finishPerTv;
		// 进度的状态
		private TextView finishProgressStatus;
		private ProgressBar finishPerProgress;
	}

	private static int HANDLER_TOKEN_SUCCESS = 2;

	private void httpGetTokenSuccess(String token, final String code,
			final String groupID, final String title) {
		// The connection is asynchronous. The callbacks run later, using the code, groupID and
		// title captured as final parameters.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				Log.e("tst", "链接成功获取ID---------------------" + userId);
				// Stores the connected user id in a static field on MyAppCation, where it is
				// shared app-wide, before leaving for the conversation.
				MyAppCation.ID = userId;
				LoaDingDialog.dismissProcess();
				// 跳转到聊天的界面
				Intent is = new Intent(mContext, ConversationActivity.class);
				is.putExtra("code", code);
				is.putExtra("groupID", groupID);
				is.putExtra("title", title);
				mContext.startActivity(is);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// On failure it only logs the error code and its message, and no screen is
				// started.
				Log.e("tst", "链接失败获取错误码" + errorCode);
				Log.e("tst", "链接失败获取错误码" + errorCode.getMessage());
			}

			// The empty body means an incorrect token produces no navigation and no message.
			@Override
			public void onTokenIncorrect() {

			}
		});
	}

}
