/*
 * Keeps the signed-in user's profile fields in shared preferences, one string key per field.
 * Getters turn a missing value into an empty string, so callers never receive null, and setters
 * write straight through. The Context is static, so every instance reads and writes through
 * whichever context was passed to the most recently built LoginManager.
 */
package com.welsatec.teacher.logic;

import android.content.Context;

import com.welsatec.teacher.util.SharePreferencesSettings;

public class LoginManager {
	
	
	private static Context context;
	
	

	public LoginManager(Context context) {
		LoginManager.context = context;
	}
	
	public  String getUid(){
		String uid = SharePreferencesSettings.getStringValue(context, "uid");
		if(uid == null){
			uid = "";
		}
		return uid;
	}
	
	

	public  String getMobile(){
		String mobile = SharePreferencesSettings.getStringValue(context, "mobile");
		if(mobile == null){
			mobile = "";
		}
		return mobile;
	}
	
	public  String getName(){
		String name = SharePreferencesSettings.getStringValue(context, "name");
		if(name == null){
			name = "";
		}
		return name;
	}
	
	public  String getHeadUrl(){
		String headUrl = SharePreferencesSettings.getStringValue(context, "headUrl");
		if(headUrl == null){
			headUrl = "";
		}
		return headUrl;
	}
	
	public  String getIntegral(){
		String integral = SharePreferencesSettings.getStringValue(context, "integral");
		if(integral == null){
			integral = "";
		}
		return integral;
	}
	
	
	public  String getDevId(){
		String dev_id = SharePreferencesSettings.getStringValue(context, "dev_id");
		if(dev_id == null){
			dev_id = "";
		}
		return dev_id;
	}
	
	public void setDevId(String dev_id){
		SharePreferencesSettings.setStringValue(context,"dev_id",dev_id);
	}
	

	public void setUid(String uid) {		
		SharePreferencesSettings.setStringValue(context,"uid",uid);
	}
	
	
	public void setName(String name){
		SharePreferencesSettings.setStringValue(context,"name",name);
	}
	
	public  void setMobile(String mobile){
		SharePreferencesSettings.setStringValue(context,"mobile",mobile);
	}
	
	public  void setHeadUrl(String headUrl){
		SharePreferencesSettings.setStringValue(context, "headUrl",headUrl);
	}
	
	public  void setIntegral(String integral){
		SharePreferencesSettings.setStringValue(context, "integral", integral);
	}
	
	
	
	/**
	 * Resets the profile keys to empty strings rather than removing them and leaves dev_id as it
	 * is. schoolList is written through the context argument, the other keys through the static
	 * one.
	 */
	public void clearUserInfo(Context context){
		setUid("");
		setMobile("");
        setHeadUrl("");
        setIntegral("");
		setName("");
		SharePreferencesSettings.setStringValue(context, "schoolList", "");
	}

}
