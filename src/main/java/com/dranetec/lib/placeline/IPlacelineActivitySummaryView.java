/*
 * Receives the result of a day summary fetch: rows with a user name and title, an error message,
 * or notice of an empty day.
 */
package com.dranetec.lib.placeline;

import java.util.List;

/**
 * The day summary screen as its presenter sees it.
 */
public interface IPlacelineActivitySummaryView {

    void addSummary(String userName, String title, List<PlacelineSummaryItemModel> summary);

    void fetchActivitySummaryError(String errorMessage);

    void receivedEmptyActivitySummary();
}
