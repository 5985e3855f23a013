/*
 * Callback that receives the response string of a request made by Network.
 */
package com.gb.networkpackage.network.i;

/**
 * 接收网络请求数据处理.
 */
public interface IDataProcessing {
    void doSome(String json);
}
