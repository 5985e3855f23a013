/*
 * Favourites response whose data is the list of rows, each shaped like a video list row.
 */
package com.welrotix.googgossip.data.bean;

import java.util.List;

/**
 * 收藏列表和收藏操作的返回
 */
public class RoodDataKeep extends BaseBean {
	private List<RoodDataKeepData> data;

	public List<RoodDataKeepData> getData() {
		return data;
	}
}
