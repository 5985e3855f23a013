/*
 * Comment list response whose data field is the list itself, not a nested page object.
 */
package com.welrotix.googgossip.data.bean;

import java.util.List;

/**
 * 评论列表返回
 */
public class RoodDataFilmCommentList extends BaseBean {
	private List<RoodDataFilmCommentListData> data;

	public List<RoodDataFilmCommentListData> getData() {
		return data;
	}
}
