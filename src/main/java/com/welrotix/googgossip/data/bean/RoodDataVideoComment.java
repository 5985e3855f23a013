package com.welrotix.googgossip.data.bean;

/**
 * 评论提交返回
 */
public class RoodDataVideoComment extends BaseBean {
}
