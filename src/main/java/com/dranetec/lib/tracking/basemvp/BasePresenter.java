/*
 * Lifecycle of a use case presenter: attach binds it to one view until detach, isAttached tells
 * which, setters pass in the map adapter and callback, and refreshData reloads.
 */
package com.dranetec.lib.tracking.basemvp;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;

/**
 * Presenter of a map use case.
 *
 * @param <V> type of the view it drives
 */
public interface BasePresenter<V> {

    void attach(V view);

    void detach();

    boolean isAttached();

    void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter);

    void setMapCallback(MapFragmentCallback mapFragmentCallback);

    void refreshData();
}
