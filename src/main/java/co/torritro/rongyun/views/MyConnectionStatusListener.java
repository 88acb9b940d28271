/*
 * Mirrors the IM connection status into the static MyAppCation.isRongyunConnect flag: CONNECTED
 * sets it true and DISCONNECTED sets it false. Network loss and every other state only log.
 */
package co.torritro.rongyun.views;

import android.util.Log;

import co.torritro.async_http_util.MyAppCation;

import io.rong.imlib.RongIMClient;

public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case CONNECTED:
                Log.e("tst", "连接状态改变成为---------成功");
                MyAppCation.isRongyunConnect = true;
                break;
            case DISCONNECTED:
                MyAppCation.isRongyunConnect = false;
                Log.e("tst", "连接状态改变成为断开");
                break;
            // The flag keeps its previous value here, so a lost network still reads as connected
            // until DISCONNECTED arrives.
            case NETWORK_UNAVAILABLE:
                Log.e("tst", "连接状态改变成为---------网络不可用");
                break;
            default:
                break;

        }
    }
}
