/*
 * Value holder filled once through its constructor; with no setters, header, rows and action id
 * keep what they were given.
 */
package com.dranetec.lib.tracking.model;

import java.util.List;

/**
 * Summary card of a finished action: a header and rows of title and description.
 */
public class ActionSummaryModel {

    private String headerTitle;
    /**
     * Kept as passed rather than copied, so later changes the caller makes to the list show
     * through.
     */
    private List<Item> summaryItem;
    private String actionId;

    public ActionSummaryModel(String headerTitle, List<Item> summaryItem, String actionId) {
        this.headerTitle = headerTitle;
        this.summaryItem = summaryItem;
        this.actionId = actionId;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public List<Item> getSummaryItem() {
        return summaryItem;
    }

    /**
     * Static nested, so rows can be built on their own before the card that takes the list.
     */
    public static class Item {
        private String title;
        private String description;

        public Item(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
