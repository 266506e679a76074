/*
 * Static helpers that ask Android's ConnectivityManager and TelephonyManager about the device's
 * network. getNetworkType is the only method that reads the telephony type, and it caches the
 * result in Variable.NETWORK_TYPE. Both isLowSpeedNetwork overloads read that cached value without
 * refreshing it, so they see whatever the last getNetworkType or getNetworkTypeName call stored.
 * initNetworkInfo sets Variable.net_proxy when the active non-Wi-Fi connection reports the extra
 * info cmwap.
 */
package com.welsatec.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welsatec.teacher.fusion.Variable;

/**
 * NetWorkUtil
 *
 */
public class NetWorkUtil {

	/**
	 * 判断当前网络是否连接.
	 * @param mActivity
	 * @return
	 * 
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connect = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect == null) {
			return false;
		} else {
			NetworkInfo[] netWorkInfos = connect.getAllNetworkInfo();
			if (netWorkInfos != null) {
				// Any network in the CONNECTED state counts, not only the active one; a missing
				// ConnectivityManager gives false.
				for (int i = 0; i < netWorkInfos.length; i++) {
					if (netWorkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	 /**
	  * Variable.net_proxy is only ever set to true here, never back to false.
	  */
	 public static void initNetworkInfo(Activity mActivity) {
		ConnectivityManager mag = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mag.getActiveNetworkInfo();
		if (info != null) {
			if (info.getTypeName() == null)
				return;
			// Wi-Fi connections skip the proxy check; for other connections the extra info string
			// decides.
			if (!info.getTypeName().equalsIgnoreCase("WIFI")) {
				if (info.getExtraInfo() == null)
					return;
				if (info.getExtraInfo().equals("cmwap")) {
					Variable.net_proxy = true;
				}
			}
			Log.i("==Main==", "FusionField.net_proxy=" + Variable.net_proxy);
		}
	}


	/**
	 * 判断wifi是否连接.
	 * @param context
	 * @return
	 * 
	 */
	public static boolean isWiFiConntected(Context context) {
		ConnectivityManager mag = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mag.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		if (info.getTypeName() == null)
			return false;
		// Wi-Fi must be both the active network type and connected, so an active Wi-Fi that is
		// still connecting gives false.
		return info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected();
	}
	
	
	/**
	 * 获取网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Variable.NETWORK_TYPE = telephonyManager.getNetworkType();
		Log.i("getNetworkType", "Variable.NETWORK_TYPE = " + Variable.NETWORK_TYPE);
		
		return Variable.NETWORK_TYPE;
	}
	
    /**
     * Maps the telephony type code to a name through a chain of comparisons; codes not listed,
     * such as LTE, fall back to UNKNOWN. Calling it also refreshes the cached
     * Variable.NETWORK_TYPE.
     */
    public static String getNetworkTypeName(Context context) {
        String strNetworkType = "UNKNOWN";
        int networkType = getNetworkType(context);
        if (TelephonyManager.NETWORK_TYPE_GPRS == networkType) {
            strNetworkType = "GPRS";
        } else if (TelephonyManager.NETWORK_TYPE_EDGE == networkType) {
            strNetworkType = "EDGE";
        } else if (TelephonyManager.NETWORK_TYPE_UMTS == networkType) {
            strNetworkType = "UMTS";
        } else if (TelephonyManager.NETWORK_TYPE_HSDPA == networkType) {
            strNetworkType = "HSDPA";
        } else if (TelephonyManager.NETWORK_TYPE_HSUPA == networkType) {
            strNetworkType = "HSUPA";
        } else if (TelephonyManager.NETWORK_TYPE_HSPA == networkType) {
            strNetworkType = "HSPA";
        } else if (TelephonyManager.NETWORK_TYPE_CDMA == networkType) {
            strNetworkType = "CDMA";
        } else if (TelephonyManager.NETWORK_TYPE_EVDO_0 == networkType) {
            strNetworkType = "EVDO_0";
        } else if (TelephonyManager.NETWORK_TYPE_EVDO_A == networkType) {
            strNetworkType = "EVDO_A";
        } else if (TelephonyManager.NETWORK_TYPE_1xRTT == networkType) {
            strNetworkType = "1xRTT";
        } else if (TelephonyManager.NETWORK_TYPE_IDEN == networkType) {
            strNetworkType = "IDEN";
        }
        
        return strNetworkType;
    }

	/**
	 * 判断是否低速网络
	 * @param context
	 * @return
	 */
	public static boolean isLowSpeedNetwork(Context context) {
		boolean bTempResult = false;
		
		// Wi-Fi is never low speed; otherwise the cached type decides, with UNKNOWN and GPRS
		// counted as slow. A cached EDGE code gives false here.
		if (isWiFiConntected(context)) {
			bTempResult = false;
		} else {
			int networkType = Variable.NETWORK_TYPE;
			bTempResult = networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN	|| networkType == TelephonyManager.NETWORK_TYPE_GPRS;
			Log.i("isLowSpeedNetwork", "isLowSpeedNetwork = " + bTempResult);
		}
		
		return bTempResult;
	}

	
	/**
	 * 判断是否低速网络
	 * @param context
	 * @param bEGDELowspeed
	 * 	表示是否将EDGE作为低速网络，true:低速网络，false:高速网络
	 * @return
	 */
	public static boolean isLowSpeedNetwork(Context context, boolean bEGDELowspeed) {
		boolean bTempResult = false;
		
		if (isWiFiConntected(context)) {
			bTempResult = false;
		} else {
			int networkType = Variable.NETWORK_TYPE;
			bTempResult = networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || networkType == TelephonyManager.NETWORK_TYPE_GPRS;
			
			// EDGE joins the slow set only on request, so EDGE gives true when bEGDELowspeed is
			// true and false otherwise.
			if (bEGDELowspeed && networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
				bTempResult = true;
			}

			Log.i("isLowSpeedNetwork", "isLowSpeedNetwork = " + bTempResult);
		}
		
		return bTempResult;
	}
}
