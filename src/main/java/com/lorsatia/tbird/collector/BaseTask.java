/*
 * Declares the start and stop hooks that every collector task must provide on top of being an
 * EventObserver.
 */
package com.lorsatia.tbird.collector;

import com.lorsatia.tbird.core.event.EventObserver;

public abstract class BaseTask implements EventObserver {

    public abstract void start();
    public abstract void stop();

}
