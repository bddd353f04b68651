/*
 * Deferred half of an activity event: it keeps a handler, an event string and one activity. When
 * run, it passes them to the controller routine behind access$12200, wrapping the activity in a
 * one-element list.
 */
package com.ironsource.adqualitysdk.sdk.core;

import android.app.Activity;

import java.util.Collections;

final class ActivityNotifyTask extends DeferredTask {
    private ActivityPermissionHandler permissionHandler;
    private String message;
    private Activity activity;

    ActivityNotifyTask(ActivityPermissionHandler activityPermissionHandler, String message, Activity activity) {
        this.permissionHandler = activityPermissionHandler;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final void runDeferred() {
        // The flags are false, false here, while the handler's immediate call uses true, false, so
        // one event reaches the controller twice with different first flags.
        SdkController.access$12200(this.permissionHandler.owner, message, false, false, Collections.singletonList(this.activity));
    }
}
