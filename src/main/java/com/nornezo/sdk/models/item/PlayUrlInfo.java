package com.nornezo.sdk.models.item;

/**
 * One play url of a video and its bitrate.
 */
public class PlayUrlInfo {
    public String bitrate;
    public String playurl;
}
