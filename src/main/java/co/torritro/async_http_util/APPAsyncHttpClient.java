/*
 * Holds one shared pair of HTTP clients, one asynchronous and one synchronous. Both have 10-second
 * connect and response timeouts and share one persistent cookie store, so cookies set through
 * either client are seen by both. Either getter creates the pair on first use, and the Application
 * passed to any later call is ignored.
 */
package co.torritro.async_http_util;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;

public class APPAsyncHttpClient {

    public AsyncHttpClient client;

    public SyncHttpClient syncClient;

    /**
     * Static and set in the constructor, so it points at the store the two clients share.
     */
    public static PersistentCookieStore myCookieStore;


    /**
     * 构造函数设为私有，同时提供一个返回单例的静态函数
     */
    private APPAsyncHttpClient(Application appContext){
        myCookieStore = new PersistentCookieStore(appContext);
        client = new AsyncHttpClient();// 初始化AsyncHttpClient
        client.setConnectTimeout(10000);
        client.setTimeout(10000);
        client.setCookieStore(myCookieStore);
        syncClient = new SyncHttpClient();
        syncClient.setConnectTimeout(10000);
        syncClient.setTimeout(10000);// 超时时间
        syncClient.setCookieStore(myCookieStore);
    }


    // 提供一个获取单例的公有方法
    public static AsyncHttpClient getInstance(Application appContext){
        // 通过inner持有单例，实现创建延迟创建单例
        if(APPAsyncHttpClientHolder.INSTANCE == null){
            APPAsyncHttpClientHolder.INSTANCE = new APPAsyncHttpClient(appContext);
        }
        return APPAsyncHttpClientHolder.INSTANCE.client;
    }

    public static SyncHttpClient getSyncInstance(Application appContext){
        if (APPAsyncHttpClientHolder.INSTANCE==null){
            APPAsyncHttpClientHolder.INSTANCE = new APPAsyncHttpClient(appContext);
        }
        return APPAsyncHttpClientHolder.INSTANCE.syncClient;
    }


    private static class APPAsyncHttpClientHolder {
        /**
         * Stays null until one of the getters builds the instance; the holder class only scopes
         * the field.
         */
        private static APPAsyncHttpClient INSTANCE = null;
    }

}
