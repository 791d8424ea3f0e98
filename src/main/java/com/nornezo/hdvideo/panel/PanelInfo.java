/*
 * Pairs a numeric panel ID with the fully qualified name of the Activity class that shows it, and
 * defines the fixed IDs used as lookup keys. PanelManage builds a table of these pairs and
 * resolves an ID to a class name by scanning it in order, so an ID should appear only once in that
 * table.
 */
package com.nornezo.hdvideo.panel;

public class PanelInfo {
	/**
	 * Key compared with == against the ID constants below.
	 */
	public int panelid;
	/**
	 * Fully qualified Activity class name, later passed to Class.forName when the screen is
	 * started.
	 */
	public String panelname;
	
	/**
	 * IDs run from 2 to 36 and no constant takes 32. Each constant has exactly one row in
	 * PanelManage's table, so a new ID also needs a new row there before it can be opened.
	 */
	public final static int ID_Live = 2;
	public final static int ID_Series = 3;
	public final static int ID_History = 4;
	public final static int ID_TvDetail = 5;
	public final static int ID_LiveDetail = 6;  //直播页面
	public final static int ID_AmuseDetail = 7;
	public final static int ID_FilmDetail = 8;
	public final static int ID_InfoDetail = 9;
	public final static int ID_Amuse = 10;
	public final static int ID_Animation = 11;
	public final static int ID_Film = 12;
	public final static int ID_Info = 13;
	public final static int ID_AnimDetail = 14;
	public final static int ID_Web = 15;
	public final static int ID_Search = 16;
	public final static int ID_SearchMore = 17;
	public final static int ID_Booking = 18;
	public final static int ID_Tvdownload = 19;
	public final static int ID_Variety = 20;
	public final static int ID_VarietyDetail = 21;
	public final static int ID_VarietyDownload = 22;
	public final static int ID_PlayHistory = 23;
	public final static int ID_Local = 24;
	public final static int ID_Player = 25;
	public final static int ID_USERINFO = 26;
	public final static int ID_ABOUT = 27;
	public final static int ID_LOGIN = 28;// 登录界面
	public final static int ID_AssertList = 29;
	public final static int ID_ALL_TEXT_NEWS = 30;// 全部文字新闻界面
	public final static int ID_NEWS_DETAIL = 31;// 新闻详情
	public final static int ID_VIDEO_NEWS = 33;// 视频新闻列表
	public final static int ID_ACTIVITY_MAIN=34;//显示活动的页面
	public final static int ID_ACTIVITY_DETAIL=35;//显示活动详情的页面
	public final static int ID_DOWNLOADING = 36;// 下载中的页面
	
	/**
	 * Stores both values as given; nothing here checks the ID against the constants.
	 */
	public PanelInfo(int id,String name){
		panelid = id;
		panelname = name;
	}
}
