// Stand-in for the Umeng share SDK (a share service that cannot be had here); it shares nothing.
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.listener.SocializeListeners;

/** The share controller; it never posts a share, so no listener is ever told. */
public class UMSocialService {

	public void registerListener(SocializeListeners.SnsPostListener listener) {
	}
}
