/*
 * Holds the row widgets of a list item and also serves as a binder that puts Bitmaps into
 * ImageViews and Strings into EditTexts.
 */
package com.welsatec.teacher.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public final class ViewHolder implements SimpleAdapter.ViewBinder {
	public ImageView image;
	public TextView title;
	public TextView type;
	public TextView time;
	public TextView text;
	public EditText edittext;
	public CheckBox checkbox;
	public CheckBox readCheckBox;
	public Button btn_1;
	public Button btn_2;
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		// Returning true marks the view as bound. Any other pairing returns false, so
		// SimpleAdapter applies its own default binding.
		if(view instanceof ImageView & data instanceof Bitmap){
			ImageView iv = (ImageView)view;
			Bitmap bm = (Bitmap)data;
			iv.setImageBitmap(bm);
			return true;
		}else if(view instanceof EditText & data instanceof String){
			EditText edit = (EditText)view;
			edit.setText((String)data);
			return true;
		}
		return false;
	}
}
