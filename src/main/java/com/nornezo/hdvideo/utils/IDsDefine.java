/*
 * Groups the string IDs of home-page slots, ads, banners and content channels, each labeled in its
 * comment, so callers can refer to them by name.
 */
package com.nornezo.hdvideo.utils;

/**
 * Holds only static final String fields, each a seven-digit numeral kept as text; as compile-time
 * constants they are inlined into the code that uses them.
 */
public class IDsDefine {

	/** 主页-主推 */
	public final static String MAIN_PLAY = "1000576";
	/** 主页-广告 */
	public final static String MAIN_ADS = "1000575";
	/** 国内新闻 */
	public final static String NEWS_GUONEI = "1000543";
	/** 国外新闻 */
	public final static String NEWS_INTERNATIONAL = "1000544";
	/** 卫视频道 */
	public final static String CHANNEL_PLAY = "1000547";

	/** 电影频道 */
	public final static String CHANNEL_MOVIE = "1000578";
	/** 动漫频道 */
	public final static String CHANNEL_ANIMATION = "1000551";
	/** 体育频道 */
	public final static String CHANNEL_SPORT = "1000554";
	/** 音乐频道 */
	public final static String CHANNEL_MUSIC = "1000555";
	/**
	 * These two carry no label, so their names are all the code gives. Every value in this class
	 * is distinct, so an ID maps back to exactly one constant.
	 */
	public final static String CHANNEL_DISCOVERY = "1000553";
	public final static String CHANNEL_BEI_DA_HUANG = "1000523";

	/** 精选频道 */
	public final static String CHANNEL_RECOMMEND = "1000525";
	/** 美剧频道 */
	public final static String CHANNEL_SERIES = "1000580";
	/** 动漫频道 - 电影 */
	public final static String CHANNEL_ANIMATION_MOVIE = "1000583";
	/** 微电影频道 */
	public final static String CHANNEL_SHORT_MOVIE = "1000582";
	/** 综艺频道 */
	public final static String CHANNEL_VARIETY = "1000586";

	/** 笑话频道 */
	public final static String CHANNEL_JOKE = "1000600";
	/** 性感美女频道 */
	public final static String CHANNEL_GIRL = "1000601";

	/** Banner */
	public final static String Banner = "1000610";
	/** 背景图片 */
	public final static String LAUNCHER_IMAGE = "1000790";

	/** 电视直播子分类 */
	public final static String CHANNEL_LIVE = "1000558";

	/** 电视直播ID */
	public final static String ID_MAIN_LIVE = "1000678";
	/** 热播剧 */
	public final static String ID_MAIN_HOT_THEATER = "1000682";
	/** 院线大片 */
	public final static String ID_MAIN_BLOCKBUSTER_CINEMA = "1000684";
	/** 真人秀 */
	public final static String ID_MAIN_RECORDS = "1000688";
	/** 热播综艺 */
	public final static String ID_MAIN_POPULAR_VARIETY = "1000686";
	/**
	 * Listed with the ad IDs that follow it. The values are Strings, so compare them with equals
	 * rather than ==.
	 */
	public final static String ID_AD_RECORDS = "1000786";
	/** 翻牌热剧广告 */
	public final static String ID_AD_HOT_THEATER = "1000785";
	/** 大片城 */
	public final static String ID_AD_BLOCKBUSTER_CINEMA = "1000787";
	/** 热播综艺广告 */
	public final static String ID_AD_POPULAR_VARIETY = "1000788";
	/** 4K ID */
	public final static String ID_MAIN_4K = "1000687";
	/** 4K广告 */
	public final static String ID_AD_4K = "1000784";

	/** 推荐直播 */
	public final static String ID_MAIN_RECOMMEND_LIVE = "1000777";
	/** 推荐热剧 */
	public final static String ID_MAIN_RECOMMEND_HOT_THEATER = "1000779";
	/** 推荐大片城 */
	public final static String ID_MAIN_RECOMMEND_BLOCKBUSTER_CINEMA = "1000781";
	/** 推荐真人秀 */
	public final static String ID_MAIN_RECOMMEND_RECORDS = "1000780";
	/** 推荐热播综艺 */
	public final static String ID_MAIN_RECOMMEND_POPULAR_VARIETY = "1000782";
	/** 推荐4K */
	public final static String ID_MAIN_RECOMMEND_4K = "1000778";
	/** 推荐的Header Banner */
	public final static String ID_MAIN_RECOMMEND_HEADER_BANNER = "1000776";
}
