// Stand-in for the StartApp ad SDK, which no registry serves: setting it up does nothing.
package com.startapp.android.publish;

import android.app.Activity;

/**
 * init keeps neither the IDs nor the activity, while the SDK's init sets itself up with them for
 * later ad requests.
 */
public class StartAppSDK {

	public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
	}
}
