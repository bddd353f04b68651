// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk;

/**
 * A banner's size in dp. SMART fills the screen's width.
 */
public class ISBannerSize {
	public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
	public static final ISBannerSize SMART = new ISBannerSize(-1, 50);

	final int width;
	final int height;

	private ISBannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
