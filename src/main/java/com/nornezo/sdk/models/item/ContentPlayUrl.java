package com.nornezo.sdk.models.item;

import java.util.List;

/**
 * The play addresses of a content, as the CONTENT_URL_QUERY reply gives them (null when it held
 * none).
 */
public class ContentPlayUrl {
    private List<PlayUrl> play_urls;

    public List<PlayUrl> getPlayUrls() { return play_urls; }
}
