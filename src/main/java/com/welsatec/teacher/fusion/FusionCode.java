/*
 * Static values shared by the whole app; TEMPFILE_PATH is computed once, when the class is first
 * loaded.
 */
package com.welsatec.teacher.fusion;

import android.os.Environment;

/**
 * 全局常量
 */
public class FusionCode {
	/** 屏幕宽高，Main启动时设置 */
	public static int deviceWidth;
	public static int deviceHeight;

	/**
	 * 图片暂存文件夹，以"/"结尾。路径含"growth"，CreateDocActivity据此认出已在此处的图片。
	 */
	public static String TEMPFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/growth/temp/";
}
