/*
 * Serves as the launcher screen, with buttons to open Settings, browse the developer's Play Store
 * page, rate the app, and open the system live-wallpaper picker. The StartApp ad SDK is
 * initialised and its splash shown before the layout is set. An interstitial is shown and the next
 * one loaded around the Settings and wallpaper actions.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends Activity {
	private Button prefSetBtn;
	private Button moreBtn, rateBtn, lwpBtn;
	private StartAppAd startAppAd=new StartAppAd(this);

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		StartAppAd.showSplash(this, savedInstance);
		setContentView(R.layout.activity_main);

		prefSetBtn = findViewById(R.id.prefsett);
		moreBtn = findViewById(R.id.moreapps);
		rateBtn = findViewById(R.id.rate);
		lwpBtn = findViewById(R.id.lwp);
		prefSetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Shows an interstitial, then requests the next one, before Settings opens.
					// Any exception is printed and the click is dropped.
					startAppAd.showAd();
					startAppAd.loadAd();
					Intent intent = new Intent(MainActivity.this,Settings.class);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		rateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id="
						+ "com.cyrorix.waterbubbles.wallpaper";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		lwpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					try {
						Intent intent = new Intent();
						// On API 16 and above the intent names UtilService directly as the
						// wallpaper to preview; ICE_CREAM_SANDWICH_MR1 is API 15.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							intent.putExtra(
									WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
									new ComponentName(UtilService.class
											.getPackage().getName(),
											UtilService.class
													.getCanonicalName()));
						} else {
							// Older versions only open the general chooser, and a custom toast
							// from R.layout.mcustomt is shown alongside it.
							intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

						    View cView = getLayoutInflater().inflate(R.layout.mcustomt,findViewById(R.id.mtoastlay));
						    Toast mToast = new Toast(MainActivity.this);
						    mToast.setDuration(Toast.LENGTH_SHORT);
						    mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						    mToast.setView(cView);
						    mToast.show();
						}
						// Uses request code 0. A failure such as no activity matching the intent
						// is caught and printed below, which also skips the ad calls.
						startActivityForResult(intent, 0);	
						startAppAd.showAd();
						startAppAd.loadAd();

					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});

	}
}
