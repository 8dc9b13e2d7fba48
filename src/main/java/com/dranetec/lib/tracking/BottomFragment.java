/*
 * Inflates the bottom sliding panel layout and keeps references to its CTA button and bottom card
 * for later use. The lookups happen once, while the view is created.
 */
package com.dranetec.lib.tracking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetec.lib.R;

public class BottomFragment extends Fragment {
    CardView mBottomView;
    CTAButton mCTAButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sliding_up_panel, container, false);
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        // The layout must contain these ids with these view types, or the casts fail.
        mCTAButton = (CTAButton) rootView.findViewById(R.id.top_button);
        mBottomView = (CardView) rootView.findViewById(R.id.bottom_view);

    }
}
