/*
 * Holds where to go back to after a screen closes: the activity class, the Bundle for it, and
 * whether it should reload its data.
 */
package com.welsatec.teacher.model;

import android.os.Bundle;

public class ActivityRebackInfo {
	
	public Class backClass = null;    //返回的Activity Class
	public Bundle backClassBundle = null;   //返回的Activity Bunble
	public boolean backRefresh = false;  //是否刷新返回数据。
	
	public ActivityRebackInfo(){
		
	}

	public Class getBackClass() {
		return backClass;
	}

	public void setBackClass(Class backClass) {
		this.backClass = backClass;
	}

	public Bundle getBackClassBundle() {
		return backClassBundle;
	}

	public void setBackClassBundle(Bundle backClassBundle) {
		this.backClassBundle = backClassBundle;
	}
	
	
	
	
	
}
