/*
 * Returns true only when the file existed and File.delete succeeded; a non-empty folder fails.
 */
package com.welsatec.teacher.service.baseData;

import java.io.File;

/**
 * 文件操作
 */
public class FileHelper {

	/**
	 * 删除文件，文件不存在时返回false
	 */
	public boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
