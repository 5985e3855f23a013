/*
 * One artist of a music detail, holding only an id and a name.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 音乐详情里的歌手
 */
public class RoodDataMVDetailArtist {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
