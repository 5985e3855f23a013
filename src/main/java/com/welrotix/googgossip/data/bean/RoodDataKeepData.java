package com.welrotix.googgossip.data.bean;

/**
 * 收藏的一项
 */
public class RoodDataKeepData {
	private String title;
	private String updated_at;
	private VideoInfo video_info;

	public String getTitle() {
		return title;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public VideoInfo getVideo_info() {
		return video_info;
	}
}
