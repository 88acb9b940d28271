package co.torritro.myset.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import co.torritro.project.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base of the profile and settings screens. onCreate sets the content view from
 * getContentView(); initView() and initData() run in onPostCreate, after the subclass's onCreate
 * has read its extras.
 */
public abstract class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
	protected Context mContext;
	/** Filled by BaseJsonData from a server reply. */
	protected boolean success;
	protected String message;
	protected String errors;
	private LoadingDialog progressDialog;

	protected abstract int getContentView();

	protected abstract void initView();

	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(getContentView());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initView();
		initData();
	}

	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setTitle("请稍候......");
		}
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void prompt(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads "success", "message" and the password error of "errors" from a server reply.
	 */
	protected void BaseJsonData(JSONObject response) {
		success = response.optBoolean("success");
		message = response.optString("message");
		JSONObject errorsJson = response.optJSONObject("errors");
		errors = errorsJson == null ? "" : errorsJson.optString("password");
	}

	/**
	 * Shows a server time ("yyyy-MM-dd HH:mm:ss") in the given pattern; other text is returned
	 * as it is.
	 */
	public String FormatTime(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
