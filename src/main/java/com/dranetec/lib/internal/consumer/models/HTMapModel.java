/*
 * Tracks marker records in a HashMap keyed by KeyPair (id plus type), and holds four boolean view
 * flags. addMarker and addMarkerAnchor create a record when the tag has none. The getters,
 * addDimension, hideMarker, showMarker and removeHTMarker act only on records that already exist,
 * and return null or false for unknown tags. clearAllHTMarker removes each stored Google Maps
 * Marker from the map before it empties the table.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map state: the markers placed on the map and the view flags.
 */
public class HTMapModel {

    private boolean shouldBindView = true;

    private boolean isInitialLocationPlaced = false;

    private boolean isDynamicZoomDisabled = false;

    private boolean isTrafficEnabled = false;

    //<editor-fold desc="Marker HashMap">
    private HashMap<KeyPair, HTMarker> htMarkerHashMap = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made by callers alter the markers this model
     * tracks.
     */
    public HashMap<KeyPair, HTMarker> getHtMarkerHashMap() {
        return htMarkerHashMap;
    }

    /**
     * Builds a new list from the current values, so later map changes do not affect it. Its order
     * follows HashMap iteration, not insertion.
     */
    public List<HTMarker> getHTMarkers() {
        return new ArrayList<>(htMarkerHashMap.values());
    }

    public HTMarker getHTMarker(KeyPair tag) {
        return htMarkerHashMap.get(tag);
    }

    /**
     * Null both for an unknown tag and for a record that exists but has no Marker yet, for example
     * one created only by addMarkerAnchor.
     */
    public Marker getMarker(KeyPair tag) {
        if (htMarkerHashMap.get(tag) != null) {
            return htMarkerHashMap.get(tag).getMarker();
        }
        return null;
    }

    /**
     * Creates an empty record if needed, then sets only the marker, so any anchor or dimensions
     * already stored stay as they are.
     */
    public void addMarker(KeyPair tag, Marker marker) {
        if (htMarkerHashMap.get(tag) == null) {
            htMarkerHashMap.put(tag, new HTMarker());
        }
        htMarkerHashMap.get(tag).setMarker(marker);
    }

    /**
     * Does nothing when the tag has no record, so dimensions given before any addMarker call for
     * that tag are dropped.
     */
    public void addDimension(KeyPair tag, int width, int height) {
        if (htMarkerHashMap.get(tag) != null) {
            htMarkerHashMap.get(tag).setDimension(width, height);
        }
    }

    /**
     * A new tag gets a record built from both values. An existing record has its marker and anchor
     * replaced in place through the chained setters, keeping its visibility and dimensions.
     */
    public void addMarker(KeyPair tag, Marker marker, float[] anchor) {
        if (htMarkerHashMap.get(tag) == null) {
            htMarkerHashMap.put(tag, new HTMarker(marker, anchor));
        } else {
            htMarkerHashMap.get(tag).setMarker(marker).setAnchor(anchor);
        }
    }

    /**
     * Can create a record with an anchor but no Marker; getMarker returns null for it until
     * addMarker is called.
     */
    public void addMarkerAnchor(KeyPair tag, float[] anchor) {
        if (htMarkerHashMap.get(tag) == null) {
            htMarkerHashMap.put(tag, new HTMarker());
        }
        htMarkerHashMap.get(tag).setAnchor(anchor);

    }

    public float[] getMarkerAnchor(KeyPair tag) {
        if (htMarkerHashMap.get(tag) != null) {
            return htMarkerHashMap.get(tag).getAnchor();
        }
        return null;
    }

    /**
     * Overwrites any record under the tag without removing the old record's Marker from the map.
     */
    public void addHTMarker(KeyPair tag, HTMarker htMarker) {
        htMarkerHashMap.put(tag, htMarker);
    }

    /**
     * Returns the removed record, or null if there was none. The Marker itself stays on the map
     * unless the caller removes it.
     */
    public HTMarker removeHTMarker(KeyPair tag) {
        if (htMarkerHashMap.get(tag) != null) {
            return htMarkerHashMap.remove(tag);
        }
        return null;
    }

    /**
     * Reads the record's flag, not the Marker, and returns false for an unknown tag.
     */
    public boolean isVisible(KeyPair tag) {
        if (htMarkerHashMap.get(tag) != null) {
            return htMarkerHashMap.get(tag).isVisible();
        }
        return false;
    }

    public void hideMarker(KeyPair tag) {
        if (htMarkerHashMap.get(tag) != null) {
            htMarkerHashMap.get(tag).setVisibility(false);
        }
    }

    public void showMarker(KeyPair tag) {
        if (htMarkerHashMap.get(tag) != null) {
            htMarkerHashMap.get(tag).setVisibility(true);
        }
    }

    /**
     * Each non-null Marker is removed from the map first, because clearing the table drops the
     * only references to them here.
     */
    public void clearAllHTMarker() {
        if (htMarkerHashMap != null) {
            for (HTMarker htMarker : htMarkerHashMap.values()) {
                if (htMarker.getMarker() != null) {
                    htMarker.getMarker().remove();
                }
            }
            htMarkerHashMap.clear();
        }
    }
    //</editor-fold>

    public HTMapModel() {
    }

    public boolean isShouldBindView() {
        return shouldBindView;
    }

    public void setShouldBindView(boolean shouldBindView) {
        this.shouldBindView = shouldBindView;
    }

    public boolean isInitialLocationPlaced() {
        return isInitialLocationPlaced;
    }

    public void setInitialLocationPlaced(boolean initialLocationPlaced) {
        isInitialLocationPlaced = initialLocationPlaced;
    }

    public boolean isDynamicZoomDisabled() {
        return isDynamicZoomDisabled;
    }

    public void setDynamicZoomDisabled(boolean isDynamicZoomDisabled) {
        this.isDynamicZoomDisabled = isDynamicZoomDisabled;
    }

    public boolean isTrafficEnabled() {
        return isTrafficEnabled;
    }

    public void setTrafficEnabled(boolean trafficEnabled) {
        isTrafficEnabled = trafficEnabled;
    }

    public boolean isEmpty() {
        return (htMarkerHashMap == null || htMarkerHashMap.isEmpty());
    }
}
