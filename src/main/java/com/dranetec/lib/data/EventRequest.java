/*
 * A flush request that carries the list of events it sends.
 */
package com.dranetec.lib.data;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;

import java.util.List;

/**
 * One batch of events posted in a single request.
 */
class EventRequest extends BaseSDKRequest {

    private List<DraneTecEvent> eventList;

    EventRequest(List<DraneTecEvent> eventList) {
        // The list is held as passed in; no copy is made here.
        this.eventList = eventList;
    }

    List<DraneTecEvent> getEventList() {
        return eventList;
    }
}
