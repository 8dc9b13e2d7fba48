package com.dranetec.lib.tracking.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.tracking.ActionSummaryView;
import com.dranetec.lib.tracking.BottomCardItemView;
import com.dranetec.lib.tracking.BottomCardView;
import com.dranetec.lib.tracking.MarkerAnimatorList;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;
import com.dranetec.lib.tracking.infoBox.ActivityInfoBoxView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.infoBox.ViewFactory;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.BottomCardItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base tracking view that extends BaseView.
 * Contains shared properties and methods of tracking view.
 *
 * @param <P> type of the presenter
 */
public abstract class BaseTrackingView<P extends BaseTrackingPresenter> extends BaseView implements
        LocationUpdater {

    private static final String TAG = BaseTrackingView.class.getSimpleName();

    /**
     * Reference to the bottom card view.
     */
    protected BottomCardView mBottomCardView;

    /**
     * List of previous driver positions.
     */
    private List<LatLng> mTrailingLatLngs;

    /**
     * List of future positions for driver.
     */
    private List<LatLng> mExpectedLatLngs;

    /**
     * List containing bottom layout sections in the form of models.
     */
    private List<BottomCardItemModel> mBottomCardItemModels;

    /**
     * List containing reference to bottom layout sections in the form of views.
     */
    private List<BottomCardItemView> mBottomCardItemViews;

    /**
     * List of all the marker models currently shown on map.
     */
    protected HashMap<KeyPair, MarkerModel> mMarkerModelHashMap = new HashMap<>();

    /**
     * Reference to the presenter.
     */
    protected P presenter;

    /**
     * Called when view is launched from a hosting activity
     *
     * @param savedInstance instance containing saved data returned to a particular state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Created before onCreateView so hero-marker animation has its callbacks ready. This view
        // is the LocationUpdater, so position and rotation updates come back through
        // updateLocation and onRotationChanged.
        markerAnimatorList = new MarkerAnimatorList(this);

        mTrailingLatLngs = new ArrayList<>();
        mExpectedLatLngs = new ArrayList<>();
        mBottomCardItemModels = new ArrayList<>();
        mBottomCardItemViews = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The parent sets up the map adapter and callback used just below, so this call has to
        // come first.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // setting map adapter and callbacks on presenter
        if (presenter != null) {
            presenter.setMapAdapter(mDraneTecMapAdapter);
            presenter.setMapCallback(mMapFragmentCallback);
        }

        // The bottom card is rebuilt on every onCreateView. initializeView then fills it with the
        // stored models and views.
        mBottomCardView = new BottomCardView(getContext());
        mBottomCardView.setMapFragmentCallback(mMapFragmentCallback);
        mBottomCardView.setDraneTecMapAdapter(mDraneTecMapAdapter);
        initializeView();

        return rootView;
    }


    /**
     * Attaches bottom view to the map fragment.
     */
    private void initializeView() {
        addBottomView(mBottomCardView);
        // These lists are null after detachView, so they are re-added only if they still exist.
        if (mBottomCardItemModels != null) {
            // The argument is the old list. addBottomModelItems assigns a new list before copying,
            // so copying from this reference still works.
            addBottomModelItems(mBottomCardItemModels);
        }
        if (mBottomCardItemViews != null) {
            addBottomViewItems(mBottomCardItemViews);
        }
    }

    /**
     * Clears the references when detached from activity.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (presenter != null) {
            presenter.detach();
        }

        // Nulling these makes isViewAttached return false, so later marker and bottom-card calls
        // exit instead of touching a torn-down map.
        mMapFragmentView = null;
        mTrailingLatLngs = null;
        mExpectedLatLngs = null;
        mBottomCardItemModels = null;
        mBottomCardItemViews = null;
    }

    /**
     * Returns true if the fragment has the context of map fragment view as well as bottom card view
     *
     * @return true if map fragment view, context and bottom card view are all present
     */
    @Override
    public boolean isViewAttached() {
        // Every marker and bottom-card method exits early when this is false. After detachView or
        // removeBottomItems it stays false until those references are set again.
        return mMapFragmentView != null && mContext != null && mBottomCardView != null;
    }

    /**
     * Initializes the reference of DraneTecMapAdapter in the presenter.
     *
     * @param draneTecMapAdapter adapter to set
     */
    @Override
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        super.setMapAdapter(draneTecMapAdapter);
        if (presenter != null) {
            presenter.setMapAdapter(draneTecMapAdapter);
        }
    }

    /**
     * Initializes the reference of MapFragmentCallback in the presenter.
     *
     * @param mapFragmentCallback callback to set
     */
    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {
        super.setMapCallback(mapFragmentCallback);
        if (presenter != null) {
            presenter.setMapCallback(mapFragmentCallback);
        }
    }

    /**
     * Update expected model
     *
     * @param infoBoxModel details of the expected place
     */
    public void updateExpectedPlaceModel(InfoBoxModel infoBoxModel) {
        if (!isViewAttached()) {
            return;
        }

        // Expected marker
        String actionId = infoBoxModel.getActionId();
        KeyPair expectedKeyPair = new KeyPair(actionId, MarkerModel.Type.EXPECTED);
        // If the adapter hides the marker, the method returns before storing anything. Any
        // EXPECTED marker already on the map is left untouched.
        if (!mDraneTecMapAdapter.showExpectedPlaceMarkerForActionID(actionId)) {
            return;
        }

        float[] anchor = new float[]{0.5f, 0.5f};
        View markerView = mDraneTecMapAdapter.getExpectedPlaceMarkerViewForActionID(mContext, actionId);
        // A custom view takes precedence. The icon is only looked up when no view is given, and
        // stays 0 otherwise.
        int icon = markerView == null
                ? mDraneTecMapAdapter.getExpectedPlaceMarkerIconForActionID(mContext, actionId)
                : 0;
        String label = "";
        MarkerModel markerModel = new MarkerModel(infoBoxModel.getLatLng(), anchor, markerView, icon, actionId,
                MarkerModel.Type.EXPECTED, label);
        mMarkerModelHashMap.put(expectedKeyPair, markerModel);
        mMapFragmentView.addOrUpdateMarker(markerModel);

        // Expected marker infowindow
        if (!mDraneTecMapAdapter.showExpectedPlaceMarkerInfoWindowForActionID(actionId)) {
            return;
        }
        KeyPair expectedInfoKeyPair = new KeyPair(actionId, MarkerModel.Type.EXPECTED_INFO);
        MarkerModel expectedInfoMarkerModel = mMarkerModelHashMap.get(expectedInfoKeyPair);
        if (expectedInfoMarkerModel == null) {
            expectedInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, null, expectedInfoKeyPair.getType(),
                    mDraneTecMapAdapter);
        } else {
            InfoBoxView infoBoxView = null;
            if (expectedInfoMarkerModel.getView() != null &&
                    expectedInfoMarkerModel.getView() instanceof InfoBoxView) {
                infoBoxView = (InfoBoxView) expectedInfoMarkerModel.getView();
            }
            // An existing info view is reused only if it has the same InfoBoxModel type. Otherwise
            // a fresh view is built by the factory.
            if (infoBoxView == null || !infoBoxModel.getType().equals(infoBoxView.getType())) {
                infoBoxView = null;
            }
            expectedInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(
                    infoBoxModel,
                    infoBoxView,
                    expectedInfoKeyPair.getType(),
                    mDraneTecMapAdapter
            );
        }
        // The adapter may return its own view, built on top of the InfoBoxView. If it does, the
        // stored view is no longer an InfoBoxView. The next update then fails the instanceof check
        // and builds a new InfoBoxView.
        markerView = mDraneTecMapAdapter.getExpectedPlaceMarkerInfoWindowViewForActionID(mContext,
                (InfoBoxView) expectedInfoMarkerModel.getView(),
                infoBoxModel);
        if (markerView != null) {
            expectedInfoMarkerModel.setView(markerView);
        }
        mMarkerModelHashMap.put(expectedInfoKeyPair, expectedInfoMarkerModel);
        mMapFragmentView.addOrUpdateMarker(expectedInfoMarkerModel);
    }

    /**
     * Creates a new user marker model from the location details and animates it to the new location.
     *
     * @param infoBoxModel     contains details of the location to animate on map
     * @param drawInfoWindow   on true infowindow is shown on the map, else hidden
     */
    public void updateUserPlaceModel(final InfoBoxModel infoBoxModel, boolean drawInfoWindow) {
        if (!isViewAttached()) {
            return;
        }
        // User Marker
        String actionId = infoBoxModel.getActionId();
        KeyPair userIncidentKeyPair = new KeyPair(actionId, MarkerModel.Type.HERO);
        if (!mDraneTecMapAdapter.showUserMarkerForActionId(mContext, actionId)) {
            return;
        }
        boolean isDrive = UserActivity.ActivityType.DRIVE.equals(infoBoxModel.getActivityType());
        float[] anchor = new float[]{0.5f, 0.5f};
        View markerView = mDraneTecMapAdapter.getUserPlaceMarkerViewForActionID(mContext,
                infoBoxModel.getType(), infoBoxModel.getActivityType(), actionId);
        int icon = markerView == null
                ? mDraneTecMapAdapter.getUserMarkerIconForActionID(mContext,
                infoBoxModel.getType(), infoBoxModel.getActivityType(), infoBoxModel.getActionId())
                : 0;
        MarkerModel existingUserIncidentMarkerModel = mMarkerModelHashMap.get(userIncidentKeyPair);
        // An animator is registered when there is no HERO marker for the action yet, or when the
        // list has none for it. Later updates reuse the same animator.
        if (existingUserIncidentMarkerModel == null ||
                !markerAnimatorList.isAnimatorExist(actionId)) {
            markerAnimatorList.addAnimator(actionId);
        }

        String label = "";
        MarkerModel userIncidentMarkerModel = new MarkerModel(infoBoxModel.getLatLng(),
                anchor, markerView, icon, actionId,
                MarkerModel.Type.HERO, label);

        userIncidentMarkerModel.setAnimate(infoBoxModel.isAnimate());
        // Keeps the user marker drawn above overlapping markers that have a lower z-index.
        userIncidentMarkerModel.setZIndex(5);
        // The HERO model is only stored here, never added to the map. updateLocation and
        // onRotationChanged push the stored model to the map, so the marker becomes visible only
        // through those callbacks.
        mMarkerModelHashMap.put(userIncidentKeyPair, userIncidentMarkerModel);

        // User marker infowindow
        if (mDraneTecMapAdapter.showUserPlaceMarkerInfoWindowForActionID(actionId)) {
            KeyPair userIncidentInfoKeyPair = new KeyPair(actionId, MarkerModel.Type.HERO_INFO);
            MarkerModel userIncidentInfoMarkerModel = mMarkerModelHashMap.get(userIncidentInfoKeyPair);
            // When drawInfoWindow is false, the HERO_INFO entry is removed from the map and from
            // the model map. getInfoWindowModel then returns null for this action.
            if (!drawInfoWindow) {
                if (userIncidentInfoMarkerModel != null) {
                    mMapFragmentView.removeMarker(userIncidentInfoMarkerModel);
                }
                mMarkerModelHashMap.remove(userIncidentInfoKeyPair);
            } else {
                if (userIncidentInfoMarkerModel == null) {
                    userIncidentInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, null, userIncidentInfoKeyPair.getType(),
                            mDraneTecMapAdapter);
                } else {
                    InfoBoxView infoBoxView = null;
                    if (userIncidentInfoMarkerModel.getView() != null &&
                            userIncidentInfoMarkerModel.getView() instanceof InfoBoxView) {
                        infoBoxView = (InfoBoxView) userIncidentInfoMarkerModel.getView();
                    }
                    if (infoBoxView != null && !infoBoxModel.getType().equals(infoBoxView.getType())) {
                        infoBoxView = null;
                    }
                    userIncidentInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(
                            infoBoxModel,
                            infoBoxView,
                            userIncidentInfoKeyPair.getType(),
                            mDraneTecMapAdapter
                    );
                }
                if (infoBoxModel.getType() == InfoBoxModel.Type.ERROR) {
                    markerView = mDraneTecMapAdapter.getUserPlaceMarkerErrorInfoWindowViewForActionID(
                            mContext,
                            (InfoBoxView) userIncidentInfoMarkerModel.getView(),
                            infoBoxModel);
                } else {
                    markerView = mDraneTecMapAdapter.getUserPlaceMarkerInfoWindowViewForActionID(
                            mContext,
                            (InfoBoxView) userIncidentInfoMarkerModel.getView(),
                            infoBoxModel);
                }
                if (markerView != null) {
                    userIncidentInfoMarkerModel.setView(markerView);
                }
                // HERO_INFO is stored but not added as a separate marker. It is served through
                // getInfoWindowModel when the HERO marker's info window is drawn.
                mMarkerModelHashMap.put(userIncidentInfoKeyPair, userIncidentInfoMarkerModel);
            }
        }
        // Runs last, after the HERO entry exists, whether or not the info window is shown.
        markerAnimatorList.interpolateLatLng(actionId, infoBoxModel.getLatLng(), isDrive);
    }

    /**
     * Remove user incident marker from map.
     *
     * @param actionId id of the action
     */
    public void removeHeroMarker(String actionId) {
        if (!isViewAttached()) {
            return;
        }
        // Both the hero marker and its info window are removed. Missing entries are skipped.
        List<MarkerModel.Type> list = new ArrayList<>();
        list.add(MarkerModel.Type.HERO);
        list.add(MarkerModel.Type.HERO_INFO);
        for (MarkerModel.Type type : list) {
            KeyPair keyPair = new KeyPair(actionId, type);
            MarkerModel markerModel = mMarkerModelHashMap.get(keyPair);
            if (markerModel != null) {
                mMapFragmentView.removeMarker(markerModel);
                mMarkerModelHashMap.remove(keyPair);
            }
        }
    }


    /**
     * Pass user profile details of driver to bottom view to show.
     *
     * @param userProfileModelList list of driver details.
     */
    public void updateUserProfileView(List<UserProfileModel> userProfileModelList) {
        if (!isViewAttached()) {
            return;
        }
        if (mBottomCardView != null) {
            mBottomCardView.refreshProfileData(userProfileModelList);
        }
    }

    /**
     * Remove driver profile details from bottom view.
     */
    public void removeUserProfile() {
        // Clears the profile section on the bottom card, if one exists.
        if (!isViewAttached()) {
            return;
        }
        if (mBottomCardView != null) {
            mBottomCardView.refreshProfileData(null);
        }
    }

    /**
     * Updates the polyline path of the driver on map.
     *
     * @param actionId      id of the action.
     * @param latLngPoints  list of locations to draw.
     */
    public void updateTrailingPolyline(String actionId, List<LatLng> latLngPoints) {
        // Has no attach check, and mTrailingLatLngs and mMapFragmentView are null after
        // detachView. Call this only while attached.
        mTrailingLatLngs.clear();
        if (latLngPoints != null) {
            mTrailingLatLngs.addAll(latLngPoints);
        }

        mMapFragmentView.addRoutePolyline(mTrailingLatLngs, false);
    }

    /**
     * Updates the future path (polyline) of the driver on map.
     *
     * @param actionId      id of the action.
     * @param latLngPoints  list of locations to draw.
     */
    public void updateExpectedPolyline(String actionId, List<LatLng> latLngPoints) {
        // Has no attach check, and mExpectedLatLngs is null after detachView. Call this only while
        // attached.
        mExpectedLatLngs.clear();
        if (latLngPoints != null) {
            mExpectedLatLngs.addAll(latLngPoints);
        }
        mMapFragmentView.addExpectedRoutePolyline(latLngPoints);
    }

    /**
     * Moves map camera to the destination location.
     *
     * @param latLng destination location
     */
    @Override
    public void moveCamera(LatLng latLng) {
        if (isViewAttached()) {
            mMapFragmentView.moveCamera(latLng);
        }
    }

    /**
     * Refresh actionview completely.
     */
    @Override
    public void refreshViews() {
        // presenter is not null-checked here, so it must be set before views are refreshed.
        presenter.refreshData();
    }

    /**
     * Update user marker location.
     *
     * @param actionId   id of the action
     * @param latLng     current location of user
     */
    @Override
    public void updateLocation(String actionId, LatLng latLng) {
        if (!isViewAttached()) {
            return;
        }
        // Only the HERO marker follows the animated position. Its info window is drawn through
        // getInfoWindowModel.
        List<MarkerModel.Type> list = new ArrayList<>();
        list.add(MarkerModel.Type.HERO);

        for (MarkerModel.Type type : list) {
            KeyPair keyPair = new KeyPair(actionId, type);
            MarkerModel markerModel = mMarkerModelHashMap.get(keyPair);
            if (markerModel != null) {
                // Changes the stored HERO model in place, so the next marker update starts from
                // the latest position.
                markerModel.setLatLng(latLng);
                mMapFragmentView.addOrUpdateMarker(markerModel);
            }
        }
    }

    /**
     * Change rotation of the marker icon.
     *
     * @param actionId id of the action
     * @param rotation rotated angle to apply to the icon
     */
    @Override
    public void onRotationChanged(String actionId, float rotation) {
        if (!isViewAttached()) {
            return;
        }
        KeyPair keyPair = new KeyPair(actionId, MarkerModel.Type.HERO);
        MarkerModel markerModel = mMarkerModelHashMap.get(keyPair);
        if (markerModel != null) {
            // Only a HERO marker that already exists is rotated. Unknown actions are ignored.
            markerModel.setRotation(rotation);
            mMarkerModelHashMap.put(keyPair, markerModel);
            mMapFragmentView.addOrUpdateMarker(markerModel);
        }
    }


    /**
     * Creates new instance of infobox view if it does not exist, otherwise updates existing view.
     *
     * @param infoBoxModel  InfoBoxModel containing details of view to be updated.
     * @param infoBoxView   InfoBoxView object to be updated.
     * @param type          type of infowindow.
     * @param adapter       adapter to modify view.
     * @return updated marker model containing infowindow
     */
    protected MarkerModel createOrUpdateMarkerInfoWindowModel(InfoBoxModel infoBoxModel, InfoBoxView infoBoxView, MarkerModel.Type type, DraneTecMapAdapter adapter) {
        InfoBoxView view;
        if (infoBoxView == null) {
            view = ViewFactory.createInfoBoxView(mContext, infoBoxModel, adapter);
        } else {
            view = infoBoxView;
            if (infoBoxModel.getType().equals(InfoBoxModel.Type.ACTIVITY)) {
                infoBoxView.refreshData(infoBoxModel);
            } else {
                infoBoxView.refreshData(infoBoxModel);
            }
        }
        // Info windows anchor at the bottom-right corner ({1, 1}), so the box sits up and to the
        // left of the point. Place markers use the centre ({0.5, 0.5}).
        float[] anchor = new float[]{1f, 1f};
        // Icon is 0 because the info window is always drawn from the view.
        return new MarkerModel(infoBoxModel.getLatLng(), anchor, view, 0, infoBoxModel.getActionId(), type, "");
    }

    /**
     * Bind map bounds for the map so that markers and polylines are adjusted accordingly.
     */
    public void bindMapBound() {
        if (!isViewAttached()) {
            return;
        }
        mMapFragmentView.bindMapBound();
    }


    /**
     * Callback to fetch marker model for infowindow
     *
     * @param markerKeyPair map key containing id and type of markerModel
     * @return markerModel of specified key
     */
    @Override
    public MarkerModel getInfoWindowModel(KeyPair markerKeyPair) {
        if (!isViewAttached()) {
            return null;
        }
        // Only HERO markers get their info window through this callback. Other info windows are
        // standalone markers, so null is returned for them.
        if (MarkerModel.Type.HERO.equals(markerKeyPair.getType())) {
            KeyPair keyPair = new KeyPair(markerKeyPair.getId(), MarkerModel.Type.HERO_INFO);
            return mMarkerModelHashMap.get(keyPair);
        } else {
            return null;
        }
    }

    /**
     * Callback to toggle the infowindow
     *
     * @param markerKeyPair map key containing id and markerModel type
     */
    @Override
    public void onMarkerInfoWindowClick(KeyPair markerKeyPair) {
        // A click on the hero marker is redirected to its HERO_INFO entry, which holds the info
        // box view.
        if (MarkerModel.Type.HERO.equals(markerKeyPair.getType())) {
            markerKeyPair = new KeyPair(markerKeyPair.getId(), MarkerModel.Type.HERO_INFO);
        }
        MarkerModel markerModel = mMarkerModelHashMap.get(markerKeyPair);
        if (markerModel == null) {
            return;
        }
        View view = markerModel.getView();
        if (view == null) {
            return;
        }
        // Both branches toggle the expand or collapse state. Views of any other type are only
        // re-laid out.
        if (view instanceof ActivityInfoBoxView) {
            ActivityInfoBoxView infoBoxEntityView = (ActivityInfoBoxView) view;
            infoBoxEntityView.toggleExpandCollapse();
        } else if (view instanceof InfoBoxView) {
            InfoBoxView infoBoxView = (InfoBoxView) view;
            infoBoxView.toggleExpandCollapse();
        }
        view.requestLayout();
        markerModel.setView(view);
        mMarkerModelHashMap.put(markerKeyPair, markerModel);
        // EXPECTED_INFO and SOURCE_INFO are standalone markers, so the map must be told to redraw
        // them. HERO_INFO is redrawn through getInfoWindowModel. There is no attach check here, so
        // mMapFragmentView must still be set.
        if (MarkerModel.Type.EXPECTED_INFO.equals(markerKeyPair.getType())
                || MarkerModel.Type.SOURCE_INFO.equals(markerKeyPair.getType())) {
            mMapFragmentView.addOrUpdateMarker(markerModel);
        }
    }


    // region Bottom Card Methods
    private MarkerAnimatorList markerAnimatorList;

    /**
     * Remove all bottom layout sections.
     */
    @Override
    public void removeBottomItems() {
        if (mBottomCardView != null) {
            if (mBottomCardView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mBottomCardView.getParent();
                parent.removeView(mBottomCardView);
            }
            mBottomCardView.removeAllViews();
        }
        // Both lists are null after detachView, so this must run while they are still set.
        mBottomCardItemModels.clear();
        mBottomCardItemViews.clear();
        // With the bottom card gone, isViewAttached is false. Most methods do nothing until
        // onCreateView runs again.
        mBottomCardView = null;
    }

    /**
     * Add new bottom card item view model to the bottomcard view.
     *
     * @param bottomCardItemModels list of models.
     */
    public void addBottomModelItems(List<BottomCardItemModel> bottomCardItemModels) {
        if (!isViewAttached()) {
            return;
        }
        // Copies into a new list, so later changes to the caller's list do not affect the card.
        mBottomCardItemModels = new ArrayList<>();
        mBottomCardItemModels.addAll(bottomCardItemModels);

        if (mBottomCardView != null) {
            mBottomCardView.refreshBottomData(mBottomCardItemModels);
        }
    }

    /**
     * Add new bottom card item view to the bottomcard view.
     *
     * @param bottomCardItemViews BottomCardItemView object to be added to the cardview.
     */
    public void addBottomViewItems(List<BottomCardItemView> bottomCardItemViews) {
        // The views are stored before the attach check. If this is called while detached,
        // initializeView adds them once the view is created again. Models, by contrast, are only
        // kept when attached.
        mBottomCardItemViews = new ArrayList<>();
        mBottomCardItemViews.addAll(bottomCardItemViews);
        if (!isViewAttached()) {
            return;
        }
        if (mBottomCardView != null) {
            for (BottomCardItemView bottomCardItemView : bottomCardItemViews) {
                mBottomCardView.addBottomItemView(bottomCardItemView);
            }
        }
    }

    // endregion


    // region Action Summary
    private ActionSummaryView actionSummaryView;

    /**
     * Add an action summary view to the bottomcard.
     *
     * @param actionSummaryModel details of the action
     */
    public void updateActionSummary(ActionSummaryModel actionSummaryModel) {
        if (!isViewAttached()) {
            return;
        }
        // Action summary
        if (actionSummaryView == null) {
            actionSummaryView = ViewFactory.createActionSummaryView(mContext, actionSummaryModel, mDraneTecMapAdapter);
            addBottomView(actionSummaryView);
        }
        if (mBottomCardView != null) {
            // Showing the action summary clears the driver profile section.
            mBottomCardView.refreshProfileData(null);
        }
    }

    /**
     * Create source marker and infowindow for action.
     *
     * @param infoBoxModel details of the window
     */
    public void updateSourceSummaryPlaceModel(InfoBoxModel infoBoxModel) {
        if (!isViewAttached()) {
            return;
        }
        // Source marker
        String actionId = infoBoxModel.getActionId();
        // Unlike the expected marker, the source marker is always drawn. There is no adapter check
        // before it is added.
        KeyPair sourceKeyPair = new KeyPair(actionId, MarkerModel.Type.SOURCE);
        float[] anchor = new float[]{0.5f, 0.5f};
        View markerView = mDraneTecMapAdapter.getActionSummarySourceMarkerViewForActionID(mContext, actionId);
        int icon = markerView == null
                ? mDraneTecMapAdapter.getActionSummarySourceMarkerIconForActionID(mContext, actionId)
                : 0;
        String label = "";
        MarkerModel markerModel = new MarkerModel(infoBoxModel.getLatLng(), anchor, markerView, icon, actionId,
                MarkerModel.Type.SOURCE, label);
        mMarkerModelHashMap.put(sourceKeyPair, markerModel);
        mMapFragmentView.addOrUpdateMarker(markerModel);

        // source infowindow
        if (!mDraneTecMapAdapter.showActionSummarySourceMarkerInfoWindowForActionID(actionId)) {
            return;
        }
        KeyPair sourceInfoKeyPair = new KeyPair(actionId, MarkerModel.Type.SOURCE_INFO);
        MarkerModel sourceInfoMarkerModel = mMarkerModelHashMap.get(sourceInfoKeyPair);
        if (sourceInfoMarkerModel == null) {
            sourceInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, null, sourceInfoKeyPair.getType(),
                    mDraneTecMapAdapter);
        } else {
            InfoBoxView infoBoxView = null;
            if (sourceInfoMarkerModel.getView() != null &&
                    sourceInfoMarkerModel.getView() instanceof InfoBoxView) {
                infoBoxView = (InfoBoxView) sourceInfoMarkerModel.getView();
            }
            if (infoBoxView == null || !infoBoxModel.getType().equals(infoBoxView.getType())) {
                infoBoxView = null;
            }
            sourceInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(
                    infoBoxModel,
                    infoBoxView,
                    sourceInfoKeyPair.getType(),
                    mDraneTecMapAdapter
            );
        }
        // A non-null view from the adapter replaces the InfoBoxView. It must come from the model
        // built just above, whose view is always an InfoBoxView.
        markerView = mDraneTecMapAdapter.getActionSummarySourceMarkerInfoWindowViewForActionID(mContext, (InfoBoxView) sourceInfoMarkerModel.getView(), infoBoxModel);
        if (markerView != null) {
            sourceInfoMarkerModel.setView(markerView);
        }
        mMarkerModelHashMap.put(sourceInfoKeyPair, sourceInfoMarkerModel);
        mMapFragmentView.addOrUpdateMarker(sourceInfoMarkerModel);
    }

    /**
     * Create destination marker and infowindow for action
     *
     * @param infoBoxModel  InfoBoxModel containing details of infowindow
     */
    public void updateDestinationSummaryPlaceModel(InfoBoxModel infoBoxModel) {
        if (!isViewAttached()) {
            return;
        }
        // Expected marker
        String actionId = infoBoxModel.getActionId();
        KeyPair expectedKeyPair = new KeyPair(actionId, MarkerModel.Type.EXPECTED);
        float[] anchor = new float[]{0.5f, 0.5f};
        View markerView = mDraneTecMapAdapter.getActionSummaryDestinationMarkerViewForActionID(mContext, actionId);
        int icon = markerView == null
                ? mDraneTecMapAdapter.getActionSummaryDestinationMarkerIconForActionID(mContext, actionId)
                : 0;
        String label = "";
        MarkerModel markerModel = new MarkerModel(infoBoxModel.getLatLng(), anchor, markerView, icon, actionId,
                MarkerModel.Type.EXPECTED, label);
        // Uses the same EXPECTED and EXPECTED_INFO keys as updateExpectedPlaceModel. For one
        // action, the destination summary marker replaces the expected place marker, and either
        // remove method clears both.
        mMarkerModelHashMap.put(expectedKeyPair, markerModel);
        mMapFragmentView.addOrUpdateMarker(markerModel);


        // Expected marker infowindow
        if (!mDraneTecMapAdapter.showActionSummaryDestinationMarkerInfoWindowForActionID(actionId)) {
            return;
        }
        KeyPair expectedInfoKeyPair = new KeyPair(actionId, MarkerModel.Type.EXPECTED_INFO);
        MarkerModel expectedInfoMarkerModel = mMarkerModelHashMap.get(expectedInfoKeyPair);
        if (expectedInfoMarkerModel == null) {
            expectedInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, null, expectedInfoKeyPair.getType(),
                    mDraneTecMapAdapter);
        } else {
            InfoBoxView infoBoxView = null;
            if (expectedInfoMarkerModel.getView() != null &&
                    expectedInfoMarkerModel.getView() instanceof InfoBoxView) {
                infoBoxView = (InfoBoxView) expectedInfoMarkerModel.getView();
            }
            if (infoBoxView == null || !infoBoxModel.getType().equals(infoBoxView.getType())) {
                infoBoxView = null;
            }
            expectedInfoMarkerModel = createOrUpdateMarkerInfoWindowModel(
                    infoBoxModel,
                    infoBoxView,
                    expectedInfoKeyPair.getType(),
                    mDraneTecMapAdapter
            );
        }
        markerView = mDraneTecMapAdapter.getActionSummaryDestinationMarkerInfoWindowViewForActionID(mContext, (InfoBoxView) expectedInfoMarkerModel.getView(), infoBoxModel);
        if (markerView != null) {
            expectedInfoMarkerModel.setView(markerView);
        }
        mMarkerModelHashMap.put(expectedInfoKeyPair, expectedInfoMarkerModel);
        mMapFragmentView.addOrUpdateMarker(expectedInfoMarkerModel);
    }

    /**
     * Removes expected marker from map
     *
     * @param actionId id of the action
     */
    public void removeExpectedMarker(String actionId) {
        removeMarker(MarkerModel.Type.EXPECTED, MarkerModel.Type.EXPECTED_INFO, actionId);
    }

    /**
     * Removes source marker from map
     *
     * @param actionId id of the action
     */
    public void removeSourceSummaryMarker(String actionId) {
        removeMarker(MarkerModel.Type.SOURCE, MarkerModel.Type.SOURCE_INFO, actionId);
    }

    /**
     * Removes destination summary marker from map
     *
     * @param actionId id of the action
     */
    public void removeDestinationSummaryMarker(String actionId) {
        // Same key types as removeExpectedMarker, because the destination summary marker is stored
        // under EXPECTED.
        removeMarker(MarkerModel.Type.EXPECTED, MarkerModel.Type.EXPECTED_INFO, actionId);
    }

    /**
     * Removes a marker and its infowindow from map
     *
     * @param markerType type of the marker to be removed
     * @param infoType type of the infowindow to be removed
     * @param actionId id of the action
     */
    public void removeMarker(MarkerModel.Type markerType, MarkerModel.Type infoType , String actionId) {
        if (!isViewAttached()) {
            return;
        }
        // Each type is removed from the map and from the model map. Types with no stored model are
        // skipped, so repeated calls are harmless.
        List<MarkerModel.Type> list = new ArrayList<>();
        list.add(markerType);
        list.add(infoType);
        for (MarkerModel.Type type : list) {
            KeyPair keyPair = new KeyPair(actionId, type);
            MarkerModel markerModel = mMarkerModelHashMap.get(keyPair);
            if (markerModel != null) {
                mMapFragmentView.removeMarker(markerModel);
                mMarkerModelHashMap.remove(keyPair);
            }
        }
    }

    // endregion
}
