/*
 * Signs a user in, choosing one of two layouts in onCreate from a saved login flag. With the flag
 * set, it replays stored credentials through KMHttpLib.login and opens MainTabActivity on a true
 * or false success flag, on a failure callback, or when the offline broadcast arrives. With the
 * flag unset, it shows a form whose input attemptLogin checks before calling the same login. A
 * successful form login saves the login and role flags in shared preferences, copies them into
 * MyAppCation statics, records the username for autocomplete and opens MainTabActivity. A local
 * broadcast receiver listens for the offline action and is kept registered once while the screen
 * is shown.
 */
package co.torritro.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.async_http_util.NetworkUtil;
import co.torritro.project.MainActivity;
import co.torritro.rongyun.views.LoaDingDialog;

import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */

public class LoginActivity extends Activity {
    /**
     * Set back to null by UserLoginTask's onPostExecute and onCancelled.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private AutoCompleteTextView mUsernameView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private TextView mErrorTipView;
    private TextView mRegisterButton;

    /**
     * Kept as fields so onCreate, onResume and onPause register and unregister the same receiver
     * with the same filter.
     */
    private LocalBroadcastManager broadcastManager;
    private IntentFilter filter;
    /**
     * Saved login flag read in onCreate; it picks the layout and decides whether the offline
     * receiver jumps straight to MainTabActivity.
     */
    private boolean islogining;

