/*
 * Music detail response whose payload sits under music, not data. It holds the track's fields, its
 * video info and a list of artists.
 */
package com.welrotix.googgossip.data.bean;

import java.util.List;

/**
 * 音乐（MV）详情返回
 */
public class RoodDataMVDetail extends BaseBean {
	private Music music;

	public Music getMusic() {
		return music;
	}

	public static class Music {
		private int id;
		private String title;
		private String author;
		private String summary;
		private int view_count;
		private VideoInfo video_info;
		/**
		 * A track can list several artists, each with its own id and name.
		 */
		private List<RoodDataMVDetailArtist> artist;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getSummary() {
			return summary;
		}

		public int getView_count() {
			return view_count;
		}

		public VideoInfo getVideo_info() {
			return video_info;
		}

		public List<RoodDataMVDetailArtist> getArtist() {
			return artist;
		}
	}
}
