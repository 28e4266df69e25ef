/*
 * Replaces a ListPreference's standard list dialog with an inflated layout: a header plus a
 * ListView backed by ListAdapter. A choice commits as soon as a row is tapped. For the preference
 * titled "Water Bubbles Style", the constructor resolves a string array of image paths into
 * drawable ids so rows can show previews. onPrepareDialogBuilder strips the builder's title and OK
 * button. onItemClick records the row and closes the dialog as positive, and onDialogClosed then
 * stores the matching entry value.
 */
package com.cyrorix.waterbubbles.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CustomListPreference extends ListPreference implements AdapterView.OnItemClickListener {
	
	private int[] resourceIds = null;
	private CharSequence mDialogTitle;
	private int mClickedDialogEntryIndex = 1;
	
	
	public CustomListPreference(Context context, AttributeSet attrs){
		super(context,attrs);
		if(getTitle().toString().equalsIgnoreCase("Water Bubbles Style")){
			TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.Gallery1);
			// Reads the resource id held at attribute index getIndexCount()-1 of the Gallery1
			// styleable, defaulting to -1.
			int resourceId = array.getResourceId(array.getIndexCount()-1, -1);
			String[] strIds = context.getResources().getStringArray(resourceId);
			resourceIds = new int[strIds.length];
			for(int i=0;i<strIds.length;i++){
				// keep only the resource name between the last '/' segment start and the file extension
				String nameStr = strIds[i].substring(strIds[i].indexOf('/')+1,strIds[i].lastIndexOf('.'));
				// For "res/drawable/item.png" the substring is "drawable/item". getIdentifier with
				// a null type accepts that type/name form and returns 0 for an unknown name.
				resourceIds[i] = context.getResources().getIdentifier(nameStr,null,context.getPackageName());
			}
			array.recycle();
		}
	}
	
	
	@Override
	protected View onCreateDialogView(){
		View  mView = View.inflate(getContext(),R.layout.heading,null);
		/* init title */
		mDialogTitle = getDialogTitle();
		if(mDialogTitle==null)
			mDialogTitle = getTitle();
		TextView headerTV =mView.findViewById(R.id.mtitle);
		headerTV.setText(mDialogTitle);
		/* init list */
		ListView listView=mView.findViewById(android.R.id.list);
		ListAdapter listAdapter=new ListAdapter(getContext(), R.layout.item, getEntries(), resourceIds, findIndexOfValue(getValue()), mDialogTitle.toString());
		listView.setAdapter(listAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    // findIndexOfValue gives -1 when the stored value is not among the entry values, which
	    // leaves no row checked.
	    listView.setItemChecked(findIndexOfValue(getValue()), true);
	    listView.setOnItemClickListener(this);
		return mView;
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (getEntries() == null || getEntryValues() == null) 
		    super.onPrepareDialogBuilder(builder);
		else{
		    // Until a row is tapped, the stored value (default "1") decides the index.
		    mClickedDialogEntryIndex = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
		    builder.setTitle(null);
		    // With no positive button, tapping a row is the only way to commit a choice.
		    builder.setPositiveButton(null,null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		mClickedDialogEntryIndex  = position;
		// Marking the positive button first makes the dismiss below reach onDialogClosed with
		// positiveResult true.
		onClick(getDialog(),DialogInterface.BUTTON_POSITIVE);
		getDialog().dismiss();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The index is -1 when the stored value matched no entry, so nothing is written then.
		// callChangeListener can still veto the value.
		if(positiveResult && mClickedDialogEntryIndex >=0 && getEntryValues()!=null){
			String value = getEntryValues()[mClickedDialogEntryIndex].toString();
			if(callChangeListener(value)){
				setValue(value);
			}
		}
	}
}
