/*
 * Base screen that records every created activity in one static list, so exit() can finish them
 * all at once. It also provides the top bar, the back button, toasts and one lazily built progress
 * dialog per screen. Subclasses must call super.onCreate and super.onDestroy to keep the list
 * accurate. They must call showTop only after setContentView, with a layout that contains
 * top_title and btn_back, or the lookups return null.
 */
package com.welsatec.teacher.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatec.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：顶部栏、返回、提示、网络等待对话框与退出应用
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 当前打开的界面，exit() 时全部关闭 */
	private static final List<Activity> openActivities = new ArrayList<Activity>();

	private ProgressDialog netDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		openActivities.remove(this);
		closeNetDialog();
		super.onDestroy();
	}

	/**
	 * 显示顶部栏标题，返回按钮关闭当前界面
	 */
	public void showTop(String title) {
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(title);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Subclasses that override onClick should call super first, as ImageZoomActivity does, or
		// the back button stops closing the screen.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * 显示提示，可在任意线程调用
	 */
	public void showToast(final Context context, final String msg) {
		// Any context can be passed; when called on the UI thread the toast is shown immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示网络请求等待对话框
	 */
	public void showNetDialog() {
		showNetDialog(R.string.tips_str, R.string.net_work_request_str);
	}

	public void showNetDialog(int titleRes, int messageRes) {
		// One dialog per screen, built on first use and reused afterwards, cancelable with the
		// back key.
		if (netDialog == null) {
			netDialog = new ProgressDialog(this);
			netDialog.setCancelable(true);
		}
		// Title and message are refreshed even when the dialog is already showing, so a second
		// call only changes its text.
		netDialog.setTitle(getString(titleRes));
		netDialog.setMessage(getString(messageRes));
		// Never shown twice or on a finishing screen; unlike closeNetDialog this is not posted, so
		// call it on the UI thread.
		if (!netDialog.isShowing() && !isFinishing()) {
			netDialog.show();
		}
	}

	/**
	 * 关闭网络请求等待对话框，可在任意线程调用
	 */
	public void closeNetDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (netDialog != null && netDialog.isShowing()) {
					netDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 退出应用：关闭所有打开的界面，并发送退出广播
	 */
	public void exit() {
		// Iterates over a copy so removals made by onDestroy cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(openActivities)) {
			activity.finish();
		}
		// Finishing the screens is not the whole exit; receivers listening for this action are
		// told as well.
		sendBroadcast(new Intent("gsmcc_finish"));
	}
}
