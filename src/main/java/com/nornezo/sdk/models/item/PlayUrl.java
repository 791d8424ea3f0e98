package com.nornezo.sdk.models.item;

/**
 * A play address: url to play online, downurl to download.
 */
public class PlayUrl {
    private String url;
    private String downurl;

    public String getUrl() { return url; }
    public String getDownurl() { return downurl; }
}
