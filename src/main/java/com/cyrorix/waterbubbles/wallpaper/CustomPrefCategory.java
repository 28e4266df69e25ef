/*
 * Renders preference category headers as centred white 20sp text on a solid blue background.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPrefCategory extends PreferenceCategory {

	public CustomPrefCategory(Context context) {
		super(context);
	}

	public CustomPrefCategory(Context context,AttributeSet attrs) {
	    super(context,attrs);
	}

	public CustomPrefCategory(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent){
		// The cast expects the inherited category view to be a TextView; any other view type
		// throws ClassCastException here.
		TextView titleView = (TextView)super.onCreateView(parent);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(Color.parseColor("#0057A2"));
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		return titleView;
            
	}
}
