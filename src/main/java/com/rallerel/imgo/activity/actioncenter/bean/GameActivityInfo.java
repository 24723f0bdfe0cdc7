/*
 * Read-only holder for one activity entry: an id, a title and its content text. This class has no
 * setters.
 */
package com.rallerel.imgo.activity.actioncenter.bean;

/**
 * 活动中心的一条活动
 */
public class GameActivityInfo {
    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
