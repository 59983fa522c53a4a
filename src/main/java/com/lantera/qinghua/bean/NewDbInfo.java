/*
 * Keeps a news item for local storage. As a LitePal DataSupport subclass, its fields are persisted
 * as columns of a table row. The constructor copies the values from a NewInfo, and the rest of the
 * class is plain getters and setters. An isRead flag, which the copy does not fill, records read
 * state apart from the source data.
 */
package com.lantera.qinghua.bean;

import org.litepal.crud.DataSupport;

public class NewDbInfo extends DataSupport {
    private String cover;
    private String date;
    private int category;
    private String title;
    private String sourcefrom;
    private String content;
    private String hotindex;
    private String labels;
    private String mediaurl;
    private String mediasize;
    private String mediaduration;
    private String host;
    /**
     * Holds the source NewInfo's getId() value, stored under this name rather than id.
     */
    private String new_id;
    /**
     * The constructor does not set this, so a new copy starts unread (false).
     */
    private boolean isRead;

    /**
     * Copies each field one for one from newInfo, with getId() going to new_id. newInfo must be
     * non-null, and isRead is left at its default.
     */
    public NewDbInfo(NewInfo newInfo) {
        this.new_id = newInfo.getId();
        this.cover = newInfo.getCover();
        this.category = newInfo.getCategory();
        this.title = newInfo.getTitle();
        this.sourcefrom = newInfo.getSourcefrom();
        this.content = newInfo.getContent();
        this.hotindex = newInfo.getHotindex();
        this.labels = newInfo.getLabels();
        this.mediaurl = newInfo.getMediaurl();
        this.mediasize = newInfo.getMediasize();
        this.mediaduration = newInfo.getMediaduration();
        this.host = newInfo.getHost();
        this.date = newInfo.getDate();
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSourcefrom() {
        return sourcefrom;
    }

    public void setSourcefrom(String sourcefrom) {
        this.sourcefrom = sourcefrom;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHotindex() {
        return hotindex;
    }

    public void setHotindex(String hotindex) {
        this.hotindex = hotindex;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getMediaurl() {
        return mediaurl;
    }

    public void setMediaurl(String mediaurl) {
        this.mediaurl = mediaurl;
    }

    public String getMediasize() {
        return mediasize;
    }

    public void setMediasize(String mediasize) {
        this.mediasize = mediasize;
    }

    public String getMediaduration() {
        return mediaduration;
    }

    public void setMediaduration(String mediaduration) {
        this.mediaduration = mediaduration;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getNew_id() {
        return new_id;
    }

    public void setNew_id(String new_id) {
        this.new_id = new_id;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Changes the in-memory flag only; nothing in this class writes the change back to storage.
     */
    public void setRead(boolean read) {
        isRead = read;
    }
}
