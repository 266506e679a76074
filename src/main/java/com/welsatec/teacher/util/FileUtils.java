/*
 * Deletes depth-first, children before their parent, so each folder is empty when removed; failed
 * deletions are silently ignored.
 */
package com.welsatec.teacher.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 删除文件；文件夹则递归删除其内容后删除自身
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles != null) {
				for (File f : childFiles) {
					RecursionDeleteFile(f);
				}
			}
		}
		file.delete();
	}
}
