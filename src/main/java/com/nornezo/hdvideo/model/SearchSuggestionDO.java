/*
 * Holds one search suggestion: a display name and a url.
 */
package com.nornezo.hdvideo.model;

/**
 * 搜索联想词汇列表项数据
 *
 */
public class SearchSuggestionDO {
    public String name = "";
    public String url = "";

    public SearchSuggestionDO() {
    }

}
