/*
 * Builds the rows for CustomListPreference's dialog. Each row shows an entry label in a
 * CheckedTextView, and the row at the index passed in is checked. A preview image from imgId is
 * shown only when the dialog title is "Water Bubbles Style".
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ListAdapter extends ArrayAdapter<CharSequence> {

	private int mIndex = 0;
	private int[] imgId = null;
	private String title = null;

	public ListAdapter(Context context, int textViewResourceId,CharSequence[] objects, int[] imgId, int clickIndex,String title) {
		super(context, textViewResourceId, objects);
		mIndex = clickIndex;
		this.imgId = imgId;
		this.title = title;
	}

	@SuppressLint("ViewHolder") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call without reusing convertView, and the context must be
		// an Activity for this cast to hold.
		View preferenceView = ((Activity) getContext()).getLayoutInflater()
				.inflate(R.layout.prefitem, parent, false);
		// Only for this dialog title is imgId read, so it needs an entry for every position.
		if(title.equalsIgnoreCase("Water Bubbles Style")){
			ImageView image = preferenceView.findViewById(R.id.imagev);
			image.setImageResource(imgId[position]);
		}else{
			ImageView image = preferenceView.findViewById(R.id.imagev);
			image.setVisibility(View.GONE);				
		}
		CheckedTextView textView = preferenceView.findViewById(R.id.chtext);
		textView.setText(getItem(position));
		// A clickIndex of -1 checks no row. Since each row is freshly inflated, every other row
		// starts unchecked.
		if (position == mIndex) 
			textView.setChecked(true);
		return preferenceView;
	}
}
