// Stand-in for the StartApp ad SDK, which no registry serves: it shows and loads no ad.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Every method body is empty: the constructor keeps no context and showSplash shows nothing,
 * whereas the SDK's showSplash displays a splash screen.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void showAd() {
	}

	public void loadAd() {
	}
}
