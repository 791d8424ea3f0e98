/*
 * Holds endpoint URLs for the client API, most built by appending a path to URL_BASE, together
 * with integer result codes for each kind of request. The codes come in pairs where success is
 * even and failure is the next odd number, e.g. 6 and 7 for the recommend list. CODE_FAILED is a
 * lone generic failure. Every code value shown is distinct, so a receiver can tell requests and
 * outcomes apart by value alone.
 */
package com.nornezo.hdvideo.request;

/**
 * 该类是对http请求的数据进行分类定义，对同类型的进行分析之后可以合并处理
 *
 */
public class HttpRequestConstant {


	/**
	 * URLs that end in a slash, such as the id/ ones, stop at a path segment awaiting a value;
	 * appending 123 to URL_VIDEO_DETAIL would give a path ending in vodinfo/id/123.
	 */
	private static final String URL_BASE = "http://clientapi.video.example/";

	/**
	 * 从启动页获取的广告信息列表，并发送广告曝光信息
	 */
	public static final String URL_LAUNCHER = URL_BASE + "Phone/adverrec";

	/**
	 * 从首页获取推荐列表并且可以获取可以点击的大图信息
	 */
	public static final String URL_RECOMMEND_LIST = URL_BASE + "Phone/home";

	// 请求推荐列表成功
	public static final int CODE_RECOMMEND_SUCCESS = 6;
	// 请求推荐列表失败
	public static final int CODE_RECOMMEND_FAILED = 7;




	/**
	 * 播放页推荐列表
	 * 同电影详情请求
	 */
	public static final String URL_VIDEO_LIST = URL_BASE + "Phone/listed/";

	// 请求播放页列表成功
	public static final int CODE_RDJJ_SUCCESS = 8;
	// 请求播放页列表失败
	public static final int CODE_RDJJ_FAILED = 9;



	// 请求电影列表成功
	public static final int CODE_FILMLIST_SUCCESS = 20;
	// 请求电影列表失败
	public static final int CODE_FILMLIST_FAILED = 21;



	/**
	 * First banner pair; the further banner pairs below use 72/73 and 80/81.
	 */
	public static final int CODE_BANNER_SUCCESS = 66;

	public static final int CODE_BANNER_FAILED = 67;

	// 请求电视剧列表成功
	public static final int CODE_TV_SUCCESS = 22;
	// 请求电视剧列表失败
	public static final int CODE_TV_FAILED = 23;


	// 请求娱乐节目列表成功
	public static final int CODE_AMUSE_SUCCESS = 24;
	// 请求娱乐节目列表失败
	public static final int CODE_AMUSE_FAILED = 25;

	/**
	 * Pairs with CODE_INFO_FAILED, value 33.
	 */
	public static final int CODE_INFO_SUCCESS = 32;
	// 请求无数据
	public static final int CODE_INFO_FAILED = 33;



	/**
	 * 二级列表中的筛选列表筛选项
	 */
	public static final String URL_VIDEO_LIST_FILTER = URL_BASE + "Phone/checkIndex/cid/";

	// 请求筛选项成功
	public static final int CODE_FILTER_SUCCESS = 34;
	// 请求无数据
	public static final int CODE_FILTER_FAILED = 35;

	/**
	 * 点播时时详情获取相关推荐信息列表
	 */
	public static final String URL_VIDEO_RELATED_LIST = URL_BASE + "Phone/relatedVod/id/";

	/**
	 * 播放页相关推荐信息列表
	 */
	public static final String URL_RD_RELATED_LIST = URL_BASE + "Phone/rdjjrelatedVod/id/";

	// 请求相关推荐列表成功
	public static final int CODE_RELATED_SUCCESS = 50;
	// 请求相关推荐列表失败
	public static final int CODE_RELATED_FAILED = 51;

	// 请求分集剧信息成功
	public static final int CODE_VARIETY_SUCCESS = 52;
	// 请求分集剧信息失败
	public static final int CODE_VARIETY_FAILED = 53;





	// 请求分集剧内信息（动态的部分）成功
	public static final int CODE_SONLIST_SUCCESS = 54;
	// 请求分集剧内信息（动态的部分）失败
	public static final int CODE_SONLIST_FAILED = 55;
	
	// 请求综艺类节目的分集剧信息
	public static final int CODE_VARIETY_EPI_SUCCESS = 56;
	// 请求综艺类节目的分集剧信息失败
	public static final int CODE_VARIETY_EPI_FAILED = 57;
	
	
	/**
	 * 搜索相关的通过首字母获取相关信息列表
	 * 从二级目录中列表的筛选而来
	 */
	public static final String URL_VIDEO_SEARCH = URL_BASE + "Phone/search/keyword/";

