/*
 * Stores a booked live programme as a row of the tb_live_program table, with its schedule metadata
 * mostly as strings and a booking flag. Sorting is by start date and time: compareTo joins
 * beginDateString and beginTimeString into one number and subtracts the other side's number from
 * it.
 */
package com.nornezo.hdvideo.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 直播预约数据
 */
@Table(name = "tb_live_program")
public class LiveProgramDO implements Comparable{
    public int id = 0;
	//1.EPG_SCHEDULE模块name
    public String nameSchedule;
	//2.folderID
    public String folderID;
	//3.导演：（数据以“/”分割）
    public String director;
	//4	主演：（数据以“/”分割）
    public String actors;
	//5	描述
    public String description;
	//6	时长
    public String duration;
	//7	视角
    public String viewPoints;
	//8	排序
    public String sortIndex = "1";
	//9	创建时间
    public String createTime;
	//10 标签
    public String tags;
	//11 类型
    public String type;
	//12 原属国家
    public String originalCountry;
	//13 制作年份
    public String producedYear;
	//14 剧集编号
    public String code;
	//15 缩略图
    public String thumbnail;
	//16 片源
    public String source;
	//17 对应直播频道
    public String nameTVStation;
	//18 起播日期：（yyyymmdd）
    public String beginDateString;
	//19
    public int beginDate;
	//20 起播时间：（hhmm）
    public String beginTimeString;
	//21
    public int beginTime;
	//22 描写图片
    public String imageFilesType;
	//23 描写图片
    public String imageFilesUrl;
	//24 资源更新项
    public String updateItems;

    /** 用于请求介绍数据时使用 */
    public String url;

    /** 是否已经预约 0 : 未预约   1 : 已预约 */
    public int isBooking = 0;

    /** 按起播日期和时间排序 */
    @Override
    public int compareTo(Object another) {
        // A null argument returns -1, so this object sorts before null.
        if(another == null){
            return -1;
        }
        // The raw Comparable type lets any object in; one that is not a LiveProgramDO throws
        // ClassCastException here.
        LiveProgramDO programDO = (LiveProgramDO) another;
        // A yyyymmdd date and an hhmm time join into a twelve-digit number, so a later date
        // compares greater and, within one date, a later time does. A null part joins as the text
        // null, and that or any non-digit makes parseLong throw NumberFormatException.
        long value = Long.parseLong(this.beginDateString + this.beginTimeString) - Long.parseLong(programDO.beginDateString + programDO.beginTimeString);
        // Each year apart adds 100,000,000 to the difference, so the int cast keeps the sign only
        // for gaps up to about twenty-one years.
        return (int) value;
    }
}
