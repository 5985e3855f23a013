/*
 * Profile update response that carries the saved name and sex, nested under data.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 修改用户信息返回
 */
public class RoodDataRepse extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String name;
		private String sex;

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}
	}
}
