/*
 * Video detail response: one Data object holding the title, author, summary, counts and video info
 * of a single video.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 视频详情返回
 */
public class RoodDataFilm extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int id;
		private String title;
		private String author;
		private String updated_at;
		private String summary;
		private int view_count;
		/**
		 * Unlike view_count, this count is a String, so it is shown as received and must be parsed
		 * before any arithmetic.
		 */
		private String comment_count;
		private VideoInfo video_info;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getUpdated_at() {
			return updated_at;
		}

		public String getSummary() {
			return summary;
		}

		public int getView_count() {
			return view_count;
		}

		public String getComment_count() {
			return comment_count;
		}

		public VideoInfo getVideo_info() {
			return video_info;
		}
	}
}
