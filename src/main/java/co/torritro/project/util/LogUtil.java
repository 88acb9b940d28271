/*
 * Wraps android.util.Log so each tag becomes a shared prefix followed by the caller's tag. The o
 * overloads log at info level, using the tag out when no tag or a null tag is given, and the text
 * null for a null object.
 */
package co.torritro.project.util;

import android.util.Log;

/**
 * 日志调试类
 *
 */
public class LogUtil 
{
	
	private static String PRE_TAG = "DDIAGW:";

	/**
	 * 设置日志前缀
	 * @param preTag
	 */
	public static void setPreTag(String preTag) {
		// PRE_TAG is static, so the new prefix applies to every later call in the process.
		PRE_TAG = preTag;
	}

	public static void e(String tag, String msg) {
		Log.e(PRE_TAG + tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr){
		Log.e(PRE_TAG + tag, msg, tr);
	}

	public static void i(String tag, String msg){
		Log.i(PRE_TAG + tag, msg);
	}
	
	public static void v(String tag, String msg){
		Log.v(PRE_TAG + tag, msg);
	}

	public static void d(String tag, String msg){
		Log.d(PRE_TAG + tag, msg);
	}
	
	public static void w(String tag, String msg){
		Log.w(PRE_TAG + tag, msg);
	}
	
	// for log format 
	public static void o(String tag, String msg) {
		if(tag != null){
			i(tag, msg);
		}else{
			i("out", msg);
		}
	}
	
	public static void o(String msg){
		i("out", msg);
	}
	
	public static void o(Object o) {
		if(o != null){
			i("out", o.toString());
		}else{
			i("out", "null");
		}
	}
	
}
