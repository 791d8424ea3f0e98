package com.nornezo.sdk.models.item;

import java.io.Serializable;

/**
 * One playable file of a content or an episode: its format ("H.265", "IOS", "IPHONE"), m3u8 url
 * and length in seconds.
 */
public class MediaFile implements Serializable {
    private String type;
    private String url;
    private String play_length;

    public String getType() { return type; }
    public String getUrl() { return url; }
    public String getPlay_length() { return play_length; }
}
