// Stand-in for the Umeng share SDK (a share service that cannot be had here); it shares nothing.
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

/** The share controller; it keeps its listeners and never posts a share. */
public class UMSocialService {
	private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}
}
