/*
 * Settings screen for the live wallpaper: it loads the preference layout, shows each list
 * preference's current choice as its summary, and refreshes that summary whenever the stored value
 * changes. The activity registers itself as a shared-preferences listener in onCreate and
 * unregisters in onDestroy. Clicking the photo preference opens an image picker with request code
 * 1, and onActivityResult turns the returned URI into a file path through Util and stores it under
 * the same key.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{

	/**
	 * Used both as the preference key and as the stored key for the chosen image path.
	 */
	public static final String Photo_Value = "photoImage";
	
	private ListPreference bubbleType;
	private ListPreference bubbleList;
	private ListPreference musicEnalbed;
	private ListPreference rainList;
	
	/**
	 * Maps "0" and "1" to display labels; any other value leaves the label empty, so the summary
	 * reads just "Selected : ".
	 */
	private void setBubble(String savedValue)
	{
		String finalTyp = "";
		
		if(savedValue.equals("0"))
		{
			finalTyp = "Bubble 1";
		}
		else if(savedValue.equals("1"))
		{
			finalTyp = "Bubble 2";
		}
		
		bubbleType.setSummary("Selected : " + finalTyp);
	}
	
/**
 * Bubble counts run from 35 for heavy down to 5 for light; an unmatched value gives an empty
 * label.
 */
private void setBubbleNum(String savedValue)
{
	String finalType = "";
	
	if(savedValue.equals("35"))
	{
		finalType = "Heavy";
	}
	else if(savedValue.equals("15"))
	{
		finalType = "Moderate";
	}
	else if(savedValue.equals("5"))
	{
		finalType = "Light";
	}
	
		
	bubbleList.setSummary("Selected : " + finalType);
}

/**
 * Rain counts run the other way from bubbles, rising from 20 for light to 60 for heavy.
 */
private void setRainNum(String savedValue)
{
	String finalType = "";
	
	if(savedValue.equals("20"))
	{
		finalType = "Light";
	}
	else if(savedValue.equals("40"))
	{
		finalType = "Moderate";
	}
	else if(savedValue.equals("60"))
	{
		finalType = "Heavy";
	}
	
		
	rainList.setSummary("Selected : " + finalType);
}
	
	/**
	 * Labels come from string resources rather than literals.
	 */
	private void setsound(String savedValue){
		String finalType = "";
		
		if(savedValue.equals("0"))
		{
			finalType =getString( R.string.musicen);
		}
		else if(savedValue.equals("1"))
		{
			finalType = getString(R.string.musicdes);
		}
		
		musicEnalbed.setSummary("Selected : " + finalType);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  // Only a successful result for request code 1 is handled; a null path from Util stores
	  // nothing.
	  if (resultCode == RESULT_OK) 
	  {
	     if (requestCode == 1)
	     {
	     	if (data != null)
	     	{
	     		String path = Util.setUriFilePath(getBaseContext(), data.toUri(0));
	     		
	     		if (path != null)
	     		{
	     			// This write fires onSharedPreferenceChanged, but the photo key matches no
	     			// branch there, so no summary changes.
	     			findPreference(Photo_Value).getEditor().putString(Photo_Value, path).commit();
	     		}
	     	}
	     }
	  }
	  
	  return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		
		addPreferencesFromResource(R.xml.setting);		
		setContentView(R.layout.preferences);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before the summaries are set so later edits on this screen update them.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		bubbleType = (ListPreference)findPreference("bubbleselect");
		setBubble(prefs.getString("bubbleselect", "0"));
		
		bubbleList = (ListPreference)findPreference("bubble_number");
		
		rainList = (ListPreference)findPreference("rain_number");
		
		setRainNum(prefs.getString("rain_number", "20"));
		
		setBubbleNum(prefs.getString("bubble_number", "10"));
		
		musicEnalbed = (ListPreference)findPreference("sound");
		setsound(prefs.getString("sound", "0"));
		
		findPreference(Photo_Value).setOnPreferenceClickListener(this);
		// A transparent selector removes the highlight drawn on pressed rows.
		getListView().setSelector(android.R.color.transparent);
		
		
		
	}
	
	@Override
	protected void onDestroy()
	{
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onPreferenceClick (Preference preference)
	{
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// For any other key the request stays 0, which onActivityResult ignores.
		int req = 0;
		
		if (preference.getKey().equals(Photo_Value))
		{
			i.setType("image/*");
			req = 1;
		}
		try 
		{
			startActivityForResult(i, req);
		} 
		catch (ActivityNotFoundException e) 
		{
			// no activity
		}
		return true;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Summaries read the value from each ListPreference field rather than from the
		// sharedPreferences argument.
		if(key.equals("bubbleselect"))
		{
			setBubble(bubbleType.getValue());
			
		}
		else if(key.equals("bubble_number"))
		{
			setBubbleNum(bubbleList.getValue());
		}
		else if(key.equals("sound"))
		{
			setsound(musicEnalbed.getValue());
		}
		else if(key.equals("rain_number"))
		{
			setRainNum(rainList.getValue());
		}
		
	}
	
}
