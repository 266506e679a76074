// Stand-in for the Umeng share SDK (a share service that cannot be had here); it shares nothing.
package com.umeng.socialize.bean;

/** Share platforms. */
public enum SHARE_MEDIA {
}
