/*
 * Shows the installed app's version name on the about screen, formatted through the about_version
 * string resource.
 */
package com.norvirex.cheetah.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.norvirex.cheetah.R;
import com.norvirex.cheetah.activities.BaseActivity;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Fills the coordinator layout field that this activity inherits from BaseActivity.
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        try {
            // Flags 0 asks only for basic package info. If the lookup throws, the trace is printed
            // and the version view keeps whatever text the layout gave it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
