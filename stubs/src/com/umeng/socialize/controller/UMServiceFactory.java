// Stand-in for the Umeng share SDK (a share service that cannot be had here); it shares nothing.
package com.umeng.socialize.controller;

/** Hands out the share controller. */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
