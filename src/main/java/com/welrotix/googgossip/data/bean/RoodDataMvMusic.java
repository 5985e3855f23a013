/*
 * One track in an artist's list; it carries no id, only a title, an author and video info.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 歌手的一首音乐
 */
public class RoodDataMvMusic {
	private String title;
	private String author;
	private VideoInfo video_info;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public VideoInfo getVideo_info() {
		return video_info;
	}
}
