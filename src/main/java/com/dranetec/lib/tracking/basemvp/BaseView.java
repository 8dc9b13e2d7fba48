/*
 * Fragment that shows a bottom panel made of a CTA button and a card container, and reports its
 * view lifecycle to a MapFragmentView host found when it attaches. The host is taken from the
 * parent fragment or, failing that, from the activity. onCreate reads an integer "type" argument,
 * and onViewCreated and onDestroyView pass that type to the host. The isViewCreated flag is set
 * between those two callbacks and guards some of the panel setters. The marker, camera and refresh
 * callbacks are empty here for subclasses to override.
 */
package com.dranetec.lib.tracking.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.MapProvider.BaseMapTrackingView;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.model.MarkerModel;

public abstract class BaseView extends Fragment implements BaseMapTrackingView {
  private static final String TAG = "BaseView";

  protected Context mContext;
  protected MapFragmentView mMapFragmentView;

  protected MapFragmentCallback mMapFragmentCallback;
  protected DraneTecMapAdapter mDraneTecMapAdapter;

  public RelativeLayout mParent;

  public CardView mBottomView;
  public CTAButton mCTAButton;
  /**
   * Type passed to the host. It stays 0 unless the "type" argument sets another value in onCreate.
   */
  public int mType = 0;
  /**
   * True only between onViewCreated and onDestroyView. Setters that must not touch views before
   * they are bound check it.
   */
  private boolean isViewCreated;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // mContext stays null until this runs, so isViewAttached reports false before the first view
    // is created. It is never cleared afterwards.
    mContext = getContext();
    View view = inflater.inflate(R.layout.bottom_sliding_up_panel, container, false);
    // Binds mParent, mCTAButton and mBottomView. Methods that use these without the isViewCreated
    // guard need this to have run first.
    initView(view);

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The parent fragment is checked before the activity, so a MapFragmentView parent wins when
    // both qualify. If neither qualifies, mMapFragmentView stays null and the lifecycle
    // notifications below are skipped.
    if (getParentFragment() instanceof MapFragmentView) {
      mMapFragmentView = (MapFragmentView) getParentFragment();
    } else if (getActivity() instanceof MapFragmentView) {
      mMapFragmentView = (MapFragmentView) getActivity();
    } else {
      Log.e(TAG, "onAttachFragment: parent fragment must implement onviewcreated");
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared before the host is told, so from here on the guarded setters ignore calls.
    isViewCreated = false;
    if (mMapFragmentView != null) {
      mMapFragmentView.onViewDestroyed(mType);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    isViewCreated = true;
    if (mMapFragmentView != null) {
      mMapFragmentView.onViewCreated(mType);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // The type is read before super.onCreate, so it is set before the view callbacks report it. A
    // missing key gives 0.
    Bundle bundle = getArguments();
    if (bundle != null) {
      setType(bundle.getInt("type", 0));
    }
    super.onCreate(savedInstanceState);
  }

  public int getType() {
    return mType;
  }

  public void setType(int type) {
    mType = type;
  }

  public boolean isViewCreated() {
    return isViewCreated;
  }

  private void initView(View view) {
    mParent = view.findViewById(R.id.parent);
    mCTAButton = view.findViewById(R.id.top_button);
    mBottomView = view.findViewById(R.id.bottom_view);
  }

  public void removeBottomView() {
    // Needs onCreateView to have run, since mBottomView is bound there. invalidate and
    // requestLayout make the emptied card redraw and measure again.
    mBottomView.removeAllViews();
    mBottomView.invalidate();
    mBottomView.requestLayout();
  }

  public void addBottomView(View view) {
    // A view can have only one parent, so it is detached from its current parent first. Otherwise
    // ViewGroup.addView would throw IllegalStateException.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    mBottomView.addView(view);
  }

  /**
   * Collapses the button through AnimationUtils. Like showCTAButton and setCTAButtonTitle, it
   * assumes onCreateView has already bound mCTAButton.
   */
  public void hideCTAButton() {
    AnimationUtils.collapse(mCTAButton);
  }

  public void showCTAButton() {
    AnimationUtils.expand(mCTAButton);
  }

  @Override
  public void onCameraIdle(LatLng center) {
  }

  public boolean onBackButtonClicked() {
    return false;
  }

  public void setCTAButtonTitle(String title) {
    mCTAButton.setTitle(title);
  }

  public void setCTATitleIconResource(int resId) {
    mCTAButton.setTitleIcon(resId);
  }

  public void setCTAButtonArrowVisibility(boolean visibility) {
    // Before onViewCreated or after onDestroyView the call is dropped, not queued, so callers must
    // repeat it once the view exists.
    if (isViewCreated()) {
      mCTAButton.setArrowButtonVisibility(visibility);
    }
  }

  public void setCTAButtonClickListener(CTAButton.OnClickListener listener) {
    if (isViewCreated()) {
      mCTAButton.setOnButtonClickListener(listener);
    }
  }

  @Override
  public void onMarkerClick(KeyPair tag, Marker marker) {
  }

  @Override
  public void onMarkerInfoWindowClick(KeyPair keyPair) {
  }

  @Override
  public void refreshViews() {
  }

  @Override
  public MarkerModel getInfoWindowModel(KeyPair keyPair) {
    return null;
  }

  @CallSuper
  @Override
  public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
    // Stored for subclasses. Overrides must call super so the field is still set.
    this.mDraneTecMapAdapter = draneTecMapAdapter;
  }

  @CallSuper
  @Override
  public void setMapCallback(MapFragmentCallback callback) {
    this.mMapFragmentCallback = callback;
  }

  public void clearView() {

  }

  public void showBottomView() {
    AnimationUtils.expand(mBottomView);
  }

  public void hideBottomView() {
    AnimationUtils.collapse(mBottomView);
  }

  public void setBottomViewHeight(int height) {
    // Logs and returns while the view is not created. Otherwise it edits the existing LayoutParams
    // in place and forces a layout pass so the new height takes effect.
    if (!isViewCreated) {
      Log.e(TAG, "Wait for view to be created: ");
      return;
    }
    mBottomView.getLayoutParams().height = height;
    mBottomView.requestLayout();

  }

  public void moveCamera(LatLng cameraPosition) {
  }

  @Override
  public boolean isViewAttached() {
    // Needs both mContext from onCreateView and mMapFragmentView from onAttach. detachView clears
    // the latter.
    return mMapFragmentView != null && mContext != null;
  }

  @CallSuper
  @Override
  public void detachView() {
    // After this, isViewAttached returns false and the view callbacks no longer notify a host.
    // Overrides must call super.
    mMapFragmentView = null;
  }

  public void removeBottomItems() {
  }
}
