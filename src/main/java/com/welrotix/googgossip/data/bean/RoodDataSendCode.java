package com.welrotix.googgossip.data.bean;

/**
 * 发送验证码返回
 */
public class RoodDataSendCode extends BaseBean {
}
