// Stand-in for the RongCloud IM SDK: the client as RongIM hands it out.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {

    static RongIMClient.ConnectionStatusListener connectionStatusListener;

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }
}
