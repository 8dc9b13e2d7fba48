/*
 * Operations to count, save and delete stored activity segments.
 */
package com.dranetec.lib.databases;

import com.dranetec.lib.models.ActivitySegment;

public interface ActivitySegmentsDataSource {

    long getActivitySegmentsTotalCount();

    long getActivitySegmentsCountBeforeTimestamp(String timeStamp);

    void addOrUpdateActivitySegment(ActivitySegment activitySegment);

    void deleteAllEndedActivitySegments();

    void deleteAllActivitySegments();
}
