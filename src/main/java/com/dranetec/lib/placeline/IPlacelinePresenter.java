/*
 * Presenter contract that fetches the placeline of one given date, with a flag for refreshing.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.tracking.basemvp.BasePresenter;

import java.util.Date;

public interface IPlacelinePresenter<V> extends BasePresenter<V> {

    void fetchPlaceline(Date date, boolean isRefreshEnabled);
}
