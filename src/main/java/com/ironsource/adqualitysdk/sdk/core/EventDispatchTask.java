/*
 * Queued form of a dispatched event: it stores the dispatcher, the event name, a flag and the
 * argument list. When run, it sends them to the dispatcher's controller through access$12200 with
 * first flag false.
 */
package com.ironsource.adqualitysdk.sdk.core;

import java.util.List;

final class EventDispatchTask extends RetryableTask {
    private MessageDispatcher dispatcher;
    private String eventName;
    private boolean retryable;
    private List arguments;

    EventDispatchTask(MessageDispatcher dispatcher, String eventName, boolean retryable, List arguments) {
        this.dispatcher = dispatcher;
        this.eventName = eventName;
        this.retryable = retryable;
        this.arguments = arguments;
    }

    @Override
    public final void runEvent() {
        // The stored flag becomes the fourth argument, which distinguishes the two copies
        // MessageDispatcher schedules.
        SdkController.access$12200(this.dispatcher.owner, this.eventName, false, this.retryable, this.arguments);
    }
}
