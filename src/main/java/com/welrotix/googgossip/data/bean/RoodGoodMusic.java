/*
 * Music list response; the rows come from getData().getData() and are GoodMusicData, which share
 * the video row fields.
 */
package com.welrotix.googgossip.data.bean;

import java.util.List;

/**
 * 音乐列表返回：data.data 为本页音乐
 */
public class RoodGoodMusic extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<GoodMusicData> data;

		public List<GoodMusicData> getData() {
			return data;
		}
	}
}
