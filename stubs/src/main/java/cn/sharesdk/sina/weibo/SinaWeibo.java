// Stand-in for ShareSDK's SinaWeibo platform: its NAME and its ShareParams (see Platform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
