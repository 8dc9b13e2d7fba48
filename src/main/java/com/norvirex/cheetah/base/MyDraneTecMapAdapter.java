/*
 * The app's map adapter, which turns on the map's my-location layer by always answering true;
 * applyMapAdapter in the map fragment then calls setMyLocationEnabled.
 */
package com.norvirex.cheetah.base;

import android.content.Context;

import com.dranetec.lib.DraneTecMapAdapter;

/**
 * The app's map settings: the map shows the rider's own position.
 */
public class MyDraneTecMapAdapter extends DraneTecMapAdapter {

    public MyDraneTecMapAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean setMyLocationEnabled(Context context) {
        return true;
    }
}
