/*
 * Builds a dialog that shows a title, an optional message and cancel/confirm buttons from one
 * inflated layout. Both constructors inflate the same layout, install it as the content view, then
 * run initView, which caches the child views that every setter later uses. Cancel dismisses the
 * dialog by default; confirm does nothing until setConfirmListener gives it a listener.
 */
package com.welsatec.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.util.Util;

public class ConfirmCancelDialog extends Dialog {
	
	private Context mContext;
	private View convertView;
	private Button cancelBtn;
	private Button confirmBtn;
	private TextView contentTV;
	private TextView titleTV;
	
	public ConfirmCancelDialog(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.confirm_cancel_dialog, null);  
		setContentView(convertView); 	
		initView();
	}
	
	public ConfirmCancelDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.confirm_cancel_dialog, null);  
		setContentView(convertView); 	
		initView();
	}
	
	private void initView() {
		titleTV = (TextView) convertView.findViewById(R.id.title_tv);
		contentTV = (TextView) convertView.findViewById(R.id.content_tv);
		cancelBtn = (Button) convertView.findViewById(R.id.cancel_btn);
		// Default cancel behaviour; setCancelListener replaces this listener, so a caller's
		// listener must call dismiss itself if the dialog should still close.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmBtn = (Button) convertView.findViewById(R.id.confirm_btn);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		cancelBtn.setOnClickListener(listener);
	}
	
	/**
	 * When Util.isStringEmpty accepts the string, the divider is hidden together with the message
	 * so no empty band is left; the text is still assigned in both cases.
	 */
	public void setContent(String str) {
		if (Util.isStringEmpty(str)){
			convertView.findViewById(R.id.divider).setVisibility(View.GONE);
			contentTV.setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			contentTV.setVisibility(View.VISIBLE);
		
		}
		contentTV.setText(str);
	}
	
	/**
	 * A String argument resolves to this overload instead of Dialog.setTitle(CharSequence), so the
	 * title goes into the layout's own TextView; null is shown as an empty title.
	 */
	public void setTitle(String title){
		if (title == null){
			this.titleTV.setText("");
		}else{
			this.titleTV.setText(title);
		}
	}

}
