// Stand-in for the Umeng social SDK (a share service that is not served): the platforms the app
// names, with the word the share panel shows for each.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA("新浪微博"), TENCENT("腾讯微博"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	public final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}
}
