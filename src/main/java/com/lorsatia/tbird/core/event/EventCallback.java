package com.lorsatia.tbird.core.event;

/**
 * Marker for the listeners a monitor keeps and calls back.
 */
public interface EventCallback {
}
