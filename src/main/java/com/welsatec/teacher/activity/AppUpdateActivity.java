/*
 * Shows an update prompt sized to nine tenths of the screen width and filled from the launching
 * intent's version name, description, download URL and compatibility flag. The flag decides what
 * the cancel button does: when true it calls exit(); otherwise it stores the current time under
 * the "updateTime" preference and closes the prompt. In both cases the confirm button opens the
 * download URL with ACTION_VIEW if the URL is non-empty, then finishes. A first Back press is
 * swallowed, so the prompt is normally left through its buttons.
 */
package com.welsatec.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.util.SharePreferencesSettings;
import com.welsatec.teacher.util.Util;

/**
 * 应用更新
 */
public class AppUpdateActivity extends BaseActivity {
	private TextView textAppVersion = null;
	private TextView textVersionDes = null; 
	private Button btnOk = null;
	private Button btnCancle = null;
	private String urlString;
	private String msgContent;
	private Boolean isCompatible;
	private String versionNameString;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.setContentView(R.layout.update_dialog);
		
		//设置 布局宽度为屏幕宽度的9/10
		WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: on a display 1080 pixels wide, the width becomes (int)(1080 * 0.9) = 972.
        lp.width = (int)(display.getWidth() * 0.9); //设置dialog宽度为屏幕的9/10
        getWindow().setAttributes(lp);        
		
		textAppVersion = (TextView) findViewById(R.id.app_version);
		textVersionDes = (TextView) findViewById(R.id.app_version_content);
		btnOk = (Button) findViewById(R.id.button1);
		btnCancle = (Button) findViewById(R.id.button2);
		
		Intent mIntent = getIntent();
		urlString = mIntent.getStringExtra("newUrl");
        msgContent = mIntent.getStringExtra("des");
        // A missing extra yields false, so the cancel button then means "later" rather than exit.
        isCompatible = mIntent.getBooleanExtra("isCompatible", false);
        versionNameString = mIntent.getStringExtra("versionName");
        //版本升级描述
        textVersionDes.setText(msgContent);
        //版本升级编号
        textAppVersion.setText(versionNameString);
        
        //true:取消按钮退出应用 false:取消按钮稍后更新
        if (isCompatible.equals(true)) {
        	btnCancle.setText(R.string.update_exit);
        	btnOk.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// With no "newUrl" extra, urlString is null: nothing is opened, but the prompt
        			// still closes.
        			if (null != urlString && !"".equals(urlString)) {
        				downloadFileByBrowser();
        			}
        			finish();
        		}
		    });
        		
			btnCancle.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			exit(); 
        		}
			});
       }else {
    	    btnCancle.setText(R.string.update_later);
    	    btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != urlString && !"".equals(urlString)) {
						  downloadFileByBrowser();
					}
					finish();
				}
			});
			
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleUpdateLater();
					finish();
				}
			});
        }
	}
	
	 //通过浏览器下载新版本
	 private void downloadFileByBrowser(){
	    	Uri uri  = Uri.parse(urlString);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
	       
	 }	
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            // Only the first Back event is consumed; repeat events from a held key fall
	            // through to the default handling.
	            if (event.getRepeatCount() == 0) {
	                return true ;
	            }
	            break ;
	        }
		return super.onKeyDown(keyCode, event);
	}
	 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 稍后安装
	 */
	public void handleUpdateLater() {
		String timeFlag = "updateTime";
		// The stored string comes from this pattern, so it can be read back later with the same
		// format.
		String timeNow = Util.getDate("yyy-MM-dd HH:mm:ss");
		SharePreferencesSettings.setStringValue(mContext, timeFlag, timeNow);
	}
}
