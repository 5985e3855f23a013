/*
 * Runs one HTTP request off the calling thread: the constructor stores a method code, form pairs,
 * URL and callback, and run calls HttpManager.httpGet or httpPost by that code and passes the
 * returned string to doSome.
 */
package com.gb.networkpackage.network;

import com.gb.networkpackage.network.i.IDataProcessing;
import com.gb.networkpackage.network.i.IMethod;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络连接组建
 */
public class Network extends Thread {
    
    // 数据处理接口
    private IDataProcessing mDataProcessing;

    private int mMethod;

    private List<NameValuePair> mNameValuePairs;

    private String mUrl;


    public Network(int method, List<NameValuePair> nameValuePairs, String url,
            IDataProcessing dataProcessing) {
        mMethod = method;
        mNameValuePairs = nameValuePairs;
        mUrl = url;
        mDataProcessing = dataProcessing;
    }

    @Override
    public void run() {
        switch (mMethod) {
            case IMethod.GET:
                mDataProcessing.doSome(HttpManager.httpGet(mUrl));
                break;
            case IMethod.POST:
                // A POST with null pairs sends nothing and doSome is not called.
                if (mNameValuePairs != null) {
                    mDataProcessing.doSome(HttpManager.httpPost(mNameValuePairs, mUrl));
                }
                break;
            // PUT, DELETE and other codes send nothing and call no callback.
            default:
                break;
        }
    }

}
