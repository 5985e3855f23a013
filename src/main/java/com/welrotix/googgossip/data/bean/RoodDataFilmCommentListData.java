/*
 * One comment: its text, its time, a like count held as a String, and the author's name and avatar
 * nested in User.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 一条评论
 */
public class RoodDataFilmCommentListData {
	private int id;
	private String content;
	private String updated_at;
	private String like_count;
	private User user;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getLike_count() {
		return like_count;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Keeps only the commenter's name and avatar.
	 */
	public static class User {
		private String name;
		private String avatar;

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
