/*
 * Works on the views under one root: bindButtons attaches a click listener to each Button in the
 * tree, and the setters find a view by id and return false when it is absent.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ViewButtonHelper {
	ViewGroup rootView;

	public ViewButtonHelper(Context context, ViewGroup rootView) {
		this.rootView = rootView;
	}
	
	public int bindButtons(View.OnClickListener listener) {
		return bindButtonsIn(this.rootView, listener);
	}
	
	/**
	 * Recurses into every child ViewGroup and counts the Buttons it binds; a root holding two
	 * buttons plus a layout with one more returns 3.
	 */
	protected int bindButtonsIn(ViewGroup rootView, View.OnClickListener listener) {
		int count = 0;
		
		final int childCount = rootView.getChildCount();

		for(int i = 0; i < childCount; i ++) {
            final View childView = rootView.getChildAt(i);
            
            if (childView instanceof ViewGroup) {
            	count += bindButtonsIn((ViewGroup) childView, listener);
            }else if(childView instanceof Button) {
            	childView.setOnClickListener(listener);
            	count ++;
            }
          }
		
		return count;
	}

	public boolean setViewVisibility(int id, int visibility) {
		View view = rootView.findViewById(id);
		
		if(view != null){
			view.setVisibility(visibility);
			
			return true;
		}
		
		return false;
	}
	
	public boolean setViewText(int id, CharSequence text){
		View buttonView = rootView.findViewById(id);
		
		// Returns true whenever the view exists, even when it is not a TextView and no text is
		// set.
		if(buttonView != null){
			if (buttonView instanceof Button) {
				((Button)buttonView).setText(text);
			}else if (buttonView instanceof TextView) {
				((TextView)buttonView).setText(text);
			}
			
			return true;
		}
		
		return false;
	}
	
	public boolean setViewSelected(int id, boolean selected){
		// The cast needs the id to name a Button; any other view type throws ClassCastException.
		Button buttonView = (Button) rootView.findViewById(id);
		if(buttonView != null){
			buttonView.setSelected(selected);
			
			return true;
		}
		
		return false;
	}
}
