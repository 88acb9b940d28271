/*
 * Shows the members of a request's group in a list. onCreate reads the request code, group ID and
 * title from the launching intent, starts an asynchronous fetch of the group's users and attaches
 * an Adapter to the list view. On success, each JSON entry becomes a GroupInfo that
 * Adapter.setData appends, which refreshes the list. Row 0 is a header that opens the task
 * details, and each later row shows one member whose avatar is downloaded on every bind. Once an
 * avatar decodes, tapping that row opens the person screen.
 */
package co.torritro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.async_http_util.APPAsyncHttpClient;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGroupInfoActivity extends TitleActivity {

	/**
	 * Refers to the activity itself; inner click handlers use it to build intents and toasts.
	 */
	private Context context = this;
	private String requestCode;
	private String requestTitle;
	private String groupID;
	private ArrayList<Group> groups = new ArrayList<Group>();
	private Adapter adapter;
	private Handler handler = new Handler() {
	};

	/**
	 * onResume and onPause report the screen's session to the analytics library in matching pairs.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info_list);
		initTitleView();
		Intent intent = getIntent();
		// A null code turns the header tap into a no-op, because the header's click handler checks
		// requestCode.
		requestCode = intent.getStringExtra("code");
		groupID = intent.getStringExtra("groupID");
		requestTitle=intent.getStringExtra("title");
		setTitle("群信息");
		// The response handler calls adapter.setData, so the adapter field must be assigned before
		// a response is handled; it is set just below.
		getGroupInfo();// 获取群信息列表
		ListView listView = findView(R.id.list_view);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Delegates to Adapter.onClick, which only logs scrollx.
				adapter.onClick(view);
			}
		});
	}

	public void getGroupInfo() {
		KMHttpLib.getRequestGroupUsers(getApplication(),requestCode, new KMHttpLibResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The list is built fully before being handed over. Any missing key throws
				// JSONException, which skips setData, so one bad entry out of five leaves none of
				// the five shown.
				List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
				Log.e("tst", "获取到群组的信息"+response.toString());
				try {
					JSONArray groupArray = response.getJSONArray("data");
					JSONObject jsonObject = null;
					for (int i = 0; i < groupArray.length(); i++) {
						jsonObject = groupArray.getJSONObject(i);
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setId(jsonObject.getString("id"));
						groupInfo.setRole(jsonObject.getString("role"));// 项目成员
						groupInfo.setName(jsonObject.getString("full_name"));
						groupInfos.add(groupInfo);
					}
					adapter.setData(groupInfos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject errorResponse) {

			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * Maps list position 0 to the group header and position i (i ≥ 1) to members.get(i - 1).
	 */
	private class Adapter extends BaseAdapter implements View.OnClickListener {
		private static final int TYPE_GROUP_INFO = 30;
		private static final int TYPE_GROUP_MEMBER = 21;
		private List<GroupInfo> members = new ArrayList<GroupInfo>();
		private final LayoutInflater layoutInflater;
		int scrollx;

		public Adapter(Activity context) {
			layoutInflater = context.getLayoutInflater();
		}

		// 对组成员表进行set
		private void setData(List<GroupInfo> groupInfos) {
			// Appends rather than replaces, so handling a second response would list every member
			// twice.
			members.addAll(groupInfos);
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The extra row is the header; with no members the count is 1 and only the header
			// shows.
			return members.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		protected int getType(int position) {
			switch (position) {
			case 0:
				return TYPE_GROUP_INFO;
			default:
				return TYPE_GROUP_MEMBER;
			}
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so every bind below must reset each view it may have changed on
			// an earlier bind.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.fragment_chat_group_info_item, parent, false);
				view.setTag(new ViewHolder(view));
			}
			final ViewHolder viewHolder = (ViewHolder) view.getTag();
			// The bound position is stored so later avatar callbacks and the remove button can
			// tell which row this view currently holds.
			viewHolder.position = position;
			final int type = getType(position);
			viewHolder.setType(type);

			// With three members, row 0 is the header, row 1 is the first member plus the section
			// title and dissolve button, and rows 2 and 3 get the delete icon.
			if (position == 0) {
				viewHolder.setTitle(requestTitle);
			} else if (position == 1) {
				viewHolder.setTitle("成员");
				viewHolder.setRightBtnType(ViewHolder.RIGHT_BTN_DISSOLVE);
			} else {
				viewHolder.setRightBtnType(ViewHolder.RIGHT_BTN_REMOVE_MEMBER);
			}
			if (position > 0) {
				final GroupInfo groupInfo = members.get(position - 1);
				viewHolder.memberNickName.setText(groupInfo.getName());

				// Role codes map to fixed labels; an unlisted code sets nothing, so the view keeps
				// whatever text it already had.
				if (groupInfo.getRole().equals("21")) {
					viewHolder.memberRole.setText("程序员");
				} else if (groupInfo.getRole().equals("22")) {
					viewHolder.memberRole.setText("UI设计师");
				} else if (groupInfo.getRole().equals("23")) {
					viewHolder.memberRole.setText("产品经理");
				} else if (groupInfo.getRole().equals("24")) {
					viewHolder.memberRole.setText("技术负责人");
				} else if (groupInfo.getRole().equals("30")) {
					viewHolder.memberRole.setText("项目组");
				}
				viewHolder.groupDescription.setText(requestTitle+"任务的详情");
				// A recycled row drops the last member's avatar and tap until this member's avatar
				// has loaded.
				viewHolder.memberAvatar.setImageResource(R.drawable.img_mr);
				viewHolder.memberLayout.setOnClickListener(null);
				// The avatar base URL comes from a system property with a fallback, and every bind
				// starts a fresh download with no caching here.
				APPAsyncHttpClient.getInstance(getApplication()).get(
						System.getProperty("torritro.avatars", "https://avatars.example") + "/avatar/" + groupInfo.getId() + ".jpg",
						new BinaryHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
								Log.e("tst", "开启方法下载图片"+responseBody.toString());
								// The row was recycled for another member while this avatar loaded.
								if (viewHolder.position != position) {
									return;
								}
								// decodeByteArray returns null for bytes it cannot decode; the
								// image is then cleared and no tap handler is attached.
								Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
								viewHolder.memberAvatar.setImageBitmap(bitmap);
								if (bitmap != null) {
									viewHolder.memberLayout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context, PersonActivity.class);
											intent.putExtra("name", groupInfo.getName());
											Log.e("tst", "人的名字"+groupInfo.getName());
											intent.putExtra("id", groupInfo.getId());
											// The raw downloaded bytes are passed to the person
											// screen rather than the decoded bitmap.
											intent.putExtra("bitmap", responseBody);
											intent.putExtra("role", groupInfo.getRole());
											startActivity(intent);
										}
									});
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								Log.e("tst", "开启方法下载图失败片"+statusCode+error);
							}
						});
				if ("30".equals(groupInfo.getRole())) {
					viewHolder.rightButton.setVisibility(View.GONE);
				} else {
					viewHolder.rightButton.setVisibility(View.GONE);
				}
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			Log.i("xxx", scrollx + "");
		}

		/**
		 * Created once per inflated row view and stored as its tag, so lookups by ID run only on
		 * inflation.
		 */
		private class ViewHolder {
			static final int RIGHT_BTN_DISSOLVE = 1;
			static final int RIGHT_BTN_REMOVE_MEMBER = 2;

			int position;
			int rightBtnType;
			TextView title;
			private RelativeLayout groupInfoLayout;
			TextView groupName;
			TextView groupModuleName;
			TextView groupDescription;

			private RelativeLayout memberLayout;
			ImageView memberAvatar;
			RelativeLayout rightButton;
			private TextView rightBtnContent;
			TextView memberNickName;
			TextView memberRole;

			ViewHolder(View view) {
				title = viewById(view, R.id.fragment_chat_group_info_item_title);
				groupInfoLayout = viewById(view, R.id.fragment_chat_group_info_item_group_info);
				groupName = viewById(view, R.id.fragment_chat_group_info_item_group_info_name);
				groupModuleName = viewById(view, R.id.fragment_chat_group_info_item_group_info_module_name);
				groupDescription = viewById(view, R.id.fragment_chat_group_info_item_group_info_module_description);
				// This is set once here, and getView sets it again on each member bind.
				groupDescription.setText(requestTitle+"任务的详情");

				memberLayout = viewById(view, R.id.fragment_chat_group_info_item_group_member);

				memberAvatar = viewById(view, R.id.fragment_chat_group_info_item_group_member_avatar);
				rightButton = viewById(view, R.id.fragment_chat_group_info_item_group_member_right_btn);
				rightBtnContent = viewById(view, R.id.fragment_chat_group_info_item_group_member_right_btn_content);
				memberNickName = viewById(view, R.id.fragment_chat_group_info_item_group_member_nickname);
				memberRole = viewById(view, R.id.fragment_chat_group_info_item_group_member_role);
				// Tapping the header opens the task details as a "request" and closes this screen.
				groupInfoLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (requestCode != null) {
							Intent intent = new Intent(RequestGroupInfoActivity.this, TaskDetailsActivity.class);
							intent.putExtra("code", requestCode);
							intent.putExtra("groupID", groupID);
							intent.putExtra("type", "request");
							startActivity(intent);
							finish();
						}
					}
				});
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Empty text marks the delete-icon mode set by setRightBtnType, so the
						// member at position - 1 is removed; tapping row 3 removes members index
						// 2. Otherwise this is the dissolve button: the list is cleared, then
						// after 200 ms a toast shows, result 1 is set and the screen finishes.
						if (rightBtnContent.getText().length() == 0) {
							members.remove(position - 1);
							adapter.notifyDataSetChanged();
						} else {
							members.clear();
							adapter.notifyDataSetChanged();
							new Handler(getMainLooper()).postDelayed(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "解散", Toast.LENGTH_LONG).show();
									setResult(1);
									finish();
								}
							}, 200);
						}
					}
				});
			}

			@SuppressWarnings({ "unchecked", "unused" })
			private <T extends View> T viewById(View parent, int id) {
				return (T) parent.findViewById(id);
			}

			/**
			 * Dissolve mode shows text with no background; any other type shows the delete icon
			 * with empty text, which the click handler relies on to tell the modes apart.
			 */
			void setRightBtnType(int type) {
				rightBtnType = type;
				if (type == RIGHT_BTN_DISSOLVE) {
					rightBtnContent.setText("解散");
					rightBtnContent.setBackgroundDrawable(null);
				} else {
					rightBtnContent.setText("");
					rightBtnContent.setBackgroundResource(R.drawable.icon_delete);
				}
			}

			/**
			 * Hides the title and right button on every bind, so setTitle must come after this
			 * call for the title to show.
			 */
			void setType(int type) {
				title.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
				switch (type) {
				case TYPE_GROUP_MEMBER:
					groupInfoLayout.setVisibility(View.GONE);
					memberLayout.setVisibility(View.VISIBLE);
					break;
				case TYPE_GROUP_INFO:
					groupInfoLayout.setVisibility(View.VISIBLE);
					memberLayout.setVisibility(View.GONE);
					break;
				}
			}

			/**
			 * Called for rows 0 and 1 only; other rows stay untitled because setType has just
			 * hidden the title.
			 */
			void setTitle(String titleLabel) {
				title.setVisibility(View.VISIBLE);
				title.setText(titleLabel);
			}

		}
	}
}
