/*
 * Connects GetCheetahUserActivity's annotated fields to views in its layout and routes taps on the
 * submit view to onSubmitClicked. The constructor does every lookup at once and fails through
 * ButterKnife's required-view checks if an id is absent. unbind clears the fields and the click
 * listener and may be called only once.
 */
package com.norvirex.cheetah.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvirex.cheetah.R;

public class GetCheetahUserActivity_ViewBinding implements Unbinder {
  private GetCheetahUserActivity target;

  private View submitView;

  @UiThread
  public GetCheetahUserActivity_ViewBinding(GetCheetahUserActivity target) {
    // With no explicit root, the window's decor view is searched, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetCheetahUserActivity_ViewBinding(final GetCheetahUserActivity target, View source) {
    this.target = target;

    View view;
    target.mIvUserImageView = Utils.findRequiredViewAsType(source, R.id.iv_user_image, "field 'mIvUserImageView'", ImageView.class);
    target.mEtNameView = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtNameView'", EditText.class);
    target.mEtPhoneView = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhoneView'", EditText.class);
    // A single lookup serves both the mBtSubmit field and the click binding.
    view = Utils.findRequiredView(source, R.id.bt_submit, "field 'mBtSubmit' and method 'onSubmitClicked'");
    target.mBtSubmit = Utils.castView(view, R.id.bt_submit, "field 'mBtSubmit'", TextView.class);
    submitView = view;
    // ButterKnife's DebouncingOnClickListener collapses rapid repeated taps into one
    // onSubmitClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetCheetahUserActivity target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvUserImageView = null;
    target.mEtNameView = null;
    target.mEtPhoneView = null;
    target.mBtSubmit = null;

    // Detaching the listener drops the view's reference back to the activity.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
