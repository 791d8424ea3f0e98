package com.nornezo.sdk.models.item;

/**
 * One filter option: the text shown and the url part it selects.
 */
public class FilterItem {
    public String key;
    public String url;
}
