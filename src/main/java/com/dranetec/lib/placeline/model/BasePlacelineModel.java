/*
 * Base class for placeline entries. It holds an integer type tag, meant to be one of the four
 * constants below, and an index. Both fields are package-visible, so subclasses in this package
 * set them directly.
 */
package com.dranetec.lib.placeline.model;

public class BasePlacelineModel {

    public static final int CIRCLE = 1;
    public static final int LINE = 2;
    public static final int ELLIPSE = 3;
    public  static final int ERROR = 4;
    int mType;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    int mIndex;

    /**
     * Leaves type and index at 0, which matches none of the constants.
     */
    public BasePlacelineModel() {
    }

    public BasePlacelineModel(int type, int index) {
        mType = type;
        mIndex = index;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public BasePlacelineModel setType(int type) {
        mType = type;
        return this;
    }
}
