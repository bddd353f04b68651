/*
 * Decides whether a view is eligible by running the stored evaluator on the controller value from
 * access$11900, the controller itself and the view.
 */
package com.ironsource.adqualitysdk.sdk.core;

import android.view.View;

import java.util.Collections;

final class ViewEligibilityFilter implements ViewPredicate {
    private SdkController owner;
    private ViewEvaluator evaluator;

    ViewEligibilityFilter(SdkController controller, ViewEvaluator evaluator) {
        this.owner = controller;
        this.evaluator = evaluator;
    }

    @Override
    public final boolean isViewEligible(View view) {
        // The view is wrapped in a one-element list; the result is the evaluator's isMatched flag.
        return this.evaluator.evaluate(SdkController.access$11900(this.owner), this.owner, Collections.singletonList(view)).isMatched();
    }
}
