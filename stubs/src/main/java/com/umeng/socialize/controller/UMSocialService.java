// Stand-in for the Umeng social SDK's share service, not a rebuild: openShare lists the platforms
// still offered, and the one picked hands its content to the system's share sheet. No WeChat call.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);
	private SocializeListeners.SnsPostListener listener;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getInstance();
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getPlatform(), content);
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		this.listener = listener;
	}

	/**
	 * forceLogin is ignored, and the choice comes from a plain dialog instead of the Umeng share
	 * panel.
	 */
	public void openShare(final Activity activity, boolean forceLogin) {
		final SHARE_MEDIA[] platforms = getConfig().getPlatforms();
		String[] labels = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			labels[i] = platforms[i].label;
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(activity, platforms[which]);
					}
				}).show();
	}

	private void share(Activity activity, SHARE_MEDIA platform) {
		if (listener != null) {
			listener.onStart();
		}
		BaseShareContent content = contents.get(platform);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		if (content != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, content.getShareContent() + " " + content.getTargetUrl());
		}
		activity.startActivity(Intent.createChooser(send, platform.label));
		// Reports 200 as soon as the chooser opens, whether or not anything is shared, unlike
		// Umeng, which reports the platform's own result.
		if (listener != null) {
			listener.onComplete(platform, 200, new SocializeEntity());
		}
	}
}
