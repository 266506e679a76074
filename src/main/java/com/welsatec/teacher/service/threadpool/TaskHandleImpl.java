/*
 * Tracks one queued TaskObject's state and worker thread. cancel() and TaskQueue change state only
 * while holding the TaskQueue monitor, so a check and its action never interleave with a worker
 * taking or finishing the task.
 */
package com.welsatec.teacher.service.threadpool;

/**
 * TaskHandle 的实现：记录任务状态、执行线程，并可取消任务
 */
public class TaskHandleImpl implements TaskHandle {
	private final TaskQueue taskQueue;
	private final TaskObject taskObject;
	private volatile int state = TASK_STATE_INITIALIZE;
	private volatile Thread taskThread = null;

	protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}

	@Override
	public boolean cancel() {
		synchronized (taskQueue) {
			switch (state) {
			case TASK_STATE_INITIALIZE:
			case TASK_STATE_WAITING:
				// removeTask marks CANCEL only when it finds the handle; the next line covers a
				// handle it did not find.
				taskQueue.removeTask(this);
				state = TASK_STATE_CANCEL;
				taskObject.stopTimeoutTimer();
				taskObject.onCancelTask();
				return true;
			case TASK_STATE_RUNNING:
				taskObject.stopTimeoutTimer();
				// The queue re-checks RUNNING, marks CANCELRUNNING, tells the task and interrupts
				// its thread.
				taskQueue.terminateTaskRunning(taskThread, this);
				return true;
			// Finished or already cancelled tasks cannot be cancelled again.
			default:
				return false;
			}
		}
	}

	@Override
	public int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	@Override
	public TaskObject getTaskObject() {
		return taskObject;
	}

	/** 正在执行该任务的线程，未执行时为 null */
	public Thread getTaskThread() {
		return taskThread;
	}

	protected void setTaskThread(Thread taskThread) {
		this.taskThread = taskThread;
	}
}
