/*
 * Defines four kinds of placeline entry as nested subclasses of BasePlacelineModel. Each
 * constructor stamps the matching tag (CIRCLE, LINE, ELLIPSE or ERROR), so code holding a
 * BasePlacelineModel can branch on getType() and cast to the right class. The index passed in is
 * stored unchanged. Every field stays mutable through setters, and none of them is validated or
 * checked for null.
 */
package com.dranetec.lib.placeline.model;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.UnknownActivityReason;

public class PlacelineItemModel {

    /**
     * A point entry at a named place. The time is kept as a preformatted string, so no date
     * parsing or formatting happens here.
     */
    public static class Circle extends BasePlacelineModel {

        String mPlaceName;
        String mTime;

        /**
         * The tag is set to CIRCLE here, but setType on the base class can still change it later.
         */
        public Circle(int index, String placeName, String time) {
            super(CIRCLE, index);
            mPlaceName = placeName;
            mTime = time;
        }

        public String getPlaceName() {
            return mPlaceName;
        }

        public void setPlaceName(String placeName) {
            mPlaceName = placeName;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            mTime = time;
        }

        @Override
        public String toString() {
            return "Circle{" +
                    "mPlaceName='" + mPlaceName + '\'' +
                    ", mTime='" + mTime + '\'' +
                    '}';
        }
    }

    /**
     * A segment entry for one activity. The two action fields are optional.
     */
    public static class Line extends BasePlacelineModel {

        UserActivity.ActivityType mActivityType;
        String mActivityMetaData;
        String mActivityName;
        String mActionName;
        String mActionMetaData;

        /**
         * Stores all five values exactly as given; any of them may be null.
         */
        public Line(int index, UserActivity.ActivityType activityType, String activityMetaData,
                    String activityName, String actionName, String actionMetaData) {
            super(LINE, index);
            mActivityType = activityType;
            mActivityMetaData = activityMetaData;
            mActivityName = activityName;
            mActionName = actionName;
            mActionMetaData = actionMetaData;
        }

        /**
         * Delegates with null action name and action metadata, so getActionName and
         * getActionMetaData return null for lines built this way.
         */
        public Line(int index, UserActivity.ActivityType activityType, String activityMetaData, String activityName) {
            this(index, activityType, activityMetaData, activityName, null, null);
        }

        public UserActivity.ActivityType getActivityType() {
            return mActivityType;
        }

        public void setActivityType(UserActivity.ActivityType activityType) {
            mActivityType = activityType;
        }

        public String getActivityMetaData() {
            return mActivityMetaData;
        }

        public void setActivityMetaData(String activityMetaData) {
            mActivityMetaData = activityMetaData;
        }

        public String getActivityName() {
            return mActivityName;
        }

        public void setActivityName(String activityName) {
            mActivityName = activityName;
        }

        public String getActionName() {
            return mActionName;
        }

        public void setActionName(String actionName) {
            mActionName = actionName;
        }

        public String getActionMetaData() {
            return mActionMetaData;
        }

        public void setActionMetaData(String actionMetaData) {
            mActionMetaData = actionMetaData;
        }

        @Override
        public String toString() {
            return "Line{" +
                    "mActivityType=" + mActivityType +
                    ", mActivityMetaData='" + mActivityMetaData + '\'' +
                    ", mActivityName='" + mActivityName + '\'' +
                    ", mActionName='" + mActionName + '\'' +
                    ", mActionMetaData='" + mActionMetaData + '\'' +
                    '}';
        }
    }

    /**
     * A span spent at one place between two times. Both times are strings, kept exactly as passed
     * in.
     */
    public static class Ellipse extends BasePlacelineModel {

        String mStartTime;
        String mEndTime;
        String mPlaceName;

        public Ellipse(int index, String startTime, String endTime, String placeName) {
            super(ELLIPSE, index);
            mStartTime = startTime;
            mEndTime = endTime;
            mPlaceName = placeName;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public void setStartTime(String startTime) {
            mStartTime = startTime;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public void setEndTime(String endTime) {
            mEndTime = endTime;
        }

        public String getPlaceName() {
            return mPlaceName;
        }

        public void setPlaceName(String placeName) {
            mPlaceName = placeName;
        }

        @Override
        public String toString() {
            return "Ellipse{" +
                    "mStartTime='" + mStartTime + '\'' +
                    ", mEndTime='" + mEndTime + '\'' +
                    ", mPlaceName='" + mPlaceName + '\'' +
                    '}';
        }
    }

    /**
     * An entry for a stretch whose activity is unknown, holding the reason, an int icon and a
     * metadata string. Inside PlacelineItemModel this name hides java.lang.Error, so code in the
     * outer class must fully qualify the JDK type.
     */
    public static class Error extends BasePlacelineModel {

        UnknownActivityReason mUnknownActivityReason;
        int mErrorIcon;
        String mErrorMetaData;

        public Error(int index, UnknownActivityReason unknownActivityReason, int errorIcon, String errorMetaData) {
            super(ERROR, index);
            mUnknownActivityReason = unknownActivityReason;
            mErrorIcon = errorIcon;
            mErrorMetaData = errorMetaData;
        }

        /**
         * Passes 0 as the icon, so getErrorIcon returns 0 until setErrorIcon is called.
         */
        public Error(int index, UnknownActivityReason unknownActivityReason, String errorMetaData) {
            this(index, unknownActivityReason, 0, errorMetaData);
        }

        public UnknownActivityReason getUnknownActivityReason() {
            return mUnknownActivityReason;
        }

        public void setUnknownActivityReason(UnknownActivityReason unknownActivityReason) {
            mUnknownActivityReason = unknownActivityReason;
        }

        public int getErrorIcon() {
            return mErrorIcon;
        }

        public void setErrorIcon(int errorIcon) {
            mErrorIcon = errorIcon;
        }

        public String getErrorMetaData() {
            return mErrorMetaData;
        }

        public void setErrorMetaData(String errorMetaData) {
            mErrorMetaData = errorMetaData;
        }

        @Override
        public String toString() {
            // Appends the base toString, which BasePlacelineModel does not override. The text
            // therefore ends with Object's form: the full class name, an @ and a hex hash code.
            return "Error{" +
                    "mUnknownActivityReason=" + mUnknownActivityReason +
                    ", mErrorIcon=" + mErrorIcon +
                    ", mErrorMetaData='" + mErrorMetaData + '\'' +
                    "} " + super.toString();
        }
    }
}
