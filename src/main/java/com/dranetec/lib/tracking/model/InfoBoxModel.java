/*
 * Holds the data ViewFactory.createInfoBoxView reads to build an info box: the type picks the view
 * and styling, the item list becomes child views, and a non-empty alert title turns on the alert.
 * The two constructors differ only in whether alertTitle is set. The animate flag starts false and
 * metaData stays null until their setters are called. Location, actionId and activity type are
 * stored and returned as given; ViewFactory does not read them. Every field can be replaced
 * through a setter, so one model can be changed and built again.
 */
package com.dranetec.lib.tracking.model;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.util.List;

/**
 * Encapsulate the data of how an Activityview is rendered
 */
public class InfoBoxModel {

    /**
     * This signifies if the box should be animated when it is shown.
     */
    boolean mAnimate = false;

    /**
     * Set only through setMetaData, since no constructor assigns it, and toString leaves it out.
     */
    String metaData;
    /**
     * title that has to be shown in a warning state. For eg.
     * "No Driver was found to accept you request"
     */
    String alertTitle;
    /**
     * List of infoBoxItems
     */
    List<InfoBoxItemModel> infoBoxItemModels;
    /**
     * The type of the widget that should be shown to the user
     */
    Type type;
    /**
     * LatLng of the center of the activity.
     */
    LatLng latLng;

    /**
     * Current actionId
     */
    String actionId;

    /**
     * Current ActivityType
     */
    UserActivity.ActivityType activityType;

    /**
     * Leaves alertTitle null, so the box is built without an alert unless setAlertTitle is called
     * later.
     */
    public InfoBoxModel(List<InfoBoxItemModel> infoBoxItemModels, Type type, LatLng latLng, String actionId, UserActivity.ActivityType activityType) {
        this.infoBoxItemModels = infoBoxItemModels;
        this.type = type;
        this.latLng = latLng;
        this.actionId = actionId;
        this.activityType = activityType;
    }

    public InfoBoxModel(String alertTitle, List<InfoBoxItemModel> infoBoxItemModels, Type type, LatLng latLng, String actionId, UserActivity.ActivityType activityType) {
        this.alertTitle = alertTitle;
        this.infoBoxItemModels = infoBoxItemModels;
        this.type = type;
        this.latLng = latLng;
        this.actionId = actionId;
        this.activityType = activityType;
    }

    public boolean isAnimate() {
        return mAnimate;
    }

    public void setAnimate(boolean animate) {
        this.mAnimate = animate;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * Changing the type after construction changes which branch ViewFactory takes the next time a
     * view is built from this model.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    /**
     * ViewFactory calls this to decide whether to show the alert; it returns the negation of
     * HTTextUtils.isEmpty on alertTitle, so any title that check treats as empty shows no alert.
     */
    public boolean showAlertTitle() {
        return !HTTextUtils.isEmpty(alertTitle);
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    /**
     * Returns the stored list itself; ViewFactory iterates it for every type except ACTIVITY.
     */
    public List<InfoBoxItemModel> getInfoBoxItemModels() {
        return infoBoxItemModels;
    }

    public void setInfoBoxItemModels(List<InfoBoxItemModel> infoBoxItemModels) {
        this.infoBoxItemModels = infoBoxItemModels;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public UserActivity.ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(UserActivity.ActivityType activityType) {
        this.activityType = activityType;
    }

    /**
     * Leaves out mAnimate and metaData.
     */
    @Override
    public String toString() {
        return "InfoBoxModel{" +
                "alertTitle='" + alertTitle + '\'' +
                ", infoBoxItemModels=" + infoBoxItemModels +
                ", type=" + type +
                ", latLng=" + latLng +
                ", actionId='" + actionId + '\'' +
                ", activityType=" + activityType +
                '}';
    }

    /**
     * Each constant maps to one case in ViewFactory.createInfoBoxView; ACTIVITY is the only one
     * that returns a different view class.
     */
    public enum Type {
        ACTIVITY,
        ERROR,
        ETA,
        SOURCE_SUMMARY,
        DESTINATION_SUMMARY
    }
}
