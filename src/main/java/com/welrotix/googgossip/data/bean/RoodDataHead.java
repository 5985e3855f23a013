/*
 * Avatar upload response; data is a plain String rather than an object.
 */
package com.welrotix.googgossip.data.bean;

/**
 * 上传头像返回：data 为头像地址
 */
public class RoodDataHead extends BaseBean {
	private String data;

	public String getData() {
		return data;
	}
}
