// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils.http;

/** A finished request's result: the body as a String, or the downloaded File. */
public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
