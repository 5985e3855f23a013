package com.gb.networkpackage.network.constant;

/**
 * JSON串中数据结果.
 */
public class HttpDataReturn {
    /**
     * 数据返回成功.
     */
    public static final int DATA_SUCCESS = 1;

    /**
     * 数据返回失败.
     */
    public static final int DATA_FAIL = 0;


    /**
     * 更多数据的返回值.
     */
    public static final int MORE_DATA = 20000;

    /**
     * 更新数据的返回值.
     */
    public static final int UP_DATA = 11000;

    /**
     * 系统异常的返回值.
     */
    public static final int SYS_FAIL = 10000;

    /**
     * 验证码发送成功
     */
    public static final int SEND_CODE_SUCCESS = 503;

    /**
     * 验证码发送失败
     */
    public static final int SEND_CODE_FAIL = 504;

}
