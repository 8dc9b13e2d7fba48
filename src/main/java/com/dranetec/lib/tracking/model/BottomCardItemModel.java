package com.dranetec.lib.tracking.model;

import android.view.View;

import java.io.Serializable;

/**
 *  Encapsulates the data and style of how a cardItem view is rendered
 */

public class BottomCardItemModel implements Serializable {

    /**
     * description of the task
     */

    String description;
    /**
     * title that has to be used in the action button
     */
    String actionButton;


    /**
     * actionId of the card
     */
    String actionId;

    /**
     * Click listener for the action button
     */
    View.OnClickListener onClickListener;

    /**
     * Values are stored as given, with no null checks.
     */
    public BottomCardItemModel(String description, String actionButton, String actionId, View.OnClickListener onClickListener) {
        this.description = description;
        this.actionButton = actionButton;
        this.actionId = actionId;
        this.onClickListener = onClickListener;
    }

    /**
     * @param onClickListener Click listener for the action button
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * This returns the same field as getActionButtonText().
     */
    public String getActionButton() {
        return actionButton;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This returns the same actionButton field as getActionButton().
     */
    public String getActionButtonText() {
        return actionButton;
    }

    public void setActionButton(String actionButton) {
        this.actionButton = actionButton;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * The click listener is left out of this string.
     */
    @Override
    public String toString() {
        return "BottomCardItemModel{" +
                "description='" + description + '\'' +
                ", actionButton='" + actionButton + '\'' +
                ", actionId='" + actionId + '\'' +
                '}';
    }
}
