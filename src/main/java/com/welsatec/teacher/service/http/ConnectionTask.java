/*
 * Performs one HTTP exchange with HttpURLConnection on a TaskQueue worker thread. A constructor
 * picks the mode (Handler reply or file download), the setters fill in URL, method and body, and
 * runTask reads the whole response into memory before dispatching it. Listener callbacks run on
 * the worker thread; the Handler message arrives on the Handler's own thread. A cancel from
 * another thread sets a volatile flag and disconnects the live connection, making the blocked read
 * fail, and the flag then suppresses the error callback. A timeout cancels the same way, so it is
 * reported only as a timeout and not also as a connection error.
 */
package com.welsatec.teacher.service.http;

import android.os.Handler;

import com.welsatec.teacher.service.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一次 HTTP 请求，作为 TaskObject 在线程池中执行。
 * 成功时把响应体交给 Handler（what 300，字符串；类型 4 为原始字节），
 * 出错或超时告知 IStatusListener；下载任务把响应体保存到 oldUrl 并告知 IHttpListener。
 */
public class ConnectionTask implements TaskObject {
	/** 成功响应的消息码 */
	public static final int MSG_SUCCESS = 300;
	/** 以字节返回响应体的任务类型 */
	public static final int TYPE_BYTES = 4;

	/**
	 * Shared by all instances; ids start at 1 and are handed out under the class lock.
	 */
	private static int nextId = 0;

	public String contentType = "application/json;charset=utf-8";
	/** 下载任务的保存路径 */
	public String oldUrl;

	private final int taskId;
	private IStatusListener statusListener;
	private IHttpListener httpListener;
	private Handler handler;
	private int type = 0;
	private final int timeout;
	private Timer timer;
	private TimerTask timeoutTask;
	private String httpUrl;
	private int requestType = 0;
	private byte[] dataBuf;
	private int timeStamp;
	private volatile boolean cancelled = false;
	/**
	 * Volatile so onCancelTask, running on another thread, sees the connection the worker opened.
	 */
	private volatile HttpURLConnection connection;

	public ConnectionTask(IStatusListener listener, int timeout, Handler handler) {
		this(listener, timeout, handler, 0);
	}

	public ConnectionTask(IStatusListener listener, int timeout, Handler handler, int type) {
		this.taskId = newId();
		this.statusListener = listener;
		this.timeout = timeout;
		this.handler = handler;
		this.type = type;
	}

	/**
	 * 下载任务：GET url，响应体保存到 oldUrl
	 */
	public ConnectionTask(IHttpListener httpListener, String url, int timeout) {
		// Download mode, with no Handler and no IStatusListener; requestType 1 means GET, and
		// oldUrl must be set before the task runs.
		this.taskId = newId();
		this.httpListener = httpListener;
		this.httpUrl = url;
		this.timeout = timeout;
		this.requestType = 1;
	}

	private static synchronized int newId() {
		return ++nextId;
	}

	/**
	 * Must be called before the task is queued, because TaskQueue.addTask starts the timer right
	 * away and nothing is scheduled without one.
	 */
	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	/** 0 为 POST，1 为 GET */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	@Override
	public void runTask() throws InterruptedException {
		byte[] body;
		try {
			body = request();
		} catch (IOException e) {
			// After a cancel or timeout the failure comes from the forced disconnect, so it is not
			// reported.
			if (!cancelled) {
				stopTimeoutTimer();
				if (httpListener != null) {
					httpListener.onDownloadError(String.valueOf(e.getMessage()));
				} else if (statusListener != null) {
					statusListener.onConnError(taskId, String.valueOf(e.getMessage()));
				}
			}
			return;
		}
		// The body arrived but a cancel came in meanwhile; the exception lets Worker drop the task
		// without any callback.
		if (cancelled) {
			throw new InterruptedException();
		}
		// Stopped before any callback, so the timeout cannot fire after success or an error has
		// been reported.
		stopTimeoutTimer();
		if (httpListener != null) {
			try {
				FileOutputStream out = new FileOutputStream(oldUrl);
				out.write(body);
				out.close();
				httpListener.onDownloadFinish(oldUrl);
			} catch (IOException e) {
				httpListener.onDownloadError(String.valueOf(e.getMessage()));
			}
		} else if (handler != null) {
			// Type 4 hands over the raw byte[]; any other type gets the body decoded as UTF-8
			// text.
			Object obj = type == TYPE_BYTES ? body : new String(body, Charset.forName("UTF-8"));
			handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, obj));
		}
	}

	private byte[] request() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
		// Stored before any I/O starts, so a cancel can reach a connection that is still
		// connecting.
		connection = conn;
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// POST sends dataBuf with the contentType header, or an empty body when dataBuf is
			// null.
			if (requestType == 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				if (dataBuf != null) {
					out.write(dataBuf);
				}
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status other than 200 becomes a failure; a 404 reaches onConnError as "HTTP
			// 404".
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs on success and failure alike, so no connection stays open.
			conn.disconnect();
		}
	}

	@Override
	public void onCancelTask() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void onTaskResponse(int responseCode) {
		// Other response codes are ignored; a timeout first cancels, then reports.
		if (responseCode == RESPONSE_TIMEOUT_ONRUN || responseCode == RESPONSE_TIMEOUT_RUNNING) {
			onCancelTask();
			if (httpListener != null) {
				httpListener.onDownloadError("timeout");
			} else if (statusListener != null) {
				statusListener.onTimeOut(taskId, "timeout");
			}
		}
	}

	@Override
	public void startTimeoutTimer() {
		// Without a timer or a timeout task nothing is scheduled, and the request runs with only
		// the connect and read timeouts.
		if (timer != null && timeoutTask != null) {
			timer.schedule(timeoutTask, timeout);
		}
	}

	@Override
	public void stopTimeoutTimer() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	@Override
	public void setTimeStamp(int timestamp) {
		this.timeStamp = timestamp;
	}

	@Override
	public int getTimeStamp() {
		return timeStamp;
	}

	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {
		this.timeoutTask = timeoutTask;
	}
}
