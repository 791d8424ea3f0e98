/*
 * Wraps the episode lists as a list of lists of SonListDO; null until set.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 系列剧二维列表
 *
 */
public class SonObjectListDO implements Serializable {
    public List<List<SonListDO>> datas;
}
