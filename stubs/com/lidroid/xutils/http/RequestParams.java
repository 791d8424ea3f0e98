// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

/** Request headers and an optional body entity. */
public class RequestParams {
    final List<String[]> headers = new ArrayList<String[]>();
    HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }
}
