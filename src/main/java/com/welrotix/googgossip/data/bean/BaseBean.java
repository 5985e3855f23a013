package com.welrotix.googgossip.data.bean;

/**
 * 接口返回的公共部分：status 1 成功，-1 失败，0 见各接口；message 为提示。
 */
public class BaseBean {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
