// Stand-in for ShareSDK's WechatMoments platform: its NAME and its ShareParams (see Platform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
