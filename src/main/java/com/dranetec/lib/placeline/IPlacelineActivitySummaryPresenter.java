/*
 * Presenter contract that fetches the activity summary of one given date for its attached view.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.tracking.basemvp.BasePresenter;

import java.util.Date;

public interface IPlacelineActivitySummaryPresenter<V> extends BasePresenter<V> {

    void fetchActivitySummary(Date date);
}
