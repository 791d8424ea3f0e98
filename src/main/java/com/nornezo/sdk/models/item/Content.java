/*
 * Holds one catalogue entry as parsed from a reply, with getters and setters that only store and
 * return fields. The kind tests compare type against both a numeric code and a text label, and
 * isCatalog is true when none of the four matches. compareTo orders by type alone, in plain string
 * order, and treats a null type as empty. So a null type sorts before every other, and two items
 * of equal type compare as zero whatever their codes.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

/**
 * One catalogue item of a content list. type holds the code or the text label: "1"/"电影" movie,
 * "2"/"电视剧" series, "4"/"电视专栏档" variety, "直播" live. Natural order is by type, so a
 * sorted list keeps each kind together.
 */
public class Content implements Serializable, Comparable<Content> {
    private String code;
    private String name;
    private String description;
    private String thumbnail;
    private String type;
    private String folder_code;
    private String tags;
    private String url;
    private String actors;
    private String director;
    private String original_country;
    private String produced_year;
    private String create_time;
    private String viewpoints;
    private String items;
    private String update_items;
    private List<ImageFile> image_files;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFolder_code() { return folder_code; }
    public void setFolder_code(String folder_code) { this.folder_code = folder_code; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getActors() { return actors; }
    public String getDirector() { return director; }
    public String getOriginal_country() { return original_country; }
    public String getProduced_year() { return produced_year; }
    public String getCreate_time() { return create_time; }
    public String getViewpoints() { return viewpoints; }
    public String getItems() { return items; }
    public String getUpdate_items() { return update_items; }
    public List<ImageFile> getImage_files() { return image_files; }
    public void setImage_files(List<ImageFile> image_files) { this.image_files = image_files; }

    /**
     * Either spelling counts, so a list that mixes code-typed and label-typed items still
     * classifies each one; a null type gives false here and in the other kind tests.
     */
    public boolean isMovie() {
        return "\u7535\u5f71".equals(type) || "1".equals(type);
    }

    public boolean isSeries() {
        return "\u7535\u89c6\u5267".equals(type) || "2".equals(type);
    }

    public boolean isVariety() {
        return "\u7535\u89c6\u4e13\u680f\u6863".equals(type) || "4".equals(type);
    }

    /**
     * Only the text label is compared here; no numeric code is checked.
     */
    public boolean isLive() {
        return "\u76f4\u64ad".equals(type);
    }

    /**
     * Any other catalogue item (news, short videos ...): a single video, played like a movie.
     */
    public boolean isCatalog() {
        // Also true for a null or empty type, since none of the four tests matches then.
        return !isMovie() && !isSeries() && !isVariety() && !isLive();
    }

    @Override
    public int compareTo(Content another) {
        // Strings compare lexically: "1" < "2" < "4", and ASCII digits sort before any CJK label,
        // so code-typed items come before label-typed ones.
        String a = type == null ? "" : type;
        String b = another.type == null ? "" : another.type;
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        return "Content{code=" + code + ", name=" + name + ", type=" + type + ", folder_code=" + folder_code + "}";
    }
}
