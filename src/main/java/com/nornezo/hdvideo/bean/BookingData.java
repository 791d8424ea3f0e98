package com.nornezo.hdvideo.bean;

import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.model.PlayHistoryDO;

/**
 * One row of the bookings or the play history list: type 0 is a date header (date only), type 1
 * an entry carrying its LiveProgramDO or PlayHistoryDO. For bookings, date is "yyyyMMdd", hour and
 * minute are two digits each, and status is -1 passed, 0 on now, 1 to come.
 */
public class BookingData {
    private int type;
    private String date;
    private String hour;
    private String minute;
    private int status;
    private LiveProgramDO liveProgramDO;
    private PlayHistoryDO playHistoryDO;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }
    public String getMinute() { return minute; }
    public void setMinute(String minute) { this.minute = minute; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public LiveProgramDO getLiveProgramDO() { return liveProgramDO; }
    public void setLiveProgramDO(LiveProgramDO liveProgramDO) { this.liveProgramDO = liveProgramDO; }
    public PlayHistoryDO getPlayHistoryDO() { return playHistoryDO; }
    public void setPlayHistoryDO(PlayHistoryDO playHistoryDO) { this.playHistoryDO = playHistoryDO; }
}
