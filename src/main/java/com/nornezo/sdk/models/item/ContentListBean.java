package com.nornezo.sdk.models.item;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a content list. The list is empty, never null, when a reply held nothing.
 */
public class ContentListBean {
    private int total_page;
    private List<Content> contentList = new ArrayList<Content>();

    public List<Content> getContentList() { return contentList; }
    public int getTotal_page() { return total_page; }
    public void setTotal_page(int total_page) { this.total_page = total_page; }

    @Override
    public String toString() {
        return "ContentListBean{total_page=" + total_page + ", contentList=" + contentList + "}";
    }
}
