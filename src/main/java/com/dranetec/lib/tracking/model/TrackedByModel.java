package com.dranetec.lib.tracking.model;

import android.view.View;

/**
 *
 *         Encapsulates the data to how the info about the people tracking your current activity
 */
public class TrackedByModel {

    /**
     * Number of people tracking your activity
     */
    String numberOfPeople;

    /**
     * Action string might tomap like "new", "present" or even null
     */
    String actionTitle;

    /**
     * Meta data string would be displayed below the text
     */
    String metaData;

    /**
     * click listener for the icon present on the right side of the View.
     */
    View.OnClickListener actionButtonListener;

    /**
     * Icon that has to be shown on the right side of the view
     */
    int actionButtonIcon;

    /**
     * Create a model which encapsulates info about the action string
     *
     * @param numberOfPeople Number of people
     * @param actionTitle    What action to be taken
     */
    public TrackedByModel(String numberOfPeople, String actionTitle) {
        // metaData and the listener stay null here, and actionButtonIcon stays 0.
        this.numberOfPeople = numberOfPeople;
        this.actionTitle = actionTitle;
    }

    /**
     * Create a model which encapsulates info about the meta data string
     *
     * @param numberOfPeople Number of people
     * @param actionTitle    What action to be taken
     */
    public TrackedByModel(String numberOfPeople, String actionTitle, String metaData, int actionButtonIcon) {
        // The button listener is still null after this constructor. It is set only through
        // setActionButtonListener.
        this.numberOfPeople = numberOfPeople;
        this.actionTitle = actionTitle;
        this.metaData = metaData;
        this.actionButtonIcon= actionButtonIcon;
    }

    /**
     * This returns 0 when the two-argument constructor was used or no icon was set.
     */
    public int getActionButtonIcon() {
        return actionButtonIcon;
    }

    public void setActionButtonIcon(int actionButtonIcon) {
        this.actionButtonIcon = actionButtonIcon;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * This is returned as the String that was stored. The class never parses or validates it as a
     * number.
     */
    public String getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setNumberOfPeople(String numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public View.OnClickListener getActionButtonListener() {
        return actionButtonListener;
    }

    public void setActionButtonListener(View.OnClickListener actionButtonListener) {
        this.actionButtonListener = actionButtonListener;
    }
}
