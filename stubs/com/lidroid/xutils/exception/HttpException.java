// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils.exception;

/** Handed to RequestCallBack.onFailure: an HTTP status of 300 or more (message: its reason phrase), or an I/O error. */
public class HttpException extends Exception {
    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
