package com.welrotix.googgossip.data.bean;

/**
 * 找回密码返回
 */
public class RoodDataForgetPassword extends BaseBean {
}
