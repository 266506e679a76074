/*
 * Workers block in takeTask until addTask notifies them. They mark the handle RUNNING with their
 * own thread, run the task outside the lock, then settle its state under the lock again.
 * TaskHandleImpl.cancel takes the same monitor, so every state change on a handle is serialized.
 */
package com.welsatec.teacher.service.threadpool;

import java.util.LinkedList;

/**
 * 任务队列：固定数量的工作线程按先后顺序执行 TaskObject，
 * 每个任务从入队起计时，超时由 TimeoutTask 处理
 */
public class TaskQueue {
	private final LinkedList<TaskHandleImpl> waitingTasks = new LinkedList<TaskHandleImpl>();

	public TaskQueue(int threadCount) {
		for (int i = 0; i < threadCount; i++) {
			Thread worker = new Thread(new Worker(), "task-worker-" + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * 添加任务并开始超时计时
	 */
	public TaskHandle addTask(TaskObject taskObject) {
		TaskHandleImpl handle = new TaskHandleImpl(this, taskObject);
		synchronized (this) {
			handle.setState(TaskHandle.TASK_STATE_WAITING);
			waitingTasks.addLast(handle);
			// The timeout task and its timer start at enqueue, so time spent waiting in the queue
			// counts toward the timeout.
			taskObject.setTimeoutTask(new TimeoutTask(this, handle));
			taskObject.startTimeoutTimer();
			notifyAll();
		}
		return handle;
	}

	/**
	 * 从等待队列中移除任务
	 */
	public synchronized boolean removeTask(TaskHandleImpl handle) {
		boolean removed = waitingTasks.remove(handle);
		if (removed) {
			handle.setState(TaskHandle.TASK_STATE_CANCEL);
		}
		return removed;
	}

	/**
	 * 终止正在执行的任务：通知任务取消并中断其线程，线程继续处理后面的任务
	 */
	public synchronized void terminateTaskRunning(Thread thread, TaskHandleImpl handle) {
		if (handle.getState() != TaskHandle.TASK_STATE_RUNNING) {
			return;
		}
		handle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		handle.getTaskObject().onCancelTask();
		if (thread != null) {
			thread.interrupt();
		}
	}

	private synchronized TaskHandleImpl takeTask() throws InterruptedException {
		// A loop rather than an if, so a spurious or shared wakeup goes back to waiting.
		while (waitingTasks.isEmpty()) {
			wait();
		}
		TaskHandleImpl handle = waitingTasks.removeFirst();
		handle.setTaskThread(Thread.currentThread());
		handle.setState(TaskHandle.TASK_STATE_RUNNING);
		return handle;
	}

	private class Worker implements Runnable {
		@Override
		public void run() {
			while (true) {
				TaskHandleImpl handle;
				try {
					handle = takeTask();
				} catch (InterruptedException e) {
					// An interrupt while waiting only restarts the loop.
					continue;
				}
				try {
					handle.getTaskObject().runTask();
				} catch (InterruptedException e) {
					// 任务被终止
				} catch (RuntimeException e) {
					// A runtime failure is printed and the worker goes on to the next task.
					e.printStackTrace();
				}
				// Done under the lock, so terminateTaskRunning, which interrupts only while the
				// state is RUNNING, cannot leave an interrupt flag that would carry over to the
				// next task.
				synchronized (TaskQueue.this) {
					// A handle already marked CANCELRUNNING keeps that state; only normal
					// completion becomes FINISHED.
					if (handle.getState() == TaskHandle.TASK_STATE_RUNNING) {
						handle.getTaskObject().stopTimeoutTimer();
						handle.setState(TaskHandle.TASK_STATE_FINISHED);
					}
					handle.setTaskThread(null);
					// 清除终止时留下的中断标记，线程继续工作
					Thread.interrupted();
				}
			}
		}
	}
}
