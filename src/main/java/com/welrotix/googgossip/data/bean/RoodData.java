/*
 * Video list response. The rows sit two levels deep, so callers use getData().getData() and must
 * check both levels for null.
 */
package com.welrotix.googgossip.data.bean;

import java.util.List;

/**
 * 视频列表返回：data.data 为本页视频
 */
public class RoodData extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<HeandLineData> data;

		public List<HeandLineData> getData() {
			return data;
		}
	}
}
