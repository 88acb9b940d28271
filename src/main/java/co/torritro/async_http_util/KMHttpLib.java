/*
 * Sends every server REST call through static methods that each build a URL from a shared base
 * address, fill RequestParams and pass them to _http through thin POST, POSTFILE, GET or PUT
 * wrappers. _http checks connectivity and broadcasts the result. It attaches the shared token as
 * both a parameter and a header, then sends on a shared async or sync client. Its response handler
 * re-enters _http to repeat the request: on a zero status while a shared counter stays under four,
 * after a re-login on 401 or errorcode 4001002, and after fetching a new token on errorcode
 * 4001001. The token, credentials, retry counter and login flag are static fields shared by all
 * calls, and credentials are mirrored in SharedPreferences so these repeats can reload them.
 */
package co.torritro.async_http_util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Rest Lib for the server
 * 
 *      改进：这里封装的是写死模式，不具备的通用性
 * 
 */
public class KMHttpLib
{
	/**
	 * Sent with every _http call as the "_token" parameter and the "Token" header; token()
	 * replaces it with the response's "data" field and also saves it under "token" in the "tokens"
	 * preferences.
	 */
	private static String _token = "";
	/**
	 * Written by login and reloaded from the "xinxi" preferences before each automatic re-login in
	 * _http, so they hold whatever was last stored there, or null if nothing was.
	 */
	public static String _username = "";
	public static String _password = "";

	/**
	 * Counts zero-status failures across all requests, since it is static; it is raised once per
	 * such failure and set back to 0 only when it reaches four.
	 */
	public static int connectRetries = 0;
	public static boolean isHasInterNet = false;
	// 这处理的是登录验证
	public static boolean isLogined = false;

	/**
	 * Root of every endpoint URL, read once at class load from a system property with a built-in
	 * default; the 401 branch also compares the failed URL against BaseAddress + "/login".
	 */
	private static String BaseAddress = System.getProperty("torritro.server", "https://i.service.example");

	public static void Registers()
	{

	}

