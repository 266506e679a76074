/*
 * Loads Drawables from URLs off the calling thread and keeps them in a soft-reference cache keyed
 * by URL. loadDrawable returns a cached image at once; otherwise it returns null and starts a
 * download thread, which caches the result and delivers it through a Handler to the caller's
 * ImageCallback. imgUrlList records requested URLs so repeat calls don't start a second download,
 * and threadCache tracks live threads so Destory can interrupt them. The maps and the list are
 * read and changed only under the instance lock.
 */
package com.welsatec.teacher.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welsatec.teacher.fusion.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 
 * 使用方法：imageView.setImageDrawable(asyncImageLoader.loadDrawable(url, new
 * ImageCallback() { public void imageLoaded(Drawable imageDrawable, String
 * imageUrl) { ImageView myImageView = (ImageView)
 * findViewById(R.id.test_asyncImageview);
 * myImageView.setImageDrawable(imageDrawable); } }));
 */

public class AsyncImageLoader {

	private final String TAG = this.getClass().getSimpleName();
	// 软引用（SoftReference）是为内存敏感的高速缓存而设计的。当JVM堆内存吃紧时，jvm将会回收软引用的资源
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private HashMap<String, Thread> threadCache = new HashMap<String, Thread>();
	private ArrayList<String> imgUrlList = new ArrayList<String>();

	/**
	 * get image form cache or form url.
	 */
	public synchronized Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// A URL equal to Variable.SERVER_IMAGE_URL is never loaded and yields null.
		if (Variable.SERVER_IMAGE_URL.equals(imageUrl)) {
			return null;
		}
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference == null) {
				return null;
			}
			// A cleared reference drops the URL from both the cache and imgUrlList, so the code
			// below starts a fresh download.
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			} else {
				// 缓存被回收，清理重新获取图片
				imageCache.remove(imageUrl);
				imgUrlList.remove(imageUrl);
				Log.v(TAG, "clean cache to ensure image reload");
			}
		}
		// A URL already listed has a download in flight; this call returns null and its callback
		// is never called, since only the first caller's Handler gets the image.
		if(!imgUrlList.contains(imageUrl)) {
			// load image
			imgUrlList.add(imageUrl);
		}else{
			return null;
		}

		// A Handler made this way binds to the calling thread's Looper, so loadDrawable must be
		// called on a thread that has one, and imageLoaded runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		Thread imgThread = new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// Tries once more after a null result, so each download makes at most two
				// requests.
				if (drawable == null) {
					// 获取失败再获取一次
					Log.v(TAG, "loadDrawable fail...reload");
					drawable = loadImageFromUrl(imageUrl);
				}
				synchronized (AsyncImageLoader.this) {
					// A failed download is cached as a reference to null, which the next
					// loadDrawable treats like a cleared entry and retries.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}

				Message message = handler.obtainMessage(0, drawable);
				// Waits a random 0 to 2999 ms; an interrupt from Destory ends the wait early, but
				// the message is still sent.
				try {
					//随机休眠以免同时响应
					Thread.sleep(new Random().nextInt(3000));
				} catch (InterruptedException e) {
					// 被中断时仍然发送结果
				}catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
				synchronized (AsyncImageLoader.this) {
					threadCache.remove(imageUrl);
				}
			}
		};
		threadCache.put(imageUrl, imgThread);
		imgThread.start();
		return null;
	}

	/**
	 * download image
	 * 
	 * @param url
	 * @return
	 */
	public static Drawable loadImageFromUrl(String url) {
		// Returns null on any failure, including a malformed URL, an I/O error, content that is
		// not an InputStream, or a stream Drawable cannot decode.
		Drawable drawable = null;
		try {
			URL imageUrl = new URL(url);
			InputStream is = (InputStream) imageUrl.getContent();
			try {
				drawable = Drawable.createFromStream(is,"src");
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Interrupts each tracked thread whose URL is in imgUrlList and stops tracking it, but leaves
	 * imgUrlList and imageCache as they are; an interrupted thread still caches and delivers its
	 * result. Returns at once if either collection is empty.
	 */
	public synchronized void Destory(){
		if(this.threadCache == null || imgUrlList == null )
			return;
		if(this.threadCache.isEmpty() || imgUrlList.isEmpty())
			return;
		for(int i=0;i<imgUrlList.size();i++){
			String imgUrl = imgUrlList.get(i);
			if(imgUrl!=null){
				if(threadCache.containsKey(imgUrl)){
					Thread imgThread = this.threadCache.get(imgUrl);
					imgThread.interrupt();
					threadCache.remove(imgUrl);
				}
			}
			
		}
	}

	/**
	 * 
	 * 回调接口.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
