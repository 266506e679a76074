package com.welsatec.teacher.service.threadpool;

import java.util.TimerTask;

/**
 * 线程池执行的任务
 */
public interface TaskObject {
	/** 响应码 操作成功 */
	public final static int RESPONSE_SUCCESS = 0;
	/** 响应码                  任务执行前超时  */
	public final static int RESPONSE_TIMEOUT_ONRUN = 1;
	/** 响应码                  任务执行中超时  */
	public final static int RESPONSE_TIMEOUT_RUNNING = 2;
	/** 执行操作 */
	public void runTask() throws InterruptedException;

	/** 取消当前操作 */
	public void onCancelTask();

	/**
	 * 执行响应
	 * 
	 * @param responseCode 响应码                  任务执行前超时       任务执行中超时
	 */
	public void onTaskResponse(int responseCode);
	
	/**
	 * 任务开始计时执行
	 */
	public void startTimeoutTimer();
	
	/**
	 * 停止超时计时
	 */
	public void stopTimeoutTimer();
	
	/**
	 * 设置时间戳
	 * @param timestamp 时间戳
	 */
	public void setTimeStamp(int timestamp);

	/**
	 * 获取时间戳
	 */
	public int getTimeStamp();
	
	/**
	 * 设置超时
	 * 
	 * @param timeoutTask 超时任务实体
	 */
	public void setTimeoutTask(TimerTask timeoutTask);
}
