/*
 * Holds one home-page poster: its image address and the jump address kept in ap.
 */
package com.nornezo.hdvideo.model;

/**
 * 首页海报数据
 *
 */
public class CoverflowDO {
	public String poster = "";// 图片
	public String ap = "";// jumpUrl

	public CoverflowDO() {
	}

}
