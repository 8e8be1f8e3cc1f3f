package com.lorsatia.tbird.core.event;

/**
 * Marker for the tasks that observe and collect events.
 */
public interface EventObserver {
}
