/*
 * Keeps a single static progress dialog. Showing a new one first dismisses any earlier one, and
 * hiding clears the reference so a finished activity is not held.
 */
package com.norvirex.cheetah.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog for the whole app: a new show replaces the one already up.
 */
public class Utils {

    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Activity activity, boolean cancelable) {
        // A null or finishing activity cannot host a window, so the call returns early and leaves
        // any dialog already shown in place.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        hideProgressDialog();
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage("Please wait…");
        sProgressDialog.setCancelable(cancelable);
        sProgressDialog.show();
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The dialog's activity is already gone.
            }
            sProgressDialog = null;
        }
    }
}
