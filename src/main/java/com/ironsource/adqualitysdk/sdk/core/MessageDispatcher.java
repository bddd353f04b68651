/*
 * Fans one event out to its controller three times: a direct send with first flag true, then two
 * EventDispatchTask copies scheduled through access$12000.
 */
package com.ironsource.adqualitysdk.sdk.core;

import java.util.List;

final class MessageDispatcher implements EventListener {
    final SdkController owner;

    MessageDispatcher(SdkController controller) {
        this.owner = controller;
    }

    @Override
    public final void dispatchEvent(String event, List<Object> object) {
        SdkController.access$12200(this.owner, event, true, false, object);
        
        // The copy with retry flag false is scheduled with false and the copy with true with true,
        // so each task's flag matches its scheduling flag.
        SdkController.access$12000(this.owner, new EventDispatchTask(this, event, false, object), false);
        SdkController.access$12000(this.owner, new EventDispatchTask(this, event, true, object), true);
    }
}
