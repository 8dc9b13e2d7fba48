/*
 * Creates the map's bottom panel fragment with a single "type" argument set to
 * MapFragmentView.Type.CUSTOM.
 */
package com.norvirex.cheetah.widgets;

import android.os.Bundle;

import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseView;

/**
 * The map's bottom panel whose card holds the app's ride panel.
 */
public class DetailsPanelView extends BaseView {

    public static DetailsPanelView getInstance() {
        DetailsPanelView view = new DetailsPanelView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", MapFragmentView.Type.CUSTOM);
        view.setArguments(bundle);
        return view;
    }
}
