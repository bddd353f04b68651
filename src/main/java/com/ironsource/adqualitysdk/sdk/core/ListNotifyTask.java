package com.ironsource.adqualitysdk.sdk.core;

import java.util.List;

final class ListNotifyTask extends DeferredTask {
    private ActionDispatcher outer;
    private String eventName;
    private List arguments;

    ListNotifyTask(ActionDispatcher dispatcher, String eventName, List arguments) {
        this.outer = dispatcher;
        this.eventName = eventName;
        this.arguments = arguments;
    }

    @Override
    public final void runDeferred() {
        ActionDispatcher.access$11800(this.outer, this.eventName, this.arguments);
    }
}
