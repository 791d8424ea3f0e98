/*
 * Holds one saved collection or history record as plain string fields plus two long values, with
 * getters, setters and a toString that prints every field. The length and progress values are
 * stored divided by 1000 and multiplied back on read, so they round-trip only to whole thousands.
 */
package com.nornezo.hdvideo.bean;

public class CollectionJsonObj {
    private String history_id;
    private String collection_id;
    private String parent_column_id;
    private String parent_column_name;
    private String column_id;
    private String column_name;
    private String parent_content_id;
    private String parent_content_name;
    private String icon;
    private String createtime;
    private String content_type;
    private String content_id;
    private String content_name;
    private String content_url;
    private String content_sequence;
    private String content_total;
    /**
     * Holds thousands of the setter's unit, so read it through the getter to get the scaled-back
     * value.
     */
    private long content_length;
    /**
     * Uses the same thousands scaling as content_length.
     */
    private long content_progress;
    private String description;

    public String getHistory_id() {
        return history_id;
    }

    public void setHistory_id(String history_id) {
        this.history_id = history_id;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getParent_column_id() {
        return parent_column_id;
    }

    public void setParent_column_id(String parent_column_id) {
        this.parent_column_id = parent_column_id;
    }

    public String getParent_column_name() {
        return parent_column_name;
    }

    public void setParent_column_name(String parent_column_name) {
        this.parent_column_name = parent_column_name;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getParent_content_id() {
        return parent_content_id;
    }

    public void setParent_content_id(String parent_content_id) {
        this.parent_content_id = parent_content_id;
    }

    public String getParent_content_name() {
        return parent_content_name;
    }

    public void setParent_content_name(String parent_content_name) {
        this.parent_content_name = parent_content_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getContent_name() {
        return content_name;
    }

    public void setContent_name(String content_name) {
        this.content_name = content_name;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getContent_sequence() {
        return content_sequence;
    }

    public void setContent_sequence(String content_sequence) {
        this.content_sequence = content_sequence;
    }

    public String getContent_total() {
        return content_total;
    }

    public void setContent_total(String content_total) {
        this.content_total = content_total;
    }

    public long getContent_length() {
        // Multiplies the stored value back up. Anything stored through the setter is at most
        // Long.MAX_VALUE / 1000, so this product cannot overflow.
        return content_length*1000;
    }

    public void setContent_length(long content_length) {
        // Integer division drops the remainder: 12345 is stored as 12 and read back as 12000, and
        // anything below 1000 reads back as 0. Negatives truncate toward zero, so -1500 becomes -1
        // and reads as -1000.
        this.content_length = content_length / 1000;
    }

    public long getContent_progress() {
        return content_progress*1000;
    }

    public void setContent_progress(long content_progress) {
        // Truncates the same way as the length setter: 999 is stored as 0, so any progress under
        // 1000 is lost.
        this.content_progress = content_progress / 1000;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Prints the stored, divided length and progress rather than the getter values, so a
        // length set as 12345 shows here as 12.
        return "CollectionJsonObj{" +
                "history_id='" + history_id + '\'' +
                ", collection_id='" + collection_id + '\'' +
                ", parent_column_id='" + parent_column_id + '\'' +
                ", parent_column_name='" + parent_column_name + '\'' +
                ", column_id='" + column_id + '\'' +
                ", column_name='" + column_name + '\'' +
                ", parent_content_id='" + parent_content_id + '\'' +
                ", parent_content_name='" + parent_content_name + '\'' +
                ", icon='" + icon + '\'' +
                ", createtime='" + createtime + '\'' +
                ", content_type='" + content_type + '\'' +
                ", content_id='" + content_id + '\'' +
                ", content_name='" + content_name + '\'' +
                ", content_url='" + content_url + '\'' +
                ", content_sequence='" + content_sequence + '\'' +
                ", content_total='" + content_total + '\'' +
                ", content_length=" + content_length +
                ", content_progress=" + content_progress +
                ", description='" + description + '\'' +
                '}';
    }
}
