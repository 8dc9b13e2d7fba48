package com.dranetec.lib;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.dranetec.lib.internal.consumer.view.MapUpdateInterface;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.Arrays;
import java.util.List;

/**
 * Default map customisation. Each method returns the value used when it is not overridden;
 * subclass this and override to change the behaviour.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class DraneTecMapAdapter {

    private MapUpdateInterface mapUpdateInterface;
    private Context mContext;

    public DraneTecMapAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Function used to return the padding for Google Map. <br/>By default, {0,0,0,0} is the padding used<br/>
     */
    public int[] getMapPadding(Context context) {
        // A new array is built on each call, so callers may change it freely.
        return new int[]{0, 0, 0, 0};
    }

    /**
     * Function used to indicate whether the traffic layer is shown on the map. <br/>By default, false is returned<br/>
     *
     * @return Boolean. <br/> <b>true</b> - Show traffic layer. <br/> <b>false</b> - Hide traffic layer.
     */
    public boolean showTrafficLayer() {
        return false;
    }

    public boolean setMyLocationEnabled(Context context) {
        // Returns false by default, so the my-location layer is not enabled.
        return false;
    }

    public boolean setMyLocationButtonEnabled(Context context) {
        // Returns false by default, so the my-location button is not enabled.
        return false;
    }

    public int getPulseColor() {
        // Returns a color resource id, not a resolved color int; callers must resolve it against a
        // Context.
        return R.color.tracking_experience;
    }

    /**
     * @return Boolean indicating whether actual polyline should be shown or not
     */
    public boolean showTrailingPolyline() {
        return true;
    }

    /**
     * @return Boolean indicating whether expected polyline should be shown or not
     */
    public boolean showExpectedPolyline() {
        return true;
    }

    /**
     * @return Android Resource ID for the reset bounds button
     */
    @DrawableRes
    public int getResetBoundsButtonIcon(Context context) {
        return R.drawable.ic_reset_map_bound;
    }

    /**
     * @return boolean to indicate whether to show the reset bounds button on map
     */
    public boolean showResetBoundButton() {
        return true;
    }

    /**
     * Function used to get Marker info window for actionId. Info window is an instance of {@link InfoBoxView}<br/>
     *
     * @param infoWindowView Pre-created info window. See {@link InfoBoxView}
     * @param infoBoxModel   Info box model corresponding for which InfoWindow is to be shown. See  {@link InfoBoxModel}
     * @return InfoWindow that is shown when expected place marker is tapped. Default return value is same as infoWindowView.
     */
    public View getExpectedPlaceMarkerInfoWindowViewForActionID(Context context, InfoBoxView infoWindowView, InfoBoxModel infoBoxModel) {
        // Returns the pre-built view unchanged. Override to supply a custom view built from
        // infoBoxModel.
        return infoWindowView;
    }

    /**
     * @return Boolean to indicate whether to show Expected Place Marker info window or not
     */
    public boolean showExpectedPlaceMarkerInfoWindowForActionID(String actionID) {
        return true;
    }

    /**
     * @return Boolean to indicate whether to show Expected Place Marker or Not
     */
    public boolean showExpectedPlaceMarkerForActionID(String actionID) {
        return true;
    }

    /**
     * Function used to get resource id of Marker used for expected place for actionId. <br/>By default, R.drawable.ic_destination_marker is returned<br/>
     */
    public int getExpectedPlaceMarkerIconForActionID(Context context, String actionID) {
        // A drawable resource id; override to use a different icon for each action.
        return R.drawable.ic_destination_marker;
    }

    /**
     * Function used to get Marker view for actionId. View is used as Marker. <br/>By default, null is returned, resulting in default marker<br/>
     *
     * @param actionID   Action ID for which marker view is to be returned.
     * @return View to be used as Marker for ExpectedPlace on map.
     */
    @NonNull
    public View getExpectedPlaceMarkerViewForActionID(Context context, String actionID) {
        return null;
    }

    //Destination

    /**
     * Function used to get Destination Marker  view for actionId. <br/>By default, null is returned, resulting in no marker<br/>
     *
     * @param actionID            Action ID for which marker view is to be returned.
     * @return View to be used as Marker for Destination on map.
     */
    public View getActionSummaryDestinationMarkerViewForActionID(Context context, String actionID) {
        return null;
    }

    /**
     * Function used to get resource id of Marker used for destination for actionId. <br/>By default, R.drawable.destination_summary_marker is returned<br/>
     *
     * @param actionID Action ID for which destination marker is to be returned.
     * @return Android Resource ID for Destination Marker.
     */
    public int getActionSummaryDestinationMarkerIconForActionID(Context context, String actionID) {
        return R.drawable.destination_summary_marker;
    }

    /**
     * Function used to get destination Marker info window for actionId. Info window is an instance of {@link InfoBoxView}<br/>
     *
     * @return InfoWindow that is shown when destination marker is tapped. Default return value is same as infoWindowView.
     */
    public View getActionSummaryDestinationMarkerInfoWindowViewForActionID(Context context, InfoBoxView infoWindowView, InfoBoxModel infoBoxModel) {
        return infoWindowView;
    }

    /**
     * @return Boolean to indicate whether to show Destination Marker info window or not
     */
    public boolean showActionSummaryDestinationMarkerInfoWindowForActionID(String actionID) {
        return true;
    }


    /**
     * Function used to get Source Marker  view for actionId. <br/>By default, null is returned, resulting in no marker<br/>
     *
     * @param actionID            Action ID for which marker view is to be returned.
     * @return View to be used as Marker for Source on map.
     */
    public View getActionSummarySourceMarkerViewForActionID(Context context, String actionID) {
        return null;
    }

    /**
     * Function used to get resource id of Marker used for source for actionId. <br/>By default, R.drawable.source_summary_marker is returned<br/>
     *
     * @param actionID Action ID for which source marker is to be returned.
     * @return Android Resource ID for Source Marker.
     */
    public int getActionSummarySourceMarkerIconForActionID(Context context, String actionID) {
        return R.drawable.source_summary_marker;
    }

    /**
     * Function used to get source Marker info window for actionId. Info window is an instance of {@link InfoBoxView}<br/>
     *
     * @return InfoWindow that is shown when source marker is tapped. Default return value is same as infoWindowView.
     */
    public View getActionSummarySourceMarkerInfoWindowViewForActionID(Context context, InfoBoxView infoWindowView, InfoBoxModel infoBoxModel) {
        return infoWindowView;
    }

    /**
     * @return Boolean to indicate whether to show Source Marker info window or not
     */
    public boolean showActionSummarySourceMarkerInfoWindowForActionID(String actionID) {
        return true;
    }

    /**
     * Function used to get resource id of Marker used for source place for actionId. <br/>By default, R.drawable.source_marker is returned<br/>
     *
     * @param actionID Action ID for which source marker is to be returned.
     * @return Android Resource ID for Source Marker.
     */
    public int getSourcePlaceMarkerIconForActionID(Context context, String actionID) {
        return R.drawable.source_marker;
    }


    /**
     * Function used to get User Place Marker view for actionId. <br/>By default, null is returned<br/>
     *
     * @param actionID            Action ID for which marker view is to be returned.
     * @return View to be used as Marker for User Place on map.
     */
    public View getUserPlaceMarkerViewForActionID(Context context, InfoBoxModel.Type markerType, UserActivity.ActivityType activityType, String actionID) {
        return null;
    }

    public int getRoutePolylineColor() {
        // A color resource id; it still has to be resolved before use as a color.
        return R.color.route;
    }

    /**
     * Function used to get User Marker view for actionId. <br/>By default, null is returned<br/>
     *
     * @param actionID            Action ID for which marker view is to be returned.
     * @return View to be used as Marker for User on map.
     */
    public View getUserMarkerViewForActionID(Context context, InfoBoxModel.Type markerType, UserActivity.ActivityType activityType, String actionID) {
        return null;
    }

    /**
     * Function used to get resource id of User Marker for actionId, chosen by marker type and user activity.
     * <br/>By default, R.drawable.ic_marker_drive is returned<br/>
     */
    public int getUserMarkerIconForActionID(Context context, InfoBoxModel.Type markerType, UserActivity.ActivityType activityType, String actionID) {
        // The drive icon is the fallback for marker types other than ERROR and ACTIVITY, for a
        // null activity, and for activities not listed below. markerType must not be null, because
        // a switch on a null enum throws NullPointerException.
        int markerIcon = R.drawable.ic_marker_drive;
        switch (markerType) {
            case ERROR:
                markerIcon = R.drawable.ic_no_data_received;
                break;
            case ACTIVITY:
                // Returns early because a switch on a null activityType would throw.
                if (activityType == null)
                    return markerIcon;
                switch (activityType) {
                    case CYCLE:
                        markerIcon = R.drawable.ic_marker_cycle;
                        break;
                    case DRIVE:
                        markerIcon = R.drawable.ic_marker_drive;
                        break;
                    case WALK:
                    // WALK and RUN share the same walk icon.
                    case RUN:
                        markerIcon = R.drawable.ic_marker_walk;
                        break;
                    case STOP:
                        markerIcon = R.drawable.ic_marker_stop;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return markerIcon;
    }

    /**
     * @return Boolean indicating whether Info Window for User Place Marker is to be shown
     */
    public boolean showUserPlaceMarkerInfoWindowForActionID(String actionID) {
        return true;
    }

    /**
     * @return Boolean indicating whether to animate the User Marker using bearing change
     */
    public boolean isRotateUserMarker(Context context, String actionID) {
        return true;
    }


    /**
     * Function used to get Info Window for User Place Marker. <br/>By default, view returned is same as infoWindowView<br/>
     *
     * @param infoWindowView Pre-created info window. See {@link InfoBoxView}
     * @param infoBoxModel   Info box model corresponding for which InfoWindow is to be shown. See  {@link InfoBoxModel}
     */

    public View getUserPlaceMarkerInfoWindowViewForActionID(Context context, InfoBoxView infoWindowView, InfoBoxModel infoBoxModel) {
        return infoWindowView;
    }

    /**
     * Function used to get Error Info Window for User Place Marker. <br/>By default, view returned is same as infoWindowView<br/>
     *
     * @param infoWindowView Pre-created info window. See {@link InfoBoxView}
     * @param infoBoxModel   Info box model corresponding for which InfoWindow is to be shown. See  {@link InfoBoxModel}
     */
    public View getUserPlaceMarkerErrorInfoWindowViewForActionID(Context context, InfoBoxView infoWindowView, InfoBoxModel infoBoxModel) {
        return infoWindowView;
    }


    public View getInfoWindowOfMarker(Marker marker) {
        // Null by default.
        return null;
    }

    public List<PatternItem> getRoutePolylinePattern() {
        // Google Maps measures pattern lengths in pixels. This gives a 10 px dash followed by a 5
        // px gap, repeated along the polyline.
        PatternItem dash = new Dash(10);
        PatternItem gap = new Gap(5);

        // Arrays.asList returns a fixed-size list, so callers cannot add items to it.
        return Arrays.asList(dash, gap);
    }

    /**
     * @return Boolean for displaying the call button
     */
    public boolean showCallButtonForActionID(Context context, String actionID) {
        return true;
    }

    public boolean disableDynamicZoom(Context context) {
        // False by default, so dynamic zoom stays on.
        return false;
    }

    public CameraUpdate getMapFragmentInitialState(Context context) {
        // Null by default; an override supplies the initial CameraUpdate.
        return null;
    }

    /**
     * Indicates if User Marker has to be shown in map **/
    public boolean showUserMarkerForActionId(Context context, String actionID) {
        return true;
    }

    /**
     * Indicates whether to show user info. **/
    public boolean showUserInfo() {
        return true;
    }

    public String getActionStatusForActionID(String actionID, String actionStatus) {
        // Passes the status through unchanged; override to relabel the status for each action.
        return actionStatus;
    }

    /**
     * Function used to get indication if we should show back button on the map screen <br/>By default, false is returned<br/>
     *
     * @return Boolean. <br/> <b>true</b> - Show back button. <br/> <b>false</b> - Hide back button.
     */
    public boolean showBackButton() {
        return false;
    }

    /**
     * @return true if action summary has to be shown
     */
    public boolean showActionSummary() {
        return true;
    }

    /**
     * @return tint color of the reset bounds button
     */
    public int getBoundButtonTintColor() {
        // A color resource id for the tint, not a resolved color.
        return R.color.colorAccent;
    }
}
