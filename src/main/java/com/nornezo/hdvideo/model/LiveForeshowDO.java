/*
 * Holds one schedule entry of a live channel: programme name and start time, both strings.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

/**
 * 直播页对应节目单
 *
 */
public class LiveForeshowDO implements Serializable {
    public String name = "";
    public String starttime = "";

    public LiveForeshowDO() {
    }

}
