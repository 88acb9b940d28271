/*
 * Shows the members of a task's group: row 0 summarizes the task and links to its details, and
 * each further row is one member fetched from the server by task code. onCreate reads the task
 * code, group id and title from the launching intent, sends the member request and attaches the
 * adapter. The success callback parses the "data" array into GroupInfo objects and appends them
 * through setData. Each member row downloads its avatar by member id and, once it decodes, opens
 * PersonActivity with the name, id, image bytes and role.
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

public class GroupInfoActivity extends TitleActivity {

    /**
     * Task code from the "code" extra; it keys the member request and, when non-null, enables the
     * link from row 0 to TaskDetailsActivity.
     */
    private String taskCode;
    /**
     * The activity itself, used as the context for the profile intent and the dissolve toast
     * inside nested listeners.
     */
    private Context context = this;
    /**
     * Group id from the launching intent, only forwarded to TaskDetailsActivity together with the
     * task code.
     */
    private String groupID;
    private ArrayList<Group> groups = new ArrayList<Group>();
    private Adapter adapter;

    /**
     * Resume and pause are reported to the Umeng analytics agent in matching pairs.
     */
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
     * Task title from the "title" extra; it fills row 0's heading and every member row's
     * description.
     */
    private String taskTitle;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_list);
        initTitleView();

        // All three extras are read before getGroupInfo, since the request needs taskCode and the
        // rows need taskTitle.
        Intent intent = getIntent();
        taskCode = intent.getStringExtra("code");
        groupID = intent.getStringExtra("groupID");
        taskTitle = intent.getStringExtra("title");

        setTitle("群信息");
        getGroupInfo();
        ListView listView = findView(R.id.list_view);
        adapter = new Adapter(this);
        listView.setAdapter(adapter);

        // Whole-row taps are forwarded to the adapter's onClick; opening a task or a profile is
        // handled by the click listeners on each row's inner layouts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onClick(view);
            }
        });

    }
    /**
     * 接着要得到所有该项目接的成员
     */
    public void getGroupInfo(){
        // Requests the members of taskCode; on success each entry of the "data" array becomes a
        // GroupInfo from its "id", "role" and "full_name" strings, and the whole list is handed to
        // the adapter at once.
        KMHttpLib.getGroupUsers(getApplication(), taskCode, new KMHttpLibResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jsonArray;
                List<GroupInfo> list=new ArrayList<GroupInfo>();
                Log.e("tst", "获取到群组的信息"+response.toString());
                // A missing key or a non-array "data" throws JSONException, which skips setData,
                // so entries parsed before the bad one are dropped as well.
                try {
                    jsonArray=response.getJSONArray("data");
                    for (int i = 0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        GroupInfo info=new GroupInfo();
                        info.setId(jsonObject.getString("id"));
                        info.setRole(jsonObject.getString("role"));
                        info.setName(jsonObject.getString("full_name"));
                        list.add(info);
                    }
                    GroupInfoActivity.this.adapter.setData(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing changes, so on a first load the list keeps just the task row.
            @Override
            public void onFailure(JSONObject response) {
            }
        });
    }
    /**
     * Adapter for one task row followed by member rows; all rows share one layout, and ViewHolder
     * shows either its group-info part or its member part per row type.
     */
    private class Adapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Row type codes, compared only by getType and setType.
         */
        private static final int TYPE_GROUP_MEMBER = 21, TYPE_GROUP_INFO = 30;
        private final LayoutInflater layoutInflater;
        int scrollx;
        /**
         * Members in display order; member i is drawn at list position i + 1.
         */
        private List<GroupInfo> members = new ArrayList<GroupInfo>();
        public Adapter(Activity activity) {
            layoutInflater = activity.getLayoutInflater();
        }
        /**
         * Appends rather than replaces, so each successful response adds its members after those
         * already held, then redraws through the outer adapter field, which holds this same
         * instance.
         */
        private void setData(List<GroupInfo> info) {
            members.addAll(info);
            adapter.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Row 0 is the task summary, so three members give a count of 4, with members 0..2 at
            // positions 1..3.
            return 1 + members.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 is the task summary; every other position is a member row.
         */
        protected int getType(int position) {
            return position == 0 ? TYPE_GROUP_INFO : TYPE_GROUP_MEMBER;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is built only for a new view, so everything a row shows
            // has to be set again below.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_chat_group_info_item, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // The holder records which position it now shows; the avatar callback and the right
            // button's click read it later.
            holder.position = position;
            // setType runs before setTitle because it hides the title, which setTitle then shows
            // again for rows 0 and 1.
            holder.setType(getType(position));
            if (position == 0) {
                holder.setTitle(taskTitle);
            } else if (position == 1) {
                holder.setTitle("成员");
                holder.setRightBtnType(ViewHolder.RIGHT_BTN_DISSOLVE);
            } else {
                holder.setRightBtnType(ViewHolder.RIGHT_BTN_REMOVE_MEMBER);
            }

            if (position > 0) {
                final GroupInfo groupInfo = members.get(position - 1);
                holder.memberNickName.setText(groupInfo.getName());
                    // Role codes 21 to 24 and 30 map to fixed labels; any other code leaves the
                    // label as it was, which on a recycled row is the previous member's.
                    if(groupInfo.getRole().equals("21")){
                        holder.memberRole.setText("程序员");
                    }else if(groupInfo.getRole().equals("22")){
                        holder.memberRole.setText("UI设计师");
                    }else if(groupInfo.getRole().equals("23")){
                        holder.memberRole.setText("产品经理");
                    }else if(groupInfo.getRole().equals("24")){
                        holder.memberRole.setText("技术负责人");
                    }else if(groupInfo.getRole().equals("30")){
                        holder.memberRole.setText("项目组");
                    }
                    holder.groupDescription.setText(taskTitle+"任务的详情");

                // A recycled row drops the last member's avatar and tap until this member's
                // avatar has loaded.
                holder.memberAvatar.setImageResource(R.drawable.img_mr);
                holder.memberLayout.setOnClickListener(null);
                // The avatar URL is the torritro.avatars system property, or its default base,
                // followed by /avatar/<id>.jpg.
                APPAsyncHttpClient.getInstance(getApplication()).get(System.getProperty("torritro.avatars", "https://bucket.example")+"/avatar/"+groupInfo.getId()+".jpg", new BinaryHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, final byte[] responseBody) {
                        Log.e("tst", "开启方法下载图片"+responseBody.toString());
                        // The row was recycled for another member while this avatar loaded.
                        if (holder.position != position) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                        holder.memberAvatar.setImageBitmap(bitmap);

                        // Only a decoded avatar enables the profile link; the raw bytes are passed
                        // on so PersonActivity can show them without downloading again.
                        if(bitmap != null){
                            holder.memberLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PersonActivity.class);
                                    intent.putExtra("name", groupInfo.getName());
                                    Log.e("tst", "人的名字"+groupInfo.getName());
                                    intent.putExtra("id", groupInfo.getId());
                                    intent.putExtra("bitmap", responseBody);
                                    intent.putExtra("role", groupInfo.getRole());
                                    startActivity(intent);

                                }
                            });
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                        // Failure only logs, so the row keeps the placeholder and stays without a
                        // click listener.
                        Log.e("tst", "开启方法下载图失败片"+i+throwable);
                    }
                });


                if ("30".equals(groupInfo.getRole())) {
                    holder.rightButton.setVisibility(View.GONE);
                } else {
                    holder.rightButton.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            Log.i("xxx", scrollx + "");
        }

        /**
         * Holds one row's views; it is built once per inflated view, so its listeners read
         * position and rightBtnContent at click time rather than when created.
         */
        private class  ViewHolder  {
            TextView title;
            private RelativeLayout groupInfoLayout, memberLayout;
            RelativeLayout rightButton;
            private TextView rightBtnContent;
            /**
             * Right button modes: setRightBtnType shows the dissolve label for the first and an
             * empty label with a delete icon for the second.
             */
            static final int RIGHT_BTN_DISSOLVE = 1;
            static final int RIGHT_BTN_REMOVE_MEMBER = 2;
            int rightBtnType;
            TextView groupName, groupModuleName, groupDescription,memberNickName,memberRole;
            ImageView memberAvatar;
            /**
             * List position last bound to this holder; the member index is position - 1.
             */
            int position;

            ViewHolder(View view)  {
                title = viewById(view, R.id.fragment_chat_group_info_item_title);
                groupInfoLayout = viewById(view, R.id.fragment_chat_group_info_item_group_info);
                groupName = viewById(view, R.id.fragment_chat_group_info_item_group_info_name);
                groupModuleName = viewById(view, R.id.fragment_chat_group_info_item_group_info_module_name);
                groupDescription = viewById(view, R.id.fragment_chat_group_info_item_group_info_module_description);
                groupDescription.setText(taskTitle+"任务的详情");
                memberLayout = viewById(view, R.id.fragment_chat_group_info_item_group_member);
                memberAvatar = viewById(view, R.id.fragment_chat_group_info_item_group_member_avatar);
                rightButton = viewById(view, R.id.fragment_chat_group_info_item_group_member_right_btn);
                rightBtnContent = viewById(view, R.id.fragment_chat_group_info_item_group_member_right_btn_content);
                memberNickName = viewById(view, R.id.fragment_chat_group_info_item_group_member_nickname);
                memberRole = viewById(view,R.id.fragment_chat_group_info_item_group_member_role);
                // Tapping the task summary opens TaskDetailsActivity with the task code and group
                // id and closes this screen; with no task code it does nothing.
                this.groupInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(taskCode != null){
                            Intent intent = new Intent(GroupInfoActivity.this, TaskDetailsActivity.class);
                            intent.putExtra("code", taskCode);
                            intent.putExtra("groupID", groupID);
                            startActivity(intent);
                            finish();
                        }

                    }
                });

                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty label marks remove mode, which drops the member at position -
                        // 1, so position 3 removes members.get(2); any label marks dissolve mode,
                        // which clears every member and, 200 ms later, shows a toast, sets result
                        // 1 and finishes.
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

            @SuppressWarnings("unchecked")
            private <T extends View> T viewById(View view,int viewId){
                return (T) view.findViewById(viewId);

            }

            void setRightBtnType(int type) {
                rightBtnType = type;

                // Dissolve mode uses text and no background; remove mode uses an icon and empty
                // text, which the click handler relies on to tell the modes apart.
                if (type == RIGHT_BTN_DISSOLVE) {
                    rightBtnContent.setText("解散");
                    rightBtnContent.setBackgroundDrawable(null);
                } else {
                    rightBtnContent.setText("");
                    rightBtnContent.setBackgroundResource(R.drawable.icon_delete);
                }
            }

            void setType(int type) {
                // Title and right button are hidden for every row first, so a recycled view never
                // keeps them from its last position.
                title.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);

                if (type == TYPE_GROUP_MEMBER) {
                    groupInfoLayout.setVisibility(View.GONE);
                    memberLayout.setVisibility(View.VISIBLE);

                } else if (type == TYPE_GROUP_INFO) {
                    groupInfoLayout.setVisibility(View.VISIBLE);
                    memberLayout.setVisibility(View.GONE);

                }
            }

            void setTitle(String titleStr) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            }
        }
    }

    private Handler handler = new Handler(){
    };

}
