/*
 * Settings screen with three rows whose clicks all go to this activity's onClick: update check,
 * feedback and user agreement. Update runs a manual check through AppUpdateManager. Feedback opens
 * WebViewActivity with a page URL that contains the user id. Agreement opens AgreementActivity.
 */
package com.welsatec.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.logic.AppUpdateManager;
import com.welsatec.teacher.logic.LoginManager;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity{
	LinearLayout update_ll;
	LinearLayout feedback_ll;
	RelativeLayout agreement_rl;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settting);
		mContext = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		showTop("设置");
		
		update_ll=(LinearLayout) findViewById(R.id.update_ll);
		// Passing this compiles only because BaseActivity implements View.OnClickListener; the
		// clicks arrive in onClick below.
		update_ll.setOnClickListener(this);
		
		feedback_ll=(LinearLayout) findViewById(R.id.feedback_ll);
		feedback_ll.setOnClickListener(this);
		
		agreement_rl = (RelativeLayout) findViewById(R.id.agreement_rl);
		agreement_rl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Every click goes to BaseActivity first, then the three rows are handled here; other ids
		// fall through to default.
		super.onClick(v);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.update_ll:
			AppUpdateManager appUpdateManager = new AppUpdateManager(mContext);
			appUpdateManager.appCheckUpdateManually();
			break;
		case R.id.feedback_ll:
			intent.setClass(mContext, WebViewActivity.class);
			LoginManager loginManager = new LoginManager(mContext);
			// The logged-in uid is inserted as a path segment, followed by a fixed type of 2.
			bundle.putString("url", "http://wap.app-host.example/Mess/Feedback/index/uid/" + loginManager.getUid() + "/type/2.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.agreement_rl:
			intent.setClass(mContext, AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
