/*
 * Receives a fetched placeline in one call carrying summary rows, placeline models and map
 * segments, which either adds or refreshes the screen, or else an error message or notice that no
 * polyline came back.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.placeline.model.BasePlacelineModel;

import java.util.List;

/**
 * The placeline screen as its presenter sees it.
 */
public interface IPlacelineView {

    void addOrRefreshPlaceline(List<PlacelineSummaryItemModel> placelineSummaryItemModels,
                               List<BasePlacelineModel> placelineModels, List<Segment> segments);

    void fetchPlacelineError(String errorMessage);

    void receivedEmptyPolyline();
}
