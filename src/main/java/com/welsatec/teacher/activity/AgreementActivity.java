/*
 * Shows the user agreement layout with a top bar titled 用户协议 whose back button closes the screen.
 */
package com.welsatec.teacher.activity;

import android.os.Bundle;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		showTop("用户协议");
	}
}