	/**
	 * Takes no trailing value, unlike the keyword/ search URL just above it.
	 */
	public static final String URL_VIDEO_SEARCH_HOTKEYWORD = URL_BASE + "Phone/hotKeywords";

	// 请求搜索列表成功
	public static final int CODE_SEARCH_SUCCESS = 18;
	// 请求搜索列表失败
	public static final int CODE_SEARCH_FAILED = 19;


	/**
	 * 搜索模块中sug列表的获取（依据搜索关键词和拼音）
	 */
	public static final String URL_SEARCH_SUGGESTION = URL_BASE + "Phone/getKeyword/k/";

	// 请求搜索sug列表成功
	public static final int CODE_SEARCHSUGGESTION_SUCCESS = 36;
	// 请求搜索sug列表失败
	public static final int CODE_SEARCHSUGGESTION_FAILED = 37;

	// 请求热门推荐列表成功
	public static final int CODE_SEARCHHOT_SUCCESS = 38;
	// 请求热门推荐列表失败
	public static final int CODE_SEARCHHOT_FAILED = 39;

	/**
	 * 首页节目单信息获取列表
	 */
	public static final String URL_LIVE_LIST = URL_BASE + "Phone/live";
	// 请求首页节目单成功
	public static final int CODE_LIVE_SUCCESS = 2;
	// 请求首页节目单失败
	public static final int CODE_LIVE_FAILED = 3;
	// 请求预告信息成功
	public static final int CODE_FORESHOW_SUCCESS = 40;
	// 请求预告信息失败
	public static final int CODE_FORESHOW_FAILED = 41;
	/**
	 * 从首页具体的电视台点击跳转进入的列表
	 */
	public static final String URL_LIVE_DETAIL = URL_BASE + "Phone/liveinfo/id/";
	// 请求具体电视台信息成功
	public static final int CODE_LIVEDETAIL_SUCCESS = 4;
	// 请求具体电视台信息失败
	public static final int CODE_LIVEDETAIL_FAILED = 5;


	// 请求具体电视台信息成功
	public static final int CODE_LIVEDETAIL2_SUCCESS = 48;
	// 请求具体电视台信息失败
	public static final int CODE_LIVEDETAIL2_FAILED = 49;
	
	
	
	/**
	 * 点播详情获取
	 */
	public static final String URL_VIDEO_DETAIL = URL_BASE + "Phone/vodinfo/id/";
	
	// 请求电视剧详情成功
	public static final int CODE_TVDETAIL_SUCCESS = 16;
	// 请求电视剧详情失败
	public static final int CODE_TVDETAIL_FAILED = 17;

	/**
	 * 首页电视台分类列表
	 */
	public static final String URL_LIVE_CATALOG_LIST = URL_BASE + "Phone/liveList/get/$param";

	// 请求失败
	public static final int CODE_FAILED = 1;


	/**
	 * 换台过程中的或得恶化点击换台的草图信息操作
	 */
	public static final String URL_TV_SYNCHRONIZE = URL_BASE + "Phone/serializeStatic/id/";

	// 查询台列表操作成功
	public static final int CODE_SYN_SUCCESS = 64;
	// 请求无数据
	public static final int CODE_SYN_FAILED = 65;

	/**
	 * A second banner pair with its own values, distinct from 66/67 and 80/81.
	 */
	public static final int CODE_BANNER1_SUCCESS = 72;

	public static final int CODE_BANNER1_FAILED = 73;
	
	/**
	 * A third banner pair, following the same even/odd rule.
	 */
	public static final int CODE_BANNER2_SUCCESS = 80;

	public static final int CODE_BANNER2_FAILED = 81;
	/**
	 * 启动过程中的背景图片操作
	 */
	public static final String URL_COLUMNINFO = URL_BASE + "Phone/columninfo/id/";

	// 请求启动页信息成功
	public static final int CODE_LAUNCHER_SUCCESS = 68;
	// 请求无数据
	public static final int CODE_LAUNCHER_FAILED = 69;


	
	/**
	 * An absolute URL not built on URL_BASE, with its own result pair 70/71 below.
	 */
	public static final String signature = "http://sspapi.adsmogo.net/app";
	
	public static final int CODE_SIGNATURE_SUCCESS = 70;
	
	// 请求无数据
	public static final int CODE_SIGNATURE_FAILED = 71;
	
	/**
	 * Also absolute and outside URL_BASE; no result pair is declared for it, and the pair that
	 * follows belongs to the variety codes.
	 */
	public static final String advertise = "http://api2.adsmogo.com/ad";
	
	/**
	 * A second variety pair, separate from 52/53 and from the episode pair 56/57.
	 */
	public static final int CODE_VARIETY2_SUCCESS = 82;
	
	public static final int CODE_VARIETY2_FAILED = 83;

}
