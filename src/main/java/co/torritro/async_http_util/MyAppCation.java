/*
 * Sets up process-wide state when the application starts. Static fields hold the user's ID, role
 * flags, login and RongIM state, and one writable database shared by the app. onCreate runs in
 * every process of the app, so each process opens the database. RongIM is initialised only in the
 * main and push processes, which getCurProcessName tells apart. In the main process it also
 * registers message and conversation listeners, plus a user info provider that fetches a user
 * through KMHttpLib, stores the row in my_user_info and returns the name with an avatar URI.
 */
package co.torritro.async_http_util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import co.torritro.rongyun.views.MyConversationBehaviorListener;
import co.torritro.rongyun.views.MyReceiveMessageListener;
import co.torritro.rongyun.views.MyReceivePushMessageListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import pager.DBUtil;

public class MyAppCation extends Application {
    public static String ID = null;//用户ID
    public static boolean iscompany = false;//判断是不是公司，false为不是
    public static boolean iscoder = false;//判断是不是程序员，false为不是
    public static boolean isCto = false;
    public static String rongyuntoken = null;
    public static String rongUserName = "";

    public static boolean isLogin=false;
    public static boolean isRongyunConnect=false;
    public static SQLiteDatabase db ;
    public static int animationState=0;
    //动画停止的flag
    public static int animationStateStop=0;



    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化数据库操作
        DBUtil dbUtil = DBUtil.getDB(this,"userInfo",null,1);//创建数据库

        // Opened once per process and kept open in the static db field, which the user info
        // provider writes to.
        db = dbUtil.getWritableDatabase();

        /**
         * OnCreate 会被多个进程重入，这段保护代码，确保只有您需要使用 RongIM 的进程和 Push 进程执行了 init。
         * io.rong.push 为融云 push 进程名称，不可修改。
         */
        if ("co.torritro.client".equals(getCurProcessName(getApplicationContext())) || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
            // Listeners and the user info provider are registered only in the main process; the
            // push process stops after init.
            if ("co.torritro.client".equals(getCurProcessName(getApplicationContext()))) {
                RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener(MyAppCation.this));
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        // This fetch's own name (the request is synchronous): empty when it fails.
                        final String[] name = {""};
                        KMHttpLib.userInfoSync(MyAppCation.this, userId, new KMHttpLibResponseHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                Log.e("tst","=================================================的得到数据啊"+response);
                                try{
                                    // getJSONObject throws when "data" is missing or not an
                                    // object, which leaves the name empty. optString gives "" for
                                    // missing fields instead of throwing.
                                    JSONObject json = response.getJSONObject("data");
                                    String userImage=json.optString("avator");
                                    String userName=json.optString("full_name");
                                    String userId=json.optString("id");
                                    name[0]=userName;
                                    // 创建ContentValues对象
                                    ContentValues values = new ContentValues();
                                    values.put("_id", userId);
                                    values.put("user_name", userName);
                                    values.put("user_image", userImage);
                                    // 将一行记录插入到my_user_info表中
                                    long rowId= db.insert("my_user_info", null, values);
                                    Log.e("tst","插入成功了多少条呢？？？？？？？？？？？？？？"+rowId);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }



                            }

                            @Override
                            public void onFailure(JSONObject errorResponse) {

                            }
                        });
                        // The avatar URI does not depend on the fetch. Its base comes from the
                        // torritro.avatars system property or its default, followed by
                        // /avatar/<userId>.jpg, so user 42 gives <base>/avatar/42.jpg.
                        Uri avatarUri = Uri.parse(System.getProperty("torritro.avatars", "https://avatars.example") + "/avatar/" + userId + ".jpg");
                        return new UserInfo(userId,name[0], avatarUri);

                    }

                }, true);

                RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener(MyAppCation.this));

                RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());

            }
        }
    }
    public static String getCurProcessName(Context context) {

        // Matches this process's pid against the running processes and returns that process's
        // name, or null when none matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }
}
