/*
 * Holds one programme entry of a channel schedule, with every field a string behind a plain getter
 * and setter. begin_date and begin_time are stored unparsed, so the caller must parse them in
 * their stated formats.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

/**
 * One programme of a live channel: begin_date "yyyyMMdd", begin_time "HHmmss".
 */
public class Schedule implements Serializable {
    private String name;
    private String begin_date;
    private String begin_time;
    /**
     * Like the other fields, duration is stored as text and not checked here.
     */
    private String duration;
    private String descrition;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBegin_date() { return begin_date; }
    public void setBegin_date(String begin_date) { this.begin_date = begin_date; }
    public String getBegin_time() { return begin_time; }
    public void setBegin_time(String begin_time) { this.begin_time = begin_time; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getDescrition() { return descrition; }
    public void setDescrition(String descrition) { this.descrition = descrition; }
}
