/*
 * Builds a dialog with two caller-configured buttons and a cancel control, inflated from one
 * layout. Both constructors set the layout as content and run initView, which caches the views the
 * listener setters depend on. Only cancel closes the dialog by itself.
 */
package com.welsatec.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsatec.teacher.R;

public class PhotoDialog extends Dialog {
	
	private Context mContext;
	private View convertView;
	private Button first_btn,second_btn;
	/**
	 * Declared as a TextView, not a Button, so the cast in initView matches however the layout
	 * defines it.
	 */
	private TextView cancel_btn;
	
	public PhotoDialog(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.photo_dialog, null);  
		setContentView(convertView); 	
		initView();
	}
	
	public PhotoDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.photo_dialog, null);  
		setContentView(convertView); 	
		initView();
	}
	
	private void initView() {
		first_btn = (Button) convertView.findViewById(R.id.first_btn);
		second_btn = (Button) convertView.findViewById(R.id.second_btn);
		cancel_btn = (TextView) convertView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Replaces any earlier listener; the dialog stays open after a click unless the listener
	 * dismisses it.
	 */
	public void setFirstBtnOnClickListener(View.OnClickListener listener) {
		first_btn.setOnClickListener(listener);
	}
	
	public void setSecondBtnOnClickListener(View.OnClickListener listener) {
		second_btn.setOnClickListener(listener);
	}
}
