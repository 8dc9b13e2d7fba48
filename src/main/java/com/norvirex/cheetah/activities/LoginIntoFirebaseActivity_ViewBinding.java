/*
 * Binds the login view of LoginIntoFirebaseActivity and sends its clicks, debounced, to
 * loginClicked. unbind releases the field and the listener, and throws if it is called a second
 * time.
 */
package com.norvirex.cheetah.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvirex.cheetah.R;

public class LoginIntoFirebaseActivity_ViewBinding implements Unbinder {
  private LoginIntoFirebaseActivity target;

  private View loginView;

  @UiThread
  public LoginIntoFirebaseActivity_ViewBinding(LoginIntoFirebaseActivity target) {
    // Searches the window's decor view, so setContentView must have run before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginIntoFirebaseActivity_ViewBinding(final LoginIntoFirebaseActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'mBtLogin' and method 'loginClicked'");
    // The found View is assigned directly, with no type cast.
    target.mBtLogin = view;
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginIntoFirebaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtLogin = null;

    // Detaching the listener drops the view's reference back to the activity.
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
