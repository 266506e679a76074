package com.welsatec.teacher.service.threadpool;

/** 
 * 使用该接口来管理TaskObject的执行情况,包含取消当前执行的操作
 */
public interface TaskHandle {
	/** 初始状态 */
	public static final int TASK_STATE_INITIALIZE = 0;
	/** 等待状态 */
	public static final int TASK_STATE_WAITING = 1;
	/** 正在执行 */
	public static final int TASK_STATE_RUNNING = 2;
	/** 已完成 */
	public static final int TASK_STATE_FINISHED = 3;
	/** 已取消 */
	public static final int TASK_STATE_CANCEL = 4;
	/** 已取消 正在运行*/
	public static final int TASK_STATE_CANCELRUNNING = 5;
	 
	/** 取消当前执行的操作 */
	public boolean cancel();

	/** 检查当前任务的状态 */
	public int getState();

	/** 返回管理的TaskObject */
	public TaskObject getTaskObject();
}
