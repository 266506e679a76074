/*
 * Process-wide singleton that hands ConnectionTask objects to one TaskQueue of four workers, so at
 * most four requests run at once and the rest wait in arrival order.
 */
package com.welsatec.teacher.service.http;

import com.welsatec.teacher.service.threadpool.TaskHandle;
import com.welsatec.teacher.service.threadpool.TaskQueue;

/**
 * 网络请求调度：把 ConnectionTask 交给线程池执行
 */
public class ConnectionLogic {
	private static ConnectionLogic instance = null;
	private final TaskQueue taskQueue = new TaskQueue(4);

	private ConnectionLogic() {
	}

	public static synchronized ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	public TaskHandle addRequest(ConnectionTask task) {
		return taskQueue.addTask(task);
	}
}
