/*
 * Stand-in for the AdMob ad loader: the ad service is not rebuilt here.
 * It keeps the calls that TemiSvolti makes and shows no ad.
 */
package com.galbemex.temisvolti;

import android.app.Activity;

public class AdMobLoader {

	public AdMobLoader(Activity activity, String admob_id, int layout_id, boolean test, boolean show) {
	}

	public void start() {
	}
}
