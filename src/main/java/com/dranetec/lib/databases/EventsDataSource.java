/*
 * Operations to count, add, read and delete stored events, in full or up to a timestamp.
 */
package com.dranetec.lib.databases;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;

import java.util.List;

public interface EventsDataSource {

    long getEventsTotalCount();

    long getEventsCountBeforeTimestamp(String timeStamp);

    void addEvent(DraneTecEvent event);

    String getEventLastRecordedAt();

    List<DraneTecEvent> getEvents();

    List<DraneTecEvent> getEventsBeforeTimestamp(String timeStamp);

    void deleteEvents(List<DraneTecEvent> events);

    void deleteAllEvents();
}
