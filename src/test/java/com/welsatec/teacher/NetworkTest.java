/*
 * Drives Request and ConnectionTask against the base class's server and against a local socket
 * that accepts but never answers, and checks the `what` codes the shared handler receives: 310 on
 * an HTTP error, 311 on a timeout, 300 for the answer of an existing path. Every message lands in
 * `messages`, and waitForMessage polls that list through the base class's waitFor. The queue test
 * uses a one-worker TaskQueue, so the second task must wait behind the first and both timeout
 * paths show up in a fixed order.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.logic.MainManager;
import com.welsatec.teacher.service.http.ConnectionTask;
import com.welsatec.teacher.service.request.Request;
import com.welsatec.teacher.service.threadpool.TaskHandle;
import com.welsatec.teacher.service.threadpool.TaskQueue;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What Request's calls bring to their handlers on an HTTP error, and the queue's timeouts. */
public class NetworkTest extends AppTestBase {
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The Looper recycles a message once handleMessage returns, so a copy is kept; storing
			// msg itself would later read cleared fields.
			messages.add(Message.obtain(msg));
		}
	};

	/**
	 * count is 1-based: waitForMessage(2) blocks until two messages exist and returns the second.
	 */
	private Message waitForMessage(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.size() >= count;
			}
		});
		return messages.get(count - 1);
	}

	@Test
	public void anHttpErrorReachesTheHandlerAs310() throws Exception {
		Request missing = new Request(Variable.SERVER_SOFT_URL + "/no/such/path");
		missing.setHandler(handler);
		missing.sendPostRequest("{}", Variable.HTTP_TIMEOUT);
		assertEquals(310, waitForMessage(1).what);
	}

	/** A running task past its timeout is terminated; a waiting one is taken off the queue. */
	@Test
	public void theQueueTimesOutRunningAndWaitingTasks() throws Exception {
		// Port 0 takes any free port. This socket accepts connections but never writes, so a
		// request to it can end only by its timeout.
		final ServerSocket silent = new ServerSocket(0);
		final List<Socket> accepted = new ArrayList<Socket>();
		// Records every accepted connection. Closing `silent` in the finally block makes accept
		// throw, which ends the loop.
		Thread acceptor = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = silent.accept();
						synchronized (accepted) {
							accepted.add(socket);
						}
					}
				} catch (Exception e) {
					// closed
				}
			}
		};
		acceptor.start();
		try {
			String url = "http://localhost:" + silent.getLocalPort() + "/slow";
			// A single worker: `running` holds it, so `waiting` stays queued.
			TaskQueue queue = new TaskQueue(1);
			Request first = new Request();
			first.setHandler(handler);
			ConnectionTask running = task(first, url, 1500);
			Request second = new Request();
			second.setHandler(handler);
			// `waiting` times out after 300 ms while `running` still holds the worker, so the
			// first 311 is its own and its state is CANCEL. The second 311 comes from `running`
			// after about 1500 ms, with state CANCELRUNNING.
			ConnectionTask waiting = task(second, url, 300);
			final TaskHandle runningHandle = queue.addTask(running);
			final TaskHandle waitingHandle = queue.addTask(waiting);

			assertEquals(311, waitForMessage(1).what);
			assertEquals(TaskHandle.TASK_STATE_CANCEL, waitingHandle.getState());
			assertEquals(TaskHandle.TASK_STATE_RUNNING, runningHandle.getState());

			assertEquals(311, waitForMessage(2).what);
			assertEquals(TaskHandle.TASK_STATE_CANCELRUNNING, runningHandle.getState());
			// The pause lets any late connection arrive; exactly one accepted socket shows the
			// queued task never connected.
			Thread.sleep(300);
			synchronized (accepted) {
				assertEquals("the waiting task never ran", 1, accepted.size());
			}
			// Drains the main looper so a late message from the terminated connection would be
			// counted before the size check.
			shadowIdle();
			assertEquals("no error after the timeout", 2, messages.size());

			// The worker goes on with the next task.
			Request third = new Request();
			third.setHandler(handler);
			// A third task on the same queue, against a real path, still gets its 300 answer, so
			// the worker was freed after the termination.
			queue.addTask(task(third, Variable.SERVER_SOFT_URL + "/teacher/getNoticeList", 5000));
			assertEquals(300, waitForMessage(3).what);
		} finally {
			silent.close();
		}
	}

	private void shadowIdle() {
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a task bound to `handler` and to the shared MainManager.timer, with request type 0
	 * and a fixed JSON body; `listener` is the Request that gets the result.
	 */
	private ConnectionTask task(Request listener, String url, int timeout) {
		ConnectionTask task = new ConnectionTask(listener, timeout, handler);
		task.setTimer(MainManager.timer);
		task.setHttpUrl(url);
		task.setRequestType(0);
		task.setDataBuf("{\"classId\":\"1\"}".getBytes());
		return task;
	}
}
