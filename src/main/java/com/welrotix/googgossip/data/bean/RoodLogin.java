/*
 * Login response: data holds the session token and the user's name, sex and avatar.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 登录返回：token 和用户信息
 */
public class RoodLogin extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String token;
		private String name;
		private String sex;
		private String avatar;

		public String getToken() {
			return token;
		}

		public String getName() {
			return name;
		}

		/**
		 * Name, sex and avatar have setters, so the held login data can be changed in place. The
		 * token has no setter and keeps the value it was parsed with.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
