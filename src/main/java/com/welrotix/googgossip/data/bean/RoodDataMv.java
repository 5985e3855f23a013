/*
 * Response listing an artist's music; the tracks are read with getData().getMusic(), and each must
 * be checked for null at both levels.
 */
package com.welrotix.googgossip.data.bean;

import java.util.List;

/**
 * 歌手的音乐列表返回：data.music 为本页音乐
 */
public class RoodDataMv extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<RoodDataMvMusic> music;

		public List<RoodDataMvMusic> getMusic() {
			return music;
		}
	}
}
