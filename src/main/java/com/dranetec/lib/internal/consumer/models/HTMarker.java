/*
 * Holds the state for one marker: the Google Maps Marker, its anchor, visibility flags, pixel
 * size, rotation and animation flags, and an optional pulse GroundOverlay with its ValueAnimator.
 * setMarker and setAnchor return this, so HTMapModel can chain them when it updates an existing
 * record.
 */
package com.dranetec.lib.internal.consumer.models;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

public class HTMarker {

    private Marker marker;
    /**
     * The array is stored by reference, so a caller that later changes it also changes this
     * anchor.
     */
    private float[] anchor;
    private boolean isVisible = true;
    private GroundOverlay heroMarkerPulse;
    private ValueAnimator valueAnimator;
    boolean mAnimate;
    private int width, height;
    /**
     * Both default to true and are kept separately from isVisible; nothing in this class links
     * them.
     */
    private boolean rotateMarker = true, isMarkerVisible = true;
    public HTMarker() {

    }

    public HTMarker(Marker marker, float[] anchor) {
        this.marker = marker;
        this.anchor = anchor;
    }


    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Changes the Marker on the map and the flag together. It needs a Marker to have been set,
     * because it calls it directly.
     */
    public void setVisibility(boolean visible) {
        marker.setVisible(visible);
        this.isVisible = visible;
    }

    public void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Changes only the flag, so the Marker on the map keeps its own visibility and isVisible may
     * then disagree with it.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isAnimate() {
        return mAnimate;
    }

    public void setAnimate(boolean animate) {
        mAnimate = animate;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Marker getMarker() {
        return marker;
    }

    public HTMarker setMarker(Marker marker) {
        this.marker = marker;
        return this;
    }

    public float[] getAnchor() {
        return anchor;
    }

    public HTMarker setAnchor(float[] anchor) {
        this.anchor = anchor;
        return this;
    }

    public GroundOverlay getHeroMarkerPulse() {
        return heroMarkerPulse;
    }

    public void setHeroMarkerPulse(GroundOverlay heroMarkerPulse) {
        this.heroMarkerPulse = heroMarkerPulse;
    }

    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    public void setValueAnimator(ValueAnimator valueAnimator) {
        this.valueAnimator = valueAnimator;
    }


    public boolean isRotateMarker() {
        return rotateMarker;
    }


    public void setRotateMarker(boolean rotateMarker) {
        this.rotateMarker = rotateMarker;
    }

    public boolean isMarkerVisible() {
        return isMarkerVisible;
    }

    public void setMarkerVisible(boolean markerVisible) {
        isMarkerVisible = markerVisible;
    }
}
