// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * The view that a banner loads into. A loaded banner holds one test ad of the banner's size; a
 * click on it reports clicked, screen presented and left application.
 */
public class IronSourceBannerLayout extends FrameLayout {
	final ISBannerSize size;
	LevelPlayBannerListener listener;
	boolean destroyed;

	IronSourceBannerLayout(Activity activity, ISBannerSize size) {
		super(activity);
		this.size = size;
	}

	public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
		this.listener = listener;
	}

	/** Replaces the layout's content with a test ad. Runs on the UI thread. */
	void showTestAd() {
		float density = getResources().getDisplayMetrics().density;
		int width = size.width < 0 ? LayoutParams.MATCH_PARENT : Math.round(size.width * density);
		View ad = new View(getContext());
		ad.setBackgroundColor(Color.rgb(0, 120, 215));
		ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AdInfo adInfo = new AdInfo("banner");
				listener.onAdClicked(adInfo);
				listener.onAdScreenPresented(adInfo);
				listener.onAdLeftApplication(adInfo);
				IronSource.presentedBanner = IronSourceBannerLayout.this;
			}
		});
		removeAllViews();
		addView(ad, new LayoutParams(width, Math.round(size.height * density)));
	}
}
