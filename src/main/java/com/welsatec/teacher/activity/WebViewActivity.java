/*
 * Hosts one WebView that loads the "url" extra, with a title bar only when a "title" extra is
 * given. A bundled exception page is shown when a load fails or is not finished within 30 seconds.
 * Page JavaScript reaches the activity through the object named javatojs. openPicChooser stores
 * upload parameters and opens a camera/gallery dialog, onActivityResult uploads the chosen image
 * through WebRequest, and uploadChatImageHandler hands the returned thumb back to the page by
 * calling imageChoseBack. History, cache and session cookies are cleared on destroy, and
 * getInstance exposes the live instance.
 */
package com.welsatec.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.fusion.FusionCode;
import com.welsatec.teacher.logic.PicManager;
import com.welsatec.teacher.service.request.WebRequest;
import com.welsatec.teacher.widget.PhotoDialog;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 功能描述: 播放网页界面 <br/>
 *
 */
public class WebViewActivity extends BaseActivity {
	private static final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
	 * newer instance that replaced it keeps its reference.
	 */
	private static WebViewActivity sInstance = null;
	private WebView webview = null;
	private Context mContext;
	private String title;
	private String url;
	/**
	 * Timeout timer for the current page load; onPageStarted replaces it on every load because a
	 * cancelled Timer cannot schedule again.
	 */
	Timer timer = new Timer();
	/**
	 * id, uid, ruid, sendtype, uptype and imageName are saved by openPicChooser and read back in
	 * onActivityResult, so they hold the values from the most recent JavaScript call.
	 */
	private int id;
	private int uid;
	private int ruid;
	private String imageName = "";
	private String sendtype = "";
	private String uptype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sInstance = this;
		setContentView(R.layout.webview_activity);
		webview = (WebView) findViewById(R.id.webview);
		Bundle bundle = getIntent().getExtras();
		// getExtras is used without a null check, so the starting Intent must carry extras. With a
		// title, the back button walks WebView history before finishing; without one the whole top
		// bar is hidden.
		if (bundle.containsKey("title")) {
			title = bundle.getString("title");
			showTop(title);
			ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (webview.canGoBack()) {
						webview.goBack();
					} else {
						finish();
					}

					
				}
			});
		} else {
			findViewById(R.id.top).setVisibility(View.GONE);
		}
		url = bundle.getString("url");
		setWebview();
		if (url != null && !"".equals(url)) {
			Log.d(TAG, "---url is " + url);
			loadUrl(url);
		}

	}

	/**
	 * 初始化webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebview() {
		// 设置WebViewClient处理网页的各种请求各种事件
		webview.setWebViewClient(new webViewClient());
		// 获取网页设置
		webview.getSettings().setJavaScriptEnabled(true);
		// 禁用缓存
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 不显示内置缩放控件
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		// 开启 database storage API 功能
		webview.getSettings().setDatabaseEnabled(true);
		// 开启 DOM storage API 功能
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setGeolocationEnabled(true);

		// Exposes this activity to page scripts as javatojs; only methods marked
		// @JavascriptInterface (openPicChooser, clearAllCache) are callable where the platform
		// honors the annotation.
		webview.addJavascriptInterface(this, "javatojs");
		// 设置WebChromeClient，自动允许网页的定位请求
		webview.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to every origin without prompting; the final false means the
				// grant is not remembered.
				callback.invoke(origin, true, false);
			}
		});
		webview.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {
				// Returning true consumes every long press, so the WebView's default long-press
				// handling never runs.
				return true;
			}
		});

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	class webViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeNetDialog();
			timer.cancel();
			timer.purge();
		}

		/*
		 * 重写父类方法，让新打开的网页在当前的WebView中显示
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (webview == null) {
				return;
			}
			if (mContext != null && !((Activity) mContext).isFinishing()) {
				try {
					showNetDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 30秒内未加载完成则显示异常页
			timer.cancel();
			// Each new page restarts the 30-second timeout with a fresh timer. If the timer fires
			// with progress below 100, the load is stopped and exception.html is shown unless it
			// is already current. The check is posted to the UI thread because TimerTask runs on
			// the timer's own thread and WebView calls must be made on the UI thread.
			timer = new Timer();
			TimerTask tt = new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
					if (webview.getProgress() < 100) {
						if (!"file:///android_asset/exception.html".equals(webview
								.getUrl())) {
							webview.stopLoading();
							webview
									.loadUrl("file:///android_asset/exception.html");
							Log.e("timer", "load 404");
						}
						closeNetDialog();
					}
						}
					});
				}
			};
			timer.schedule(tt, 30 * 1000);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Any load error switches to the exception page; the URL check keeps an error on that
			// page from reloading it again.
			if (!"file:///android_asset/exception.html".equals(webview.getUrl())) {
				webview.stopLoading();
				webview.loadUrl("file:///android_asset/exception.html");
			}
			closeNetDialog();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private void loadUrl(String url) {
		webview.loadUrl(url);
	}

	/**
	 * 重写返回事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the exception page, back steps two history entries, passing over both the exception
		// page and the entry before it; elsewhere it steps back one. When neither move is
		// possible, the key falls through to the base class.
		boolean bool = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( "file:///android_asset/exception.html".equals(webview.getUrl()) ){
				if(webview.canGoBackOrForward(-2)){
					webview.goBackOrForward(-2);
					return bool;
				}
			} 
			else if (webview.canGoBack() ) {
					webview.goBack();
					return bool;
			}
			bool = super.onKeyDown(keyCode, event);
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs the page's own clearSession JavaScript function, if the page defines one, every
		// time the activity pauses.
		webview.loadUrl("javascript:clearSession()");
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		if (sInstance == this)
			sInstance = null;
		clearAllCache();
		super.onDestroy();

	}

	public static WebViewActivity getInstance() {
		return sInstance;
	}

	/**
	 * 清除历史、缓存和会话Cookie
	 */
	public void clearSession() {
		// The work is posted to the WebView so it runs on the UI thread whichever thread calls it.
		// The body matches clearAllCache, which differs only in being callable from JavaScript.
		if (webview != null) {
			webview.post(new Runnable() {
				public void run() {
					webview.clearHistory();
					webview.clearCache(true);
					if (CookieSyncManager.getInstance() != null) {
						CookieSyncManager.getInstance().startSync();
						CookieManager.getInstance().removeSessionCookie();
					}
				}
			});

		}
	}

	/**
	 * 关闭webView
	 */
	public void finishWebView() {
		finish();
	}

	/**
	 * 清除加载url记录
	 */
	public void clearHistory() {
		webview.post(new Runnable() {
			public void run() {
				webview.clearHistory();
			}
		});
	}
	/**
	 * 供js调用弹出图片选择器
	 */
	@JavascriptInterface
	public void openPicChooser(int id,int uid,int ruid,String sendtype,String uptype) {
		Log.e(sendtype, uptype);
		this.id = id;
		this.uid = uid;
		this.ruid = ruid;
		this.sendtype = sendtype;
		this.uptype = uptype;
		// The name is built from the current time in milliseconds, for example 123456.jpg, so each
		// capture goes to a new temp file. The dialog is built in runOnUiThread because JavaScript
		// interface calls arrive on a background thread.
		imageName = System.currentTimeMillis() + ".jpg";
		runOnUiThread(new Runnable() {
			public void run() {
		final PhotoDialog dialog = new PhotoDialog(mContext, R.style.AlertDialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnimation);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		// 从图库选择
		dialog.setSecondBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				((Activity) mContext).startActivityForResult(intent,2);

			}
		});
		// 拍照选择
		dialog.setFirstBtnOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FusionCode.TEMPFILE_PATH, imageName)));
				((Activity) mContext).startActivityForResult(intent, 1);
			}
		});
			}
		});
	}
	/**
	 * Here request 1 is the camera and request 2 the gallery, the reverse of UserCenterActivity.
	 * Cancelled results return before the super call. Both paths upload with the parameters saved
	 * by openPicChooser and report through uploadChatImageHandler, and the decoded bitmap is
	 * recycled before returning.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		WebRequest request = new WebRequest();
		PicManager manager = new PicManager();
		Bitmap bitmap = null;
		// 处理结果
		if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The capture is passed through resetCamareImageDegree at 400 by 400 and saved back
			// under the same name, so the upload sends the processed file rather than the raw
			// capture.
			bitmap = manager.resetCamareImageDegree(FusionCode.TEMPFILE_PATH + imageName, 400, 400);
			manager.saveBitmap(bitmap, imageName, FusionCode.TEMPFILE_PATH);
			String imageContentType = "image/jpeg";
			if(imageName.matches(".png$")){
				imageContentType = "image/png";
			}
			request.uploadChatImage(id,uid,ruid, FusionCode.TEMPFILE_PATH + imageName, imageContentType,sendtype,uptype, uploadChatImageHandler);
		} else if (requestCode == 2) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			Uri uri = data.getData();
			// The gallery Uri is resolved to a file path, and that file is uploaded as is. Its
			// extension picks the type: /x/a.png gives image/png, while /x/a.jpg keeps image/jpeg.
			String path = manager.getPath(mContext, uri);
			bitmap = manager.resetCamareImageDegree(path, 400, 400);
			String imageContentType = "image/jpeg";
			if (path.endsWith(".png")) {
				imageContentType = "image/png";
			}
			request.uploadChatImage(id,uid,ruid, path, imageContentType,sendtype,uptype, uploadChatImageHandler);
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only what 300 is handled. The reply is parsed as a JSON map, and its thumb value is
	 * re-encoded as a JSON string. A thumb of a/b.jpg therefore becomes the quoted literal
	 * "a/b.jpg", giving imageChoseBack("a/b.jpg"), and a missing thumb becomes "null". On a parse
	 * error the stack trace is printed and the page is not called.
	 */
	Handler uploadChatImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: // 图片上传结果
				try {
					Log.e("sss", ""+object);
					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = objectMapper.readValue((String) object, Map.class);
					String thumb = objectMapper.writeValueAsString(String.valueOf(map.get("thumb")));
					webview.loadUrl("javascript:imageChoseBack(" + thumb + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
		};
	};
	/**
	 * 判断网络是否连接
	 */
	public boolean isNetworkConnected() {
		// Returns true only when an active network exists and is connected or connecting.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * Callable from page JavaScript. The clearing is posted to the WebView because bridge calls
	 * arrive off the UI thread, and onDestroy also calls it.
	 */
	@JavascriptInterface
	public void clearAllCache(){
		webview.post(new Runnable() {
			public void run() {
				webview.clearHistory();
				webview.clearCache(true);
				if (CookieSyncManager.getInstance() != null) {
					CookieSyncManager.getInstance().startSync();
					CookieManager.getInstance().removeSessionCookie();
				}
			}
		});
	}
}
