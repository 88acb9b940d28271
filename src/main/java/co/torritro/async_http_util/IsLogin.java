/*
 * Reads the login flag from the app-private "isLogin" preferences, which is false until something
 * stores true under "islogin".
 */
package co.torritro.async_http_util;

import android.content.Context;
import android.content.SharedPreferences;

public class IsLogin {
    //判断是否登陆的方法！
    public static boolean islogins(Context cont){
        SharedPreferences pre=cont.getSharedPreferences("isLogin",Context.MODE_PRIVATE);
        return pre.getBoolean("islogin",false);
    }
}
