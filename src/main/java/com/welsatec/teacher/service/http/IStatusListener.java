/*
 * Failure callbacks; taskid is the id of the ConnectionTask that failed.
 */
package com.welsatec.teacher.service.http;

/**
 * 网络任务状态监听：连接出错与超时
 */
public interface IStatusListener {

	public void onConnError(int taskid, String msg);

	public void onTimeOut(int taskid, String msg);
}
