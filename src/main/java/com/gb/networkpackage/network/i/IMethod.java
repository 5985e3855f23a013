/*
 * Integer codes for the request method; Network acts only on GET and POST.
 */
package com.gb.networkpackage.network.i;

/**
 * 网络请求方式.
 */
public interface IMethod {
    int GET = 0;
    int POST = 1;
    int PUT = 2;
    int DELETE = 3;

    /**
     * 已过时的方式，默认Get或Post.
     */
    int DEPRECATED_GET_OR_POST = -1;
}
