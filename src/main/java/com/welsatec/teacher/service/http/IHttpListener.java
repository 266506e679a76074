/*
 * Callbacks a download ConnectionTask makes on its worker thread after saving or failing.
 */
package com.welsatec.teacher.service.http;

/**
 * 下载监听：文件保存完成或失败
 */
public interface IHttpListener {

	/**
	 * @param savePath 文件保存的路径
	 */
	public void onDownloadFinish(String savePath);

	public void onDownloadError(String msg);
}
