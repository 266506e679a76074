/*
 * Static helpers that read this app's own package info and Android's running-task list. They give
 * the version code and name from PackageManager, tell whether this package owns the front task or
 * any of the first 100 running tasks, and decide whether data saving applies from the network
 * state and a stored preference. Version lookups print any failure and fall back to 0 or an empty
 * string.
 */
package com.welsatec.teacher.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.List;

public class ApplicationUtil {

	/**
	 * Returns 0 when the package lookup throws, so a failure reads the same as a real version code
	 * of 0.
	 */
	public static int getVersionCode(Context context) {
		PackageManager pm;
		PackageInfo pi;
		int versioncode = 0;
		try {
			pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			versioncode =  pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}

	/**
	 * 获取版本名称 
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		// Stays empty only when the lookup throws; every exception is caught here, not just
		// NameNotFoundException.
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 判断本应用程序是否是当前的活动界面
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTopActivity(Context context) {
		boolean isTop = false;

		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns just the most recent, which is the one in front.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// Any activity of this package on top counts, since only the package names are
			// compared.
			if (packageName.equals(topActivity.getPackageName())) {
				isTop = true;
			}
		}
		if (isTop) {
			Log.i("ApplicationUtil", "--- isTopActivity true---");
		} else {
			Log.i("ApplicationUtil", "--- isTopActivity false ---");
		}
		return isTop;
	}

	public static boolean isApplicationRunning(Context context) {

		// activity管理器
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 所有运行中的任务
		List<RunningTaskInfo> list = manager.getRunningTasks(100);
		boolean isAppRunning = false;
		// 包名
		String MY_PKG_NAME = context.getPackageName();
		// Scans up to 100 running tasks. A match on either the top or the base activity counts.
		for (RunningTaskInfo info : list) {
			// 栈顶程序或栈底程序有一个是该程序
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				Log.i("ApplicationUtil", info.topActivity.getPackageName()
						+ " info.baseActivity.getPackageName()="
						+ info.baseActivity.getPackageName());
				// find it, break
				break;
			}
		}
		return isAppRunning;
	}
	
	/**
	 * Example: on mobile data with flowMode stored as 1 this returns true; on Wi-Fi it returns
	 * false whatever flowMode holds, and a missing key reads as 0.
	 */
	public static boolean isDataSavingModeEnabled(Context context){
		//非wifi模式 省流量模式不为关闭 则显示省流量模式
		boolean showDataSavingMode = false;
		if(!NetWorkUtil.isWiFiConntected(context)){
			int flowMode = SharePreferencesSettings.getIntValue(context,
					"flowMode", 0);
			if(flowMode != 0){
				showDataSavingMode = true;
			}
		}
		return showDataSavingMode;
	}
}
