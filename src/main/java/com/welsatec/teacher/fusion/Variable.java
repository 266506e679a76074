/*
 * Mutable static fields shared by every screen for the life of the process; each value lasts until
 * some code overwrites it.
 */
package com.welsatec.teacher.fusion;

import java.util.Map;

/**
 * 全局变量：运行期间各界面共享、可读写的状态
 */
public class Variable {

	/** 服务器地址 */
	public static String SERVER_SOFT_URL = "http://wap.school-app.example";

	/** 图片服务器地址；AsyncImageLoader 不加载与之相同的地址 */
	public static String SERVER_IMAGE_URL = SERVER_SOFT_URL + "/pic/";

	/** 网络请求时间戳（Request 交给 ConnectionTask.setTimeStamp） */
	public static int HTTP_TIMEOUT = 30000;

	/** 当前选择的班级 */
	public static Map<String, Object> currentClassMap = null;

	/** 当前选择的学校 */
	public static Map<String, Object> currentSchoolMap = null;

	/** 本次运行是否已自动检测过版本 */
	public static boolean isCheckUpdate = false;

	/** 定位得到的纬度、经度 */
	public static double lat = 0;
	public static double lng = 0;

	/** 是否使用代理网络 */
	public static boolean net_proxy = false;

	/** 最近一次读到的移动网络类型 */
	public static int NETWORK_TYPE = 0;
}
