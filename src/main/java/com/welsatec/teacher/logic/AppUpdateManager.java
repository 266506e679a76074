/*
 * Asks the server whether a newer app build exists and, when one does, opens AppUpdateActivity
 * with its download details. Both check methods record the installed version code and then send
 * the same versionUpgrade request. The reply arrives as a Message on checkVersionHandler, which
 * compares the server's version with that stored code. A check must therefore be started through
 * one of these methods before a reply is handled. The manual path differs only in showing a toast
 * when nothing newer is offered.
 */
package com.welsatec.teacher.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.AppUpdateActivity;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.service.request.LoginRequest;
import com.welsatec.teacher.util.ApplicationUtil;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/*
 * 检测版本更新
 * */
public class AppUpdateManager {
	
	private String TAG = AppUpdateManager.class.getSimpleName();
	
	LoginManager loginManager = null;
	
	public AppUpdateManager(Context context) {
		this.context = context;
	}

	private Context context;
	/**
	 * Set by the manual check and never cleared here, so once it is true, later replies on this
	 * instance also show the no-update toast.
	 */
	private boolean isManuallyCheck = false;  //判断是否手动检测
	private int currentVersionCode;
	
/*
 * 自动 检测版本
 * */
	public void appCheckUpdate(){
		// This is a process-wide flag set before the request goes out, so once any instance has
		// checked automatically, further automatic calls do nothing.
		if(!Variable.isCheckUpdate){
		Variable.isCheckUpdate = true;
		LoginRequest loginRequest = new LoginRequest();
		currentVersionCode = ApplicationUtil.getVersionCode(context);
		loginRequest.versionUpgrade(checkVersionHandler, "2", "1", currentVersionCode + "");
		}
		
	}
	
/*
 * 手动 检测版本
 * */
	public void appCheckUpdateManually() {
		isManuallyCheck = true;
		LoginRequest loginRequest = new LoginRequest();
		currentVersionCode = ApplicationUtil.getVersionCode(context);
		loginRequest.versionUpgrade(checkVersionHandler, "2", "1", currentVersionCode + "");		
	}
	
	
	/**
	 * 版本更新检测。如果有新版本就更新
	 */

	private Handler checkVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int requestWhat = msg.what;
			Object resObject = msg.obj;

			switch (requestWhat) {
			// Only what 300 is handled, and the reply is read as a JSON string. A parse failure,
			// missing key, wrong type or non-BaseActivity context lands in the catch and is only
			// printed.
			case 300:
				try {
								
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> resJson = mapper.readValue(
							(String) resObject, Map.class);
					if (resJson != null) {
						String success = resJson.get("isSuccess").toString();
						if("T".equals(success)){
							Map versionMap= (Map)resJson.get("data");
							if(versionMap.isEmpty()){
								if(isManuallyCheck){
									((BaseActivity)context).showToast(context,context.getResources().getString(R.string.no_new_version_str));
								}
								Log.i(TAG, "---版本检测更新，不需要更新...---");
							}else{
							int newVersionCode = Integer.parseInt(versionMap.get("version").toString());
							String versionName = versionMap.get("displayVersion").toString();
							String newUrl = versionMap.get("downUrl").toString();
							String updateReason = versionMap.get("updateReason").toString();
							// Example: installed code 12 and server version 13 open the update
							// screen, while a server version of 12 or lower does nothing.
							if(currentVersionCode < newVersionCode){ // 服务器 版本高，说明可以 更新
								Intent intent = new Intent();
								intent.setClass(context, AppUpdateActivity.class);
								intent.putExtra("newUrl", newUrl);
								intent.putExtra("versionName", versionName);
								intent.putExtra("isCompatible", false);
								intent.putExtra("des", updateReason);
								context.startActivity(intent);	
							}
						}
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

}