    @Override
    public void onResume() {
        super.onResume();
        // Listens while shown (onPause unregisters); unregistering first keeps a single registration after onCreate's.
        broadcastManager.unregisterReceiver(mReceivers);
        broadcastManager.registerReceiver(mReceivers, filter);

    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(mReceivers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog the form path may still show, for example when the activity
        // ends before a login callback arrives.
        LoaDingDialog.dismissProcess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filter = new IntentFilter();
        filter.addAction("com.torritro.unInternet");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered before the layout is chosen, so the offline action is heard on both paths,
        // including the relogin path before the first onResume.
        broadcastManager.registerReceiver(mReceivers, filter);
        Log.e("tst", "已经注册好了吗");
        //个推推送静态方法初始化
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Key "islogin" is written true only after a successful form login in attemptLogin; a
        // missing key reads false, so a first launch shows the form.
        SharedPreferences preferences = getSharedPreferences("isLogin", MODE_PRIVATE);
        islogining = preferences.getBoolean("islogin", false);
        if (islogining) {
            setContentView(R.layout.loginagin);

            // Neither key is written in this class; a missing key gives null, which is passed to
            // login unchanged.
            final SharedPreferences sp = getSharedPreferences("xinxi", Activity.MODE_PRIVATE);
            KMHttpLib._username = sp.getString("userName", null);
            KMHttpLib._password = sp.getString("passWord", null);
            // Each callback below ends in MainTabActivity and finish(), so a saved session reaches
            // the main screen even when the server rejects it; only a JSONException in onSuccess
            // leaves this activity on the relogin layout.
            KMHttpLib.login(getApplication(), KMHttpLib._username, KMHttpLib._password, new KMHttpLibResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.e("tst", "再次登录确保成功"+response);

                    try {
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean, and the catch below only logs it.
                        boolean success=response.getBoolean("success");
                        if (success){
                            Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // 再次登录不成时也进入主界面，同无网络时一样
                            startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                    finish();
                }
            });
        } else {
            setContentView(R.layout.activity_login);
            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);

            // Set up the login form.
            mUsernameView = (AutoCompleteTextView) findViewById(R.id.username);
            // Must follow the assignment of mUsernameView, because it sets the adapter and touch
            // listener on that view.
            populateAutoComplete();

            mPasswordView = (EditText) findViewById(R.id.password);
            findViewById(R.id.back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.this.finish();
                }
            });
            mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Matches the custom action id R.id.login or IME_NULL (the enter key); unlike
                    // the button, this path neither checks the network nor shows the progress
                    // dialog.
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        // Ends any current RongIM session before a new login is tried.
                        RongIM.getInstance().logout();
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });
            Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
            mEmailSignInButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.getInstance().logout();
                    Log.e("tst", "执行了登出的方法");
                    // Offline, only a toast appears: no dialog is shown and no request is sent.
                    if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                        Toast.makeText(LoginActivity.this, "当前没有网络，请打开网络重新尝试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Closed again by attemptLogin on a validation error or by the login
                        // callbacks.
                        LoaDingDialog.showProcess(LoginActivity.this);
                        attemptLogin();
                    }
                }
            });

            mRegisterButton = (TextView) findViewById(R.id.buttonRegister);
            mRegisterButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Registration and password recovery both open ActivityForHtml, passing the
                    // page URL and screen title as extras.
                    Intent intent = new Intent(LoginActivity.this, ActivityForHtml.class);
                    intent.putExtra("baseurl", "https://app.example/signup");
                    intent.putExtra("title", "注册");
                    startActivity(intent);
                }
            });

            mErrorTipView = (TextView) findViewById(R.id.textViewTip);
            mLoginFormView = findViewById(R.id.login_form);

            findViewById(R.id.un_password).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ActivityForHtml.class);
                    intent.putExtra("baseurl", "https://app.example/login");
                    intent.putExtra("title", "忘记密码");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills the username dropdown from the "Username" set that successful logins save in
     * "Usernames"; with no set or an empty one, no adapter is attached and the field stays plain
     * text.
     */
    private void populateAutoComplete() {
        SharedPreferences usernames = getSharedPreferences("Usernames", MODE_PRIVATE);
        Set<String> baseSet = usernames.getStringSet("Username", null);

        if (baseSet == null || baseSet.size() == 0) {
            return;
        }
        // The list follows the set's iteration order, not the order of past logins.
        List<String> emailAddressCollection = new ArrayList<>(baseSet);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.username_dropdown_item, emailAddressCollection);

        mUsernameView.setAdapter(adapter);
        mUsernameView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Opens the suggestions on every touch; returning false leaves the touch to normal
                // handling, so the cursor and keyboard still work.
                mUsernameView.showDropDown();
                return false;
            }
        });
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.

        mErrorTipView.setText("");

        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Both checks run, and the username check comes second, so its message and focus override
        // the password's; an empty password with username "abc" shows error_invalid_email and
        // focuses the username field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mErrorTipView.setText(getString(R.string.error_password_empty));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mErrorTipView.setText(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid username address.
        if (TextUtils.isEmpty(username)) {
            mErrorTipView.setText(getString(R.string.error_username_empty));
            focusView = mUsernameView;
            cancel = true;
        } else if (!isEmailValid(username)) {
            mErrorTipView.setText(getString(R.string.error_invalid_email));
            focusView = mUsernameView;
            cancel = true;
        }

        // When cancel is true, focusView is set, because every branch that sets cancel also
        // assigns it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            LoaDingDialog.dismissProcess();
            focusView.requestFocus();
        } else {
            // login掉后，就丢失焦点，隐藏掉键盘
            View view = getCurrentFocus();
            // Hides the keyboard only when some view holds focus; getCurrentFocus can return null.
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Same login call as the relogin path in onCreate, using the typed values.
            KMHttpLib.login(getApplication(), username, password, new KMHttpLibResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.e("tst", response.toString());
                    try {
                        // Kept in MyAppCation.isLogin and read again below, so both the success
                        // branch and the rejection branch depend on it.
                        MyAppCation.isLogin = response.getBoolean("success");

                        if (MyAppCation.isLogin) {
                            // Group sync is started and not awaited; its result is only logged,
                            // and navigation continues at once.
                            KMHttpLib.synRongGroups(getApplication(), new KMHttpLibResponseHandler() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(JSONObject response) {
                                    Log.e("tst", "求同步融云成功++++++++++++++++");
                                }

                                @Override
                                public void onFailure(JSONObject errorResponse) {
                                }
                            });
                            // commit writes synchronously, and a stored true here is what sends
                            // the next onCreate down the relogin path.
                            SharedPreferences ss = getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor edit = ss.edit();
                            edit.putBoolean("islogin", MyAppCation.isLogin);
                            edit.commit();

                            // getJSONObject throws when "data" is missing; by then the login flag
                            // is already saved, and the catch only logs, so the dialog stays open.
                            JSONObject obj = response.getJSONObject("data");

                            // optBoolean gives false for a missing key, so an absent role counts
                            // as false both in memory and in the "Type" preferences.
                            MyAppCation.iscoder = obj.optBoolean("isCoder");
                            MyAppCation.iscompany = obj.optBoolean("isCompany");
                            MyAppCation.isCto = obj.optBoolean("isCto");
                            SharedPreferences spf = getSharedPreferences("Type", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor ed = spf.edit();
                            ed.putBoolean("iscoder", MyAppCation.iscoder);
                            ed.putBoolean("iscompany", MyAppCation.iscompany);
                            ed.putBoolean("iscto", MyAppCation.isCto);
                            Log.e("tst","?????????????"+MyAppCation.isCto);
                            ed.commit();
                            LoaDingDialog.dismissProcess();

                            Log.e("tst","登录成功后调转------------------"+response);
                            Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                            // The whole "data" object is passed on as a JSON string extra.
                            intent.putExtra("data", obj.toString());
                            startActivity(intent);

                            SharedPreferences prefs = getSharedPreferences("Usernames", MODE_PRIVATE);
                            Set<String> oldSet;
                            oldSet = prefs.getStringSet("Username", null);
                            Set<String> newSet = new HashSet<String>();
                            if (oldSet != null) {
                                newSet.addAll(oldSet);
                            }
                            if (!newSet.contains(username)) {
                                newSet.add(username);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putStringSet("Username", newSet);
                                editor.apply();
                            }
                            finish();
                            // Sent after finish(); finish only schedules the teardown, so this
                            // line still runs.
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("refreshss"));
                        }

                        Log.e("tst", "??????????????????????????" + MyAppCation.isLogin);
                        // On a false success flag the server's "message" is shown; a missing
                        // message produces no toast.
                        if (!MyAppCation.isLogin) {
                            String message = response.optString("message");
                            LoaDingDialog.dismissProcess();
                            if (!message.isEmpty()) {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    LoaDingDialog.dismissProcess();
                    Log.e("tst", "??????????????????????????" + MyAppCation.isLogin  + "------------" + errorResponse);
                    // Shows the error JSON as raw text, or the text "null" when errorResponse is
                    // null.
                    Toast.makeText(LoginActivity.this, ""+errorResponse, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPasswordValid(String password) {
        // Needs more than four characters: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUsername;
        private final String mPassword;

        UserLoginTask(String username, String password) {
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns true without doing any work.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the reference first; on success it opens MainActivity rather than
            // MainTabActivity and records mUsername the same way attemptLogin does.
            mAuthTask = null;
            SharedPreferences prefs;
            Set<String> baseSet;
            Set<String> newSet;
            // On failure the activity stays open, with the incorrect-password tip shown and the
            // focus on the password field.
            if (success) {
                Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);

                prefs = getSharedPreferences("Usernames", MODE_PRIVATE);
                baseSet = prefs.getStringSet("Username", null);
                newSet = new HashSet<String>();
                if (baseSet != null) {
                    newSet.addAll(baseSet);
                }
                if (!newSet.contains(mUsername)) {
                    newSet.add(mUsername);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("Username", newSet);
                    editor.apply();
                }

                finish();
            } else {
                mErrorTipView.setText(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Also clears the reference, so a cancelled task is not kept either.
            mAuthTask = null;
        }
    }

    /**
     * Shows the toast for any intent it receives before checking the action; only when islogining
     * is set does the offline action skip ahead to MainTabActivity and close this screen.
     */
    BroadcastReceiver mReceivers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(LoginActivity.this, "网络不可用请检查网络。。。。", Toast.LENGTH_SHORT).show();
            Log.e("tst", "网络不可用请检查网络。。。。");
            if (intent.getAction().equals("com.torritro.unInternet")) {
                if (islogining) {
                    Intent intents = new Intent(LoginActivity.this,MainTabActivity.class);
                    startActivity(intents);
                    finish();
                }
            }
        }
    };

}
