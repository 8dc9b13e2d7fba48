package com.dranetec.lib.tracking.model;

import com.dranetec.lib.internal.transmitter.models.UserActivity;

/**
 *
 *         Encapsulate the info and style of how a userActivity has to be shown.
 */
public class UserProfileModel {


    /**
     * Name of the person
     */
    String name;
    /**
     * Image url of the person or null if it has to be shown using the name.
     */
    String image;
    /**
     * Status of the user which he/she sets
     */
    String status;
    /**
     * Title that has to be shown on the right side of the full card.
     */
    String actionText;
    /**
     * Type of the profile depending on the current stage of the order
     */
    InfoBoxModel.Type type;
    /**
     * activityTypeType of the current profile
     */
    UserActivity.ActivityType activityType;

    /**
     * current action id
     */
    String actionId;
    /**
     * Extra status string depending on the type of order
     * For eg. if the order is in the start state the extra Details
     * will be the time in which he reached the customer. like "Reached 15 mins back".
     */
    String extraDetail;

    /**
     * extraDetail is not set by any constructor. It stays null until setExtraDetail is called.
     */
    public UserProfileModel(String name, String image, String status, String actionText, InfoBoxModel.Type type, UserActivity.ActivityType activityType, String actionId) {
        this.name = name;
        this.image = image;
        this.status = status;
        this.actionText = actionText;
        this.type = type;
        this.activityType = activityType;
        this.actionId = actionId;
    }

    /**
     * User profile with partial data to handle the error state.
     *
     * @param name  Name of the user
     * @param image image of the user.
     */
    public UserProfileModel(String name, String image) {
        // status, actionText, type, activityType and actionId all stay null with this constructor.
        this.name = name;
        this.image = image;

    }

    /**
     * User model to handle the trackNow state
     *
     * @param name     Name of the consumer in the TrackNow input text
     * @param image    image of the user
     * @param status   which will be "Track Now"
     * @param actionId actionId, which will ideally be null.
     */
    public UserProfileModel(String name, String image, String status, String actionId) {
        // actionText, type and activityType stay null with this constructor.
        this.name = name;
        this.image = image;
        this.status = status;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    /**
     * This is null unless the seven-argument constructor or setType supplied it. A switch on it
     * would throw NullPointerException.
     */
    public InfoBoxModel.Type getType() {
        return type;
    }

    public void setType(InfoBoxModel.Type type) {
        this.type = type;
    }

    public UserActivity.ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(UserActivity.ActivityType activityType) {
        this.activityType = activityType;
    }

    /**
     * This is null unless setExtraDetail was called, since no constructor assigns it.
     */
    public String getExtraDetail() {
        return extraDetail;
    }

    public void setExtraDetail(String extraDetail) {
        this.extraDetail = extraDetail;
    }

    /**
     * extraDetail is left out of this string.
     */
    @Override
    public String toString() {
        return "UserProfileModel{" +
                "name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", status='" + status + '\'' +
                ", actionText='" + actionText + '\'' +
                ", type=" + type +
                ", activityType=" + activityType +
                ", actionId='" + actionId + '\'' +
                '}';
    }
}