	/**
	 * Each request takes this one path: isSync picks the shared client, and method must be "POST",
	 * "POSTFILE", "GET" or "PUT", because any other value builds a handler but sends nothing.
	 * Repeats call _http again with the same arguments, so the same RequestParams object is reused
	 * for each attempt.
	 */
	static void _http(final boolean isSync, final String method, final Application appContext, String url, RequestParams requestParams,
			final KMHttpLibResponseHandler responseHandler)
	{

		// Connectivity is checked on every attempt, repeats included, so a repeat can also end in
		// the no-internet branch.
		if (NetworkUtil.isNetworkAvailable(appContext))
		{
			// Local broadcast that the network is up, sent before each attempt so in-app receivers
			// hear it again on every repeat.
			Intent intent = new Intent();
			intent.setAction("com.torritro.hasInternet");
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			AsyncHttpClient client;
			// The choice only affects which shared client instance sends the request; the handler
			// below is the same either way.
			if (isSync)
			{
				client = APPAsyncHttpClient.getSyncInstance(appContext);
			}
			else
			{
				client = APPAsyncHttpClient.getInstance(appContext);
			}

			// Because repeats reuse this RequestParams, this put overwrites the earlier "_token"
			// with the current value, so a request repeated after token() succeeds carries the new
			// token.
			requestParams.put("_token", _token);
			Header[] headers =
			{ new BasicHeader("Token", _token), new BasicHeader("Platform", "android") };

			SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// Adapts the library's JSON callbacks to KMHttpLibResponseHandler; each callback
			// checks responseHandler for null, so a caller may pass null and get no notifications.
			BaseJsonHttpResponseHandler<JSONObject> httpResponseHandler = new BaseJsonHttpResponseHandler<JSONObject>()
			{

				@Override
				public void onStart()
				{
					// Fires once per attempt, so a request that is repeated calls the caller's
					// onStart again.
					if (responseHandler != null)
					{
						responseHandler.onStart();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] responseHeaders, Throwable throwable, String rawJsonData, final JSONObject errorResponse)
				{
					Log.e("tst", "错误代码" + statusCode + "错误信息" + throwable + "错误" + rawJsonData + errorResponse);

					if (responseHandler != null)
					{
						// 连接失败而还要重试时，由重试的结果通知调用者
						if (statusCode != 0)
						{
							responseHandler.onFailure(errorResponse);
						}

						// Status 0 means no HTTP response arrived. Starting from a counter of 0,
						// failures raise it to 1, 2 and 3 and each one repeats the request; the
						// next raises it to 4, resets it to 0, reports onFailure and shows a
						// toast.
						if (statusCode == 0)
						{
							// 连接失败时最多重试三次
							connectRetries++;
							if (connectRetries < 4)
							{

								Toast.makeText(appContext,
										"网络不给力正在尝试重连，你也可以检查网络重新登录。。。。。。。。", Toast.LENGTH_SHORT).show();
								Log.e("tst", "当前网络不稳定正在重新连接");
								// Re-entry builds a new handler and rechecks the network; the
								// caller is answered only through that new attempt.
								_http(isSync, method, appContext, url, requestParams, responseHandler);
							}
							else
							{
								connectRetries = 0;
								responseHandler.onFailure(errorResponse);

								Toast.makeText(appContext,
										"网络不给力检查网络，退出程序重连...", Toast.LENGTH_SHORT).show();
							}
						}
						else if (statusCode == 401 && IsLogin.islogins(appContext) && !url.equals(BaseAddress + "/login"))
						{
							// Reached on 401 when IsLogin reports a login and the failed request
							// was not the login itself. Stored credentials are reloaded and login
							// is called, and only a response with success true repeats the
							// request. The caller has already had onFailure above, so after a
							// repeat it may also get that repeat's result.
							SharedPreferences sp = appContext.getSharedPreferences("xinxi", Context.MODE_PRIVATE);
							_username = sp.getString("userName", null);
							_password = sp.getString("passWord", null);

							// A failed login or success false ends here with nothing more sent to
							// the caller, since these callbacks do nothing in those cases.
							login(appContext, _username, _password, new KMHttpLibResponseHandler()
							{

								@Override
								public void onStart()
								{

								}

								@Override
								public void onSuccess(JSONObject response)
								{
									if (response != null)
									{
										if (response.optBoolean("success", false))
										{
											isLogined = true;

											_http(isSync, method, appContext, url, requestParams, responseHandler);
										}

									}

								}

								@Override
								public void onFailure(JSONObject errorResponse)
								{

								}
							});
						}
						else if (statusCode == 500)
						{
							// On 500 the credentials are reloaded and a new token is fetched, but
							// the request is not repeated; the caller's only signal is the
							// onFailure already sent above.
							SharedPreferences sp = appContext.getSharedPreferences("xinxi", Context.MODE_PRIVATE);
							_username = sp.getString("userName", null);
							_password = sp.getString("passWord", null);

							token(appContext, new KMHttpLibResponseHandler()
							{

								@Override
								public void onStart()
								{

								}

								@Override
								public void onSuccess(JSONObject response)
								{
								}

								@Override
								public void onFailure(JSONObject errorResponse)
								{

								}
							});
						}
					}
				}

				// A 2xx reply can still report failure in its JSON. success false with errorcode
				// 4001001 or 4001002 starts recovery and returns early; every other case passes
				// the response on unchanged.
				@Override
				public void onSuccess(int statusCode, Header[] responseHeaders, String rawJsonData, final JSONObject response)
				{
					Log.i("ttt", "请求成功代码" + statusCode + "成功" + rawJsonData + "成功返回字符" + response);

					if (responseHandler != null)
					{
						// 检查返回的错误码：token失效时重新获取token，未登录时重新登录；重试时调用者只收到重试的结果，重试不成时收到这次的结果
						if (response != null)
						{
							// Missing fields default to false and 0, so a body without "success"
							// counts as failed, but with errorcode 0 it matches neither branch and
							// is delivered as is.
							boolean success = response.optBoolean("success", false);
							long errorcode = response.optLong("errorcode", 0L);
							if (success == false)
							{
								// Fetches a new token; on success the request is repeated with it,
								// and on failure the caller gets this original response through
								// onSuccess.
								if (errorcode == 4001001L)
								{
									token(appContext, new KMHttpLibResponseHandler()
									{

										@Override
										public void onStart()
										{

										}

										@Override
										public void onSuccess(JSONObject response)
										{
											// The token reply's content is not checked; any
											// onSuccess from token() leads to a repeat.
											_http(isSync, method, appContext, url, requestParams, responseHandler);
										}

										@Override
										public void onFailure(JSONObject errorResponse)
										{
											responseHandler.onSuccess(response);
										}
									});
									// Returning skips the delivery at the end; the caller is
									// answered later from the token callback.
									return;
								}

								if (errorcode == 4001002L)
								{
									// Re-login is tried only when IsLogin reports a login;
									// otherwise this response falls through to the caller
									// unchanged.
									if (IsLogin.islogins(appContext))
									{
										SharedPreferences sp = appContext.getSharedPreferences("xinxi", Context.MODE_PRIVATE);
										_username = sp.getString("userName", null);
										_password = sp.getString("passWord", null);
										// Unlike the 401 path, the caller hears back here: success
										// true repeats the request, while success false or a
										// failure delivers the original response. A null
										// loginResponse delivers nothing.
										login(appContext, _username, _password, new KMHttpLibResponseHandler()
										{

											@Override
											public void onStart()
											{

											}

											@Override
											public void onSuccess(JSONObject loginResponse)
											{
												if (loginResponse != null)
												{
													if (loginResponse.optBoolean("success", false))
													{
														isLogined = true;
														_http(isSync, method, appContext, url, requestParams, responseHandler);

													}
													else
													{
														responseHandler.onSuccess(response);
													}
												}

											}

											@Override
											public void onFailure(JSONObject errorResponse)
											{
												responseHandler.onSuccess(response);
											}
										});
										return;

									}

								}

							}
						}

						// Reached for success true, for any other errorcode, for 4001002 without a
						// login, and for a null response.
						responseHandler.onSuccess(response);
					}
				}

				// The parsed object becomes the response or errorResponse given to the callbacks;
				// it is used for failure bodies too, and text that is not a JSON object makes the
				// JSONObject constructor throw.
				@Override
				protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable
				{
					return new JSONObject(rawJsonData);
				}
			};

			if (method == "POST")
			{
				// Form-encoded body built from the params, including "_token".
				client.post(appContext, url, headers, requestParams, "application/x-www-form-urlencoded", httpResponseHandler);
			}
			else if (method == "POSTFILE")
			{
				// No content type is passed, so the body type comes from the entity that
				// RequestParams builds; sendPicture puts a File in these params.
				client.post(appContext, url, headers, requestParams, null, httpResponseHandler);
			}
			else if (method == "GET")
			{
				// For GET the params, "_token" included, go into the query string.
				client.get(appContext, url, headers, requestParams, httpResponseHandler);
			}
			else if (method == "PUT")
			{
				// 把参数串转换成JSON格式
				HttpEntity entity = null;
				try
				{
					// Rewrites RequestParams.toString() into a flat JSON object by turning each
					// '=' into ":" and each '&' into ",". Example: "state=1&_token=abc" becomes
					// {"state":"1","_token":"abc"}, so every value is sent as a JSON string.
					String paramString = requestParams.toString();
					String res = "{\"";
					for (int i = 0; i < paramString.length(); i++)
					{
						if (paramString.charAt(i) == '=')
						{
							res += "\":\"";
						}
						else if (paramString.charAt(i) == '&')
						{
							res += "\",\"";

						}
						else
						{
							res += paramString.charAt(i);
						}

					}
					res += "\"}";
					entity = new StringEntity(res, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// If building the entity threw, entity is still null here and the PUT is sent
				// anyway.
				client.put(appContext, url, headers, entity, "application/x-www-form-urlencoded", httpResponseHandler);
			}
		}
		else
		{
			// On this path responseHandler gets no callback at all, not even onStart; only the
			// no-internet broadcast goes out.
			Intent intent = new Intent();
			intent.setAction("com.torritro.unInternet");
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
		}
	}

	private static void _httpPost(Application appContext, String url, RequestParams requestParams, KMHttpLibResponseHandler responseHandler)
	{
		// The async wrappers only fix isSync to false and the method name.
		_http(false, "POST", appContext, url, requestParams, responseHandler);
	}

	private static void _httpPostFile(Application appContext, String url, RequestParams requestParams,
			KMHttpLibResponseHandler responseHandler)
	{
		_http(false, "POSTFILE", appContext, url, requestParams, responseHandler);
	}

	private static void _httpGet(Application appContext, String url, RequestParams requestParams, KMHttpLibResponseHandler responseHandler)
	{
		_http(false, "GET", appContext, url, requestParams, responseHandler);
	}

	private static void _httpPut(Application appContext, String url, RequestParams requestParams, KMHttpLibResponseHandler responseHandler)
	{
		_http(false, "PUT", appContext, url, requestParams, responseHandler);
	}

	// //////////////////////////同步请求/////////////////////////////////////////
	private static void _syncHttpPost(Application appContext, String url, RequestParams requestParams, KMHttpLibResponseHandler responseHandler)
	{
		// Same as the async wrappers but with isSync true, which selects
		// APPAsyncHttpClient.getSyncInstance.
		_http(true, "POST", appContext, url, requestParams, responseHandler);
	}

	private static void _syncHttpPostFile(Application appContext, String url, RequestParams requestParams,
			KMHttpLibResponseHandler responseHandler)
	{
		_http(true, "POSTFILE", appContext, url, requestParams, responseHandler);
	}

	private static void _syncHttpGet(Application appContext, String url, RequestParams requestParams, KMHttpLibResponseHandler responseHandler)
	{
		_http(true, "GET", appContext, url, requestParams, responseHandler);
	}

	private static void _syncHttpPut(Application appContext, String url, RequestParams requestParams, KMHttpLibResponseHandler responseHandler)
	{
		_http(true, "PUT", appContext, url, requestParams, responseHandler);
	}

	/**
	 * get token
	 * 
	 * @param appContext
	 */
	public static void token(final Application appContext, final KMHttpLibResponseHandler responseHandler)
	{
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		// Fetches the token with a direct GET that skips _http: no connectivity check, no Token
		// header or parameter, no repeats, and always the async client.
		String url = BaseAddress + "/token";
		APPAsyncHttpClient.getInstance(appContext).get(url, new BaseJsonHttpResponseHandler<JSONObject>()
		{
			// onStart is not overridden here, so the caller's onStart never fires for token
			// requests.
			@Override
			public void onFailure(int statusCode, Header[] responseHeaders, Throwable throwable, String rawJsonData, JSONObject errorResponse)
			{
				Log.e("ttt", "失败了很伤心" + statusCode + "错误信息" + throwable + "错误字符串" + rawJsonData);
				if (responseHandler != null)
				{
					responseHandler.onFailure(errorResponse);

				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] responseHeaders, String rawJsonData, JSONObject responseJson)
			{
				// With a parsed body, _token becomes the "data" string, which optString gives as
				// "" when absent, and it is written with commit, which writes synchronously.
				if (responseJson != null)
				{
					Log.e("ttt", "乱填也能进来" + statusCode + "错误信息" + "错误字符串");
					_token = responseJson.optString("data");
					SharedPreferences sharedPreferences = appContext.getSharedPreferences("tokens", Context.MODE_PRIVATE);
					Editor edit = sharedPreferences.edit();
					edit.putString("token", _token);
					edit.commit();
				}
				// Called whether or not a token was stored, so a null body still reaches the
				// caller as onSuccess(null).
				if (responseHandler != null)
				{
					responseHandler.onSuccess(responseJson);
				}

			}

			@Override
			protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				return new JSONObject(rawJsonData);
			}
		});

	}

	/**
	 * login
	 * 
	 * @param userName
	 * @param password
	 */
	public static void login(final Application appContext, String userName, String password, KMHttpLibResponseHandler responseHandler)
	{
		// Credentials are stored in the statics and in the "xinxi" preferences before sending, so
		// _http's automatic re-login can read them back later.
		_username = userName;
		_password = password;
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("xinxi", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putString("userName", _username);
		edit.putString("passWord", _password);
		edit.commit();
		/* 登录时必须要的一个请求地址 */

		String url = (BaseAddress + "/login");
		RequestParams params = new RequestParams();
		// The user name is sent under the "email" key.
		params.put("email", userName);
		params.put("password", password);
		// Goes through _http, so login also carries the token and uses the zero-status repeats; a
		// 401 on this URL never triggers another login.
		_httpPost(appContext, url, params, responseHandler);

	}

	/**
	 * baseProfile
	 * 
	 * @param appContext
	 * @param responseHandler
	 */
	public static void profile(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/get/profile");
		RequestParams params = new RequestParams();
		// Apart from the "_token" added in _http, this GET sends no parameters.
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * tenant user profile
	 * 
	 * @param id user id
	 */
	public static void userInfo(final Application appContext, String id, KMHttpLibResponseHandler responseHandler)
	{
		Log.e("tst", "是否能够进入内层的请求");
		// id is appended to the path as given; a null id becomes the text "null" in the URL.
		String url = (BaseAddress + "/api/v2/profile/" + id);
		RequestParams params = new RequestParams();
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 同步请求MyInfo的时候
	 * 
	 * @param appContext
	 * @param id
	 * @param responseHandler
	 */
	public static void userInfoSync(final Application appContext, String id, KMHttpLibResponseHandler responseHandler)
	{
		Log.e("tst", "是否能够进入内层的请求");
		String url = (BaseAddress + "/api/v2/profile/" + id);
		RequestParams params = new RequestParams();
		// Same URL as userInfo, but sent through the sync client.
		_syncHttpGet(appContext, url, params, responseHandler);
	}

	public static void userInfoMessage(final Application appContext, String id, KMHttpLibResponseHandler responseHandler)
	{
		Log.e("tst", "是否能够进入内层的请求");
		// Sends the same request as userInfo.
		String url = (BaseAddress + "/api/v2/profile/" + id);
		RequestParams params = new RequestParams();
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * getProjectList
	 */
	public static void getProjectList(final Application appContext, int page, int pagesize, KMHttpLibResponseHandler responseHandler)
	{

		// page and pagesize go out as int query parameters; the path ends with a slash, unlike
		// getRequirementList's "/api/v2/home".
		String url = (BaseAddress + "/api/v2/home/");
		RequestParams params = new RequestParams();

		params.put("page", page);
		params.put("pagesize", pagesize);
		_httpGet(appContext, url, params, responseHandler);

	}

	/**
	 * getTaskList
	 */
	public static void getTaskList(final Application appContext, String projectCode, String state, KMHttpLibResponseHandler responseHandler)
	{

		// projectCode is sent twice, in the path and as a query parameter, together with state.
		String url = (BaseAddress + "/api/v2/task-list/" + projectCode);
		RequestParams params = new RequestParams();

		params.put("projectCode", projectCode);
		params.put("state", state);
		_httpGet(appContext, url, params, responseHandler);

	}

	/**
	 * getTaskInfo
	 */
	public static void getTaskInfo(final Application appContext, String taskCode, KMHttpLibResponseHandler responseHandler)
	{

		String url = (BaseAddress + "/api/v2/task/" + taskCode);
		RequestParams params = new RequestParams();

		_httpGet(appContext, url, params, responseHandler);

	}

	/**
	 * getTaskLogList
	 */
	public static void getTaskLogList(final Application appContext, String taskCode, KMHttpLibResponseHandler responseHandler)
	{

		String url = (BaseAddress + "/api/v2/get/task-logs/" + taskCode);
		RequestParams params = new RequestParams();

		_httpGet(appContext, url, params, responseHandler);

	}

	/**
	 * ignore
	 */
	public static void ignore(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)
	{

		String url = (BaseAddress + "/api/v2/task/" + code + "/ignore");
		RequestParams params = new RequestParams();
		// The params start empty, so with a token of "abc" the PUT body becomes {"_token":"abc"}.
		_httpPut(appContext, url, params, responseHandler);

	}

	/**
	 * ignore
	 */
	public static void ignoreRequest(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)
	{

		String url = (BaseAddress + "/api/v2/request/" + code + "/ignore");
		RequestParams params = new RequestParams();
		// Same PUT pattern as ignore, but on the request path instead of the task path.
		_httpPut(appContext, url, params, responseHandler);

	}

	/**
	 * accept
	 */
	public static void accept(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)
	{

		String url = (BaseAddress + "/api/v2/task/" + code + "/accept");
		RequestParams params = new RequestParams();
		// PUT with only the token in the body, as in ignore.
		_httpPut(appContext, url, params, responseHandler);

	}

	/**
	 * 求购详情
	 */
	public static void getRequestInfo(final Application appContext, String requestCode, KMHttpLibResponseHandler responseHandler)
	{

		String url = (BaseAddress + "/api/v2/request/" + requestCode);
		RequestParams params = new RequestParams();

		_httpGet(appContext, url, params, responseHandler);

	}

	/**
	 * 接受求购
	 */
	public static void request(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/request/" + code + "/accept");
		RequestParams params = new RequestParams();
		// Accepts a request through the same token-only PUT on ".../accept".
		_httpPut(appContext, url, params, responseHandler);

	}

	/**
	 * 无货requestSpare
	 */
	public static void requestSpare(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/request/" + code + "/spare");
		RequestParams params = new RequestParams();
		// Token-only PUT on ".../spare".
		_httpPut(appContext, url, params, responseHandler);

	}

	/**
	 * 求购列表
	 */

	public static void getRequirementList(final Application appContext, int page, int pageSize, KMHttpLibResponseHandler responseHandler)
	{
		// Same endpoint family as getProjectList, without the trailing slash.
		String url = (BaseAddress + "/api/v2/home");
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("pagesize", pageSize);
		_httpGet(appContext, url, params, responseHandler);

	}

	/**
	 * 发送头像到服务器，用_httpPostFile以文件方式上传
	 * 
	 * @param appContext
	 * @param path
	 * @param responseHandler
	 */
	public static void sendPicture(final Application appContext, String path, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/profile/avatar");
		RequestParams params = new RequestParams();
		// If the file cannot be opened, the exception is printed and the request is still sent
		// without a "file" part.
		File file = new File(path);
		Log.e("tst", file + "sdfsdfsfdfs");
		try
		{
			params.put("file", file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		_httpPostFile(appContext, url, params, responseHandler);
	}

	/**
	 * 退出
	 */
	public static void logout(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{

		// Logout is a plain GET; _token, the stored credentials and isLogined are left as they
		// are.
		String url = (BaseAddress + "/logout");
		RequestParams params = new RequestParams();
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 更改密码
	 */
	public static void password(final Application appContext, String oldPass, String newPass, String confPass,
			KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/profile/password");
		RequestParams params = new RequestParams();
		// All three fields are posted as given; new and conf are not compared here.
		params.put("old", oldPass);
		params.put("new", newPass);
		params.put("conf", confPass);
		_httpPost(appContext, url, params, responseHandler);
	}

	/**
	 * 历史记录
	 */

	public static void accountHistory(final Application appContext, int page, int pagesize, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/get/accounthistory");
		RequestParams params = new RequestParams();
		// page and pagesize are sent as strings here, while getProjectList passes ints.
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 改变预留姓名
	 */

	public static void changeNickName(final Application appContext, String nickName, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/update/nick");
		RequestParams params = new RequestParams();
		// Posted under "nickname" as a form field.
		params.put("nickname", nickName);
		_httpPost(appContext, url, params, responseHandler);
	}

	/**
	 * 获取融云Token
	 */

	public static void getRongToken(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{
		// No parameters besides the shared token.
		String url = (BaseAddress + "/api/v2/rongcloud/token");
		RequestParams params = new RequestParams();
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 获取融云群聊列表
	 */

	public static void getRongGroupList(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/rongcloud/groups");
		RequestParams params = new RequestParams();
		// Plain GET on the groups path, with no parameters of its own.
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 强制同步群聊
	 */

	public static void synRongGroups(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/rongcloud/groupSync");
		RequestParams params = new RequestParams();
		// Sync is triggered with a GET rather than a POST.
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 获取刚发布的时候群聊用户
	 */

	public static void getGroupUsers(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)

	{
		// code is appended to the path; a null code becomes "null".
		String url = (BaseAddress + "/api/v2/rongcloud/getGroupUsers/" + code);
		RequestParams params = new RequestParams();
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 获取求购的时候群聊用户
	 */

	public static void getRequestGroupUsers(final Application appContext, String code, KMHttpLibResponseHandler responseHandler)

	{
		// Like getGroupUsers, but on the request path.
		String url = (BaseAddress + "/api/v2/rongcloud/getRequestGroupUsers/" + code);
		RequestParams params = new RequestParams();
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 刷新融云token
	 *
	 */

	public static void RefreshToken(final Application appContext, KMHttpLibResponseHandler responseHandler)

	{
		String url = (BaseAddress + "/api/v2/rongcloud/refreshToken");
		RequestParams params = new RequestParams();
		// GET with no parameters besides the token.
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 邀请人加入
	 */

	public static void InvitePerson(final Application appContext, String type, String code, String confirm_code, String projectCode,
			KMHttpLibResponseHandler responseHandler)
	{
		// projectCode only forms the path, while type, code and confirm_code are posted; MakeLink
		// instead puts type in the path.
		String url = (BaseAddress + "/api/v2/invite/" + projectCode);
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("code", code);
		params.put("confirm_code", confirm_code);
		_httpPost(appContext, url, params, responseHandler);
	}

	/**
	 * 发送个推ID的code
	 * 
	 * @param clientID
	 */

	public static void SendGeTuiCode(final Application appContext, String clientID, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/update_getui_clientid");
		RequestParams params = new RequestParams();
		// The given id is posted under "clientId".
		params.put("clientId", clientID);
		_httpPost(appContext, url, params, responseHandler);
	}

	/**
	 * 获取分享数据
	 */

	public static void GetShareData(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/task-list");
		RequestParams params = new RequestParams();

		// GET on "/api/v2/task-list" with no project code, unlike getTaskList.
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * share POST /api/v2/invite/{projectCode}/{type} with code(临时授权码) +
	 * confirm_code(确认码)
	 */
	public static void MakeLink(final Application appContext, String projectCode, String type, String password, String confpassword,
			KMHttpLibResponseHandler responseHandler)
	{
		// Example: projectCode "P1" and type "2" give BaseAddress + "/api/v2/invite/P1/2";
		// password and confpassword are posted as "code" and "confirm_code".
		String url = (BaseAddress + "/api/v2/invite/" + projectCode + "/" + type);
		Log.e("tst", "拼接成的地址" + url);
		RequestParams params = new RequestParams();
		params.put("code", password);
		params.put("confirm_code", confpassword);
		_httpPost(appContext, url, params, responseHandler);
	}

	/**
	 * 
	 * 我发布的
	 * 
	 * 
	 * @param page
	 * @param pageSize
	 * @param responseHandler
	 */
	public static void my_publish(final Application appContext, int page, int pageSize, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/my-published");
		RequestParams params = new RequestParams();

		// Paging values are converted to strings before being added.
		params.put("page", page + "");
		params.put("pagesize", pageSize + "");
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 
	 * 我接收的
	 * 
	 * 
	 * @param page
	 * @param pageSize
	 * @param responseHandler
	 */
	public static void my_catch(final Application appContext, int page, int pageSize, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/my-received");
		RequestParams params = new RequestParams();

		// Same paging as my_publish, on the received endpoint.
		params.put("page", page + "");
		params.put("pagesize", pageSize + "");
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 
	 * 我发布的中某一类（求购或者供给）
	 * 
	 * 
	 * @param page
	 * @param pageSize
	 * @param type
	 * @param responseHandler
	 */
	public static void my_publish_xuan(final Application appContext, int page, int pageSize, String type, KMHttpLibResponseHandler responseHandler)
	{
		Log.e("tst", "++++++++++++++" + type + "");
		String url = (BaseAddress + "/api/v2/my-published");
		RequestParams params = new RequestParams();

		params.put("page", page + "");
		params.put("pagesize", pageSize + "");
		// The type argument is sent under the "category" key.
		params.put("category", type);
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * 
	 * 我发布的里面处理合作
	 * 
	 * 
	 * @param page
	 * @param pageSize
	 * @param category
	 * @param type
	 * @param responseHandler
	 */
	public static void my_publish_forwaibao(final Application appContext, int page, int pageSize, String category, String type,
			KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/my-published");
		RequestParams params = new RequestParams();
		// Both branches send page, pagesize and category; a non-null type only adds the "type"
		// parameter.
		if (type == null)
		{
			params.put("page", page + "");
			params.put("pagesize", pageSize + "");
			params.put("category", category);
		}
		else
		{
			params.put("page", page + "");
			params.put("pagesize", pageSize + "");
			params.put("category", category);
			params.put("type", type);
		}

		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * getAllCount
	 * /api/v2/get/task-count
	 * 
	 * @param responseHandler
	 */
	public static void getAllCount(final Application appContext, KMHttpLibResponseHandler responseHandler)
	{
		String url = (BaseAddress + "/api/v2/get/task-count");
		RequestParams params = new RequestParams();

		// GET with no parameters besides the token.
		_httpGet(appContext, url, params, responseHandler);
	}

	/**
	 * sendMessageToPC
	 * /api/v2/rongcloud/save/message/{code}
	 */
	public static void sendMessageToPC(final Application appContext, String groupID, String objectName, String content,
			KMHttpLibResponseHandler responseHandler)
	{
		// groupID goes in the path, while content and objectName go in the form body.
		String url = (BaseAddress + "/api/v2/rongcloud/save/message/" + groupID);
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("objectName", objectName);
		_httpPost(appContext, url, params, responseHandler);
	}

	/**
	 * setReceivedOrderType
	 * /api/v2/profile/received_order_type
	 * 
	 * @param received_task
	 * @param received_request
	 * @param responseHandler
	 */
	public static void setReceivedOrderType(final Application appContext, String received_task, String received_request,
			KMHttpLibResponseHandler responseHandler)
	{
		Log.e("tst", "------------------------" + received_task + "???" + received_request);
		String url = (BaseAddress + "/api/v2/profile/received_order_type");
		RequestParams params = new RequestParams();
		// Both values are posted as the given strings.
		params.put("received_task", received_task);
		params.put("received_request", received_request);
		_httpPost(appContext, url, params, responseHandler);
	}
}
