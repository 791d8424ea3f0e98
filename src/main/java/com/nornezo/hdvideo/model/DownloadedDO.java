/*
 * Records whether the item under a cid is downloaded, together with its series entry.
 */
package com.nornezo.hdvideo.model;

import com.nornezo.sdk.models.item.SeriesItem;

public class DownloadedDO {
    public String cid;
    public boolean isDownloaded;
    public SeriesItem seriesItem;

    /**
     * Starts with an empty cid and not downloaded; seriesItem stays null until set.
     */
    public DownloadedDO() {
        this.cid = "";
        this.isDownloaded = false;
    }

}
