/*
 * Read-only row of a video list holding an id, a title, an update time and video info;
 * Fragment1Adapter reads all four to draw a row and to open it.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 视频列表的一项
 */
public class HeandLineData {
	private int id;
	private String title;
	private String updated_at;
	private VideoInfo video_info;

	public int getId() {
		return id;
	}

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
