/*
 * Cover image URL and playback URL of one video; the list adapters load the cover.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 视频信息：封面和播放地址
 */
public class VideoInfo {
	private String cover_url;
	private String url;

	public String getCover_url() {
		return cover_url;
	}

	public String getUrl() {
		return url;
	}
}
