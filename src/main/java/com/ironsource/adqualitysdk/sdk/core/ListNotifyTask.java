/*
 * Deferred callback that holds an action dispatcher, an event name and arguments and, when run,
 * hands all three to ActionDispatcher.access$11800.
 */
package com.ironsource.adqualitysdk.sdk.core;

import java.util.List;

final class ListNotifyTask extends DeferredTask {
    private ActionDispatcher dispatcher;
    private String eventName;
    private List arguments;

    ListNotifyTask(ActionDispatcher dispatcher, String eventName, List arguments) {
        this.dispatcher = dispatcher;
        this.eventName = eventName;
        this.arguments = arguments;
    }

    @Override
    public final void runDeferred() {
        ActionDispatcher.access$11800(this.dispatcher, this.eventName, this.arguments);
    }
}
