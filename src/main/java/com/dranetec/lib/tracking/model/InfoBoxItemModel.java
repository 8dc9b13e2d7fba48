/*
 * Value holder for one info box row; title, description and extra line are fixed by the
 * constructor, and only the icon name can change later.
 */
package com.dranetec.lib.tracking.model;

/**
 * One row of an info box: a title, a description, an optional extra line and an optional icon
 * named by its drawable resource name.
 */
public class InfoBoxItemModel {

    private String title;
    private String description;
    private String moreDetail;
    private String resourceName;

    /**
     * Fields a constructor does not take stay null; the constructors fill title, then description,
     * then moreDetail, each adding one.
     */
    public InfoBoxItemModel(String title) {
        this.title = title;
    }

    public InfoBoxItemModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public InfoBoxItemModel(String title, String description, String moreDetail) {
        this.title = title;
        this.description = description;
        this.moreDetail = moreDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMoreDetail() {
        return moreDetail;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * The only setter, so an icon name can be attached after the row is built.
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Prints every field, with a null showing as the text null inside its quotes, for example
     * description='null' for a title-only row.
     */
    @Override
    public String toString() {
        return "InfoBoxItemModel{title='" + title + "', description='" + description
                + "', moreDetail='" + moreDetail + "', resourceName='" + resourceName + "'}";
    }
}
