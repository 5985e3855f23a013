package com.welrotix.googgossip.data.bean;

/**
 * 注册返回
 */
public class RoodDataRegister extends BaseBean {
}
