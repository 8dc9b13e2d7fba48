/*
 * Plain holder for a notification title and text; both start null and change only through the
 * setters.
 */
package com.dranetec.lib.models;

/**
 * Custom settings for the tracking service's notification; an unset value keeps its default.
 */
public class ServiceNotificationParams {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
