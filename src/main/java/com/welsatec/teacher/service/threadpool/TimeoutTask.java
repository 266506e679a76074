/*
 * Timer callback that acts on a task once its time limit passes, choosing by the handle's current
 * state: a waiting task is handed to taskQueue.removeTask and told RESPONSE_TIMEOUT_ONRUN, a
 * running task has its thread passed to terminateTaskRunning and is told RESPONSE_TIMEOUT_RUNNING.
 */
package com.welsatec.teacher.service.threadpool;

import java.util.TimerTask;

/*
 * 任务超时监听
 */
public class TimeoutTask extends TimerTask {
	private TaskQueue taskQueue = null;
	private TaskHandleImpl taskHandle = null;

	protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle) {
		this.taskQueue = taskQueue;
		this.taskHandle = taskHandle;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		if (taskHandle != null && taskQueue != null) {
			switch (taskHandle.getState()) {
			// 等待状态
			case TaskHandle.TASK_STATE_WAITING:
				taskQueue.removeTask(taskHandle);
				taskHandle.getTaskObject().onTaskResponse(
						TaskObject.RESPONSE_TIMEOUT_ONRUN);
				break;
			// 正在执行
			case TaskHandle.TASK_STATE_RUNNING:
				taskQueue.terminateTaskRunning(taskHandle.getTaskThread(),
						taskHandle);
				taskHandle.getTaskObject().onTaskResponse(
						TaskObject.RESPONSE_TIMEOUT_RUNNING);
				break;
			// Every other state, such as finished or cancelled, gets no action and no response, so
			// a timer that fires late does nothing.
			default:
				break;
			}
		}
	}
}
