// Stand-in for the Umeng social SDK: the platforms the share panel offers, shared by every service.
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class SocializeConfig {

	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private final Set<SHARE_MEDIA> platforms = new LinkedHashSet<SHARE_MEDIA>(
			Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT));

	public static SocializeConfig getInstance() {
		return INSTANCE;
	}

	public void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}

	public void addPlatform(SHARE_MEDIA media) {
		platforms.add(media);
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms.toArray(new SHARE_MEDIA[0]);
	}
}
