package com.dranetec.lib.tracking.model;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;

import java.util.Arrays;
import java.util.UUID;

/**
 *
 *         This class encapsulates the data required for rendering a particular marker.
 */
public class MarkerModel {

    /**
     * LatLng to be placed.
     */
    private LatLng latLng;

    /**
     * Anchor of the marker as per the View.
     */
    private float[] anchor;

    /**
     * View that to be used in the marker. If it is not provided, Marker will be constructed
     * with the help of BitmapDescriptor
     */
    private View view;


    /**
     * Layout resource that has to used in BitmapDescriptor.
     */
    private int resource;

    /**
     * Id of the marker.
     */
    private String mId;

    /**
     * What type of marker to be plotted.
     */
    private Type type;

    /**
     * Tag to be attached to manipulate the marker
     */
    private String tag;

    /**
     * Rotation of the marker depending on the angle.
     */
    private float rotation;

    /**
     * Z-index of the marker.
     */
    private float zIndex;

    /**
     * Animate the marker or not.
     */
    private boolean animate;


    /**
     * mId, type, latLng and anchor stay null. getPair() then builds a KeyPair from a null id and
     * type.
     */
    public MarkerModel() {

    }

    /**
     * @param latLng Location of the marker
     * @param type   what is the marker or its type
     */
    public MarkerModel(LatLng latLng, Type type) {
        this.latLng = latLng;
        this.type = type;
        // Every call draws a fresh random id, so two models with the same location and type still
        // get different ids.
        this.mId = UUID.randomUUID().toString();
    }

    /**
     * @param latLng     Location of the marker
     * @param resourceId resource to be used in marker
     * @param type       what is the marker or its type
     */
    public MarkerModel(LatLng latLng, int resourceId, Type type) {
        // Only this constructor and the full one set a resource. The others leave it 0.
        this.latLng = latLng;
        this.resource = resourceId;
        this.type = type;
        this.mId = UUID.randomUUID().toString();
    }

    /**
     * Marker model for extra marker such text markers etc.
     *
     * @param latLng   Location of the marker
     * @param anchor   Anchor id of the custom view
     * @param view     View to rendered in the marker.
     * @param id       unique id, which you would require for differentiating between the different marker.
     * @param type     what is the marker or its type
     * @param tag      which user wants to use manipulate the marker, could be anything
     * @param resource resource which you want to use if view is not provided.
     */
    public MarkerModel(LatLng latLng, float[] anchor, View view, int resource, String id, MarkerModel.Type type, String tag) {
        this.latLng = latLng;

        this.anchor = anchor;
        this.view = view;
        this.resource = resource;

        // A null or empty id falls back to a random UUID. A null type falls back to CUSTOM. setId
        // and setType apply neither fallback.
        this.mId = id;
        if (HTTextUtils.isEmpty(id)) {
            this.mId = UUID.randomUUID().toString();
        }

        if (type == null) {
            this.type = Type.CUSTOM;
        } else {
            this.type = type;
        }

        this.tag = tag;
    }

    public boolean isAnimate() {
        return animate;
    }

    /**
     * Animated marker.
     *
     * @param animate bool to animate it
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public float getZIndex() {
        return zIndex;
    }

    /**
     * Z-index of the marker.
     *
     * @param zIndex z-index to be used for the marker
     */
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getId() {
        return mId;
    }

    /**
     * No fallback applies here, unlike the full constructor. Passing null leaves the model without
     * an id.
     */
    public void setId(String mId) {
        this.mId = mId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    /**
     * This returns the stored array itself, not a copy. Changing its entries changes this model's
     * anchor.
     */
    public float[] getAnchor() {
        return anchor;
    }

    public void setAnchor(float[] anchor) {
        this.anchor = anchor;
    }

    /**
     * A new KeyPair is built on each call from the current id and type, so it reflects later setId
     * or setType calls.
     */
    public KeyPair getPair() {
        return new KeyPair(mId, type);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the anchor's contents, or "null" when no anchor was given.
        return "MarkerModel{" +
                "latLng=" + latLng +
                ", anchor=" + Arrays.toString(anchor) +
                ", view=" + view +
                ", resource=" + resource +
                ", mId='" + mId + '\'' +
                ", type=" + type +
                ", tag='" + tag + '\'' +
                ", rotation=" + rotation +
                ", zIndex=" + zIndex +
                ", animate=" + animate +
                '}';
    }

    public enum Type {
        HERO,
        HERO_INFO,
        EXPECTED,
        EXPECTED_INFO,
        SOURCE,
        SOURCE_INFO,
        CUSTOM,
        CUSTOM_INFO
    }
}
