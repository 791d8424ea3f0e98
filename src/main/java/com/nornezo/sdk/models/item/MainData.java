package com.nornezo.sdk.models.item;

import java.util.List;

/**
 * One row of the recommend page: its type ("banner" or a category type) and its contents.
 */
public class MainData {
    private String type;
    private List<Content> contentList;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<Content> getContentList() { return contentList; }
    public void setContentList(List<Content> contentList) { this.contentList = contentList; }
}
