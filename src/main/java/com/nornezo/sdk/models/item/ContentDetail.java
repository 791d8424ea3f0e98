/*
 * Holds the full record of one content as read from a reply, with getters only and no setters. A
 * list that was never filled stays null. Its kind tests use the same two spellings as Content, so
 * a detail and its list entry classify alike.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

/**
 * The full record of one content: its facts, pictures, files, episodes and live channels. The
 * type codes are those of Content.
 */
public class ContentDetail implements Serializable {
    private String code;
    private String name;
    private String type;
    private String tags;
    private String actors;
    private String director;
    private String description;
    private String count;
    private String score;
    private String original_country;
    private String produced_year;
    private String publish_time;
    private String viewpoints;
    private String items;
    private List<ImageFile> image_files;
    private List<MediaFile> media_files;
    private List<SeriesItem> series_items;
    private List<Channel> channels;

    public String getCode() { return code; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getTags() { return tags; }
    public String getActors() { return actors; }
    public String getDirector() { return director; }
    public String getDescription() { return description; }
    public String getCount() { return count; }
    public String getScore() { return score; }
    public String getOriginal_country() { return original_country; }
    public String getProduced_year() { return produced_year; }
    public String getPublish_time() { return publish_time; }
    public String getViewpoints() { return viewpoints; }
    public String getItems() { return items; }
    public List<ImageFile> getImageFiles() { return image_files; }
    public List<MediaFile> getMediaFiles() { return media_files; }
    public List<SeriesItem> getSeriesItems() { return series_items; }
    public List<Channel> getChannels() { return channels; }

    /**
     * There is no movie or live test here, so a caller that needs to tell those apart must read
     * type itself.
     */
    public boolean isSeries() {
        return "\u7535\u89c6\u5267".equals(type) || "2".equals(type);
    }

    public boolean isVariety() {
        return "\u7535\u89c6\u4e13\u680f\u6863".equals(type) || "4".equals(type);
    }

    @Override
    public String toString() {
        // Prints the episode list through each SeriesItem's own toString, giving code, index and
        // name per episode; a null list prints as null.
        return "ContentDetail{code=" + code + ", name=" + name + ", type=" + type + ", series_items="
                + series_items + "}";
    }
}
