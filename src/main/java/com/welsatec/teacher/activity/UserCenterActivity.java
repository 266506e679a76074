/*
 * Shows the signed-in user's profile (name, mobile, uid, integral and head image, all read from
 * LoginManager) and lets the user log out or replace the head image. Replacing the image runs as a
 * chain of activity results. The pick dialog starts either the camera (request 2, which writes
 * user_head.jpg under FusionCode.TEMPFILE_PATH) or the gallery (request 1), and either result is
 * passed to PicManager.startPhotoZoom. The crop result (request 3) is saved to that same temp
 * file, shown, and uploaded by updateHead. A successful upload stores the returned head URL
 * through LoginManager, and onDestroy deletes the temp file.
 */
package com.welsatec.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.activity.login.LoginActivity;
import com.welsatec.teacher.fusion.FusionCode;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.logic.PicManager;
import com.welsatec.teacher.service.baseData.FileHelper;
import com.welsatec.teacher.service.request.LoginRequest;
import com.welsatec.teacher.util.Util;
import com.welsatec.teacher.widget.CircularImage;
import com.welsatec.teacher.widget.PhotoDialog;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class UserCenterActivity extends BaseActivity {

	Context mContext;
	CircularImage head_img;
	LoginManager loginManager;
	Bitmap bitmap;
	Button logout_btn;
	TextView name_txt;
	TextView mobile_txt;
	TextView id_txt;
	TextView integral_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);

		mContext = this;
		// Must be created before initView, which reads every displayed field from it.
		loginManager = new LoginManager(mContext);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		showTop("用户中心");

		head_img = (CircularImage) findViewById(R.id.head_img);

		// The network image is requested only when a head URL is stored; default_head is shown
		// while it loads or when it fails, and results are cached in memory and on disk.
		if(!Util.isStringEmpty(loginManager.getHeadUrl())){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_head)// 设置图片加载期间显示的图片
					.showImageForEmptyUri(R.drawable.default_head)// 设置图片Uri为空或是错误的时候显示的图片，
					.showImageOnFail(R.drawable.default_head)// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(loginManager.getHeadUrl(),
					head_img, options, new SimpleImageLoadingListener());
		}
		head_img.setOnClickListener(this);

		logout_btn = (Button) findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(this);

		name_txt = (TextView) findViewById(R.id.name_txt);
		name_txt.setText(loginManager.getName());
		mobile_txt = (TextView) findViewById(R.id.mobile_txt);
		mobile_txt.setText(loginManager.getMobile());
		id_txt = (TextView) findViewById(R.id.id_txt);
		id_txt.setText(loginManager.getUid());
		
		integral_txt=(TextView) findViewById(R.id.integral_txt);
		integral_txt.setText(loginManager.getIntegral());
	}

	/**
	 * The base class sees the click first. The head image then opens the picker, and the logout
	 * button ends the session.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_img: // 头像
			ShowPickDialog();
			break;
		case R.id.logout_btn: // 退出登录
			// User data is cleared before the login screen starts. Both HomeActivity and this
			// activity are finished, so neither logged-in screen stays behind the login screen.
			loginManager.clearUserInfo(mContext);
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			HomeActivity.getInstance().finish();
			finish();
			break;
		}
	}

	// 选择图片
	public void ShowPickDialog() {
		// The dialog is pinned to the bottom of the window, and its width is set to the full
		// display width before it is shown.
		final PhotoDialog dialog = new PhotoDialog(mContext, R.style.AlertDialog);
		final Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnimation);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		// 拍照选择
		dialog.setFirstBtnOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the picture to user_head.jpg in the temp folder
						// instead of returning it in the result Intent, which is why request 2
						// later reads that file rather than data.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(FusionCode.TEMPFILE_PATH, "user_head.jpg")));
						((Activity) mContext).startActivityForResult(intent, 2);
					}
				});
		// 从图库选择
		dialog.setSecondBtnOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The gallery returns the chosen image's content Uri in the result data,
						// which request 1 reads.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						((Activity) mContext).startActivityForResult(intent, 1);
					}
				});
	}

	/**
	 * Request codes are 1 for gallery, 2 for camera and 3 for the crop result. A cancelled result
	 * returns early and skips the super call; every other path reaches it at the end.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PicManager pic = new PicManager();
		switch (requestCode) {
		case 1: // 相册
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The final argument 3 is the request code whose result comes back here as case 3.
			pic.startPhotoZoom(this, data.getData(), 1, 1, 360, 360, 3);
			break;
		case 2: // 照相
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			File temp = new File(FusionCode.TEMPFILE_PATH, "user_head.jpg");
			pic.startPhotoZoom(this, Uri.fromFile(temp), 1, 1, 360, 360, 3);
			break;
		case 3: // 3为裁剪后的获取结果
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// The cropped bitmap arrives in the "data" extra. It is written to
					// user_head.jpg first because updateHead uploads from that path, then shown at
					// once without waiting for the server. If data or its extras are null, nothing
					// is saved, shown or uploaded.
					pic.saveBitmap(photo, "user_head.jpg", FusionCode.TEMPFILE_PATH);
					head_img.setImageBitmap(photo);
					// The progress dialog opened here is closed by the handler's
					// sendResponseMessage or sendFinishMessage.
					showNetDialog();
					updateHead();
				}
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改用户头像
	 */
	public void updateHead() {
		// Uploads the temp head file for the current uid. The handler implements
		// ResponseHandlerInterface directly, so most callbacks are empty; only the response,
		// finish and failure callbacks act.
		LoginRequest req = new LoginRequest();
		LoginManager loginManager = new LoginManager(mContext);
		req.updateHead(loginManager.getUid(), FusionCode.TEMPFILE_PATH + "user_head.jpg", new ResponseHandlerInterface() {

			@Override
			public void setUseSynchronousMode(boolean arg0) {
			}

			@Override
			public void setRequestURI(URI arg0) {
			}

			@Override
			public void setRequestHeaders(Header[] arg0) {
			}

			@Override
			public void sendSuccessMessage(int arg0, Header[] arg1, byte[] arg2) {
			}

			@Override
			public void sendStartMessage() {
			}

			@Override
			public void sendRetryMessage(int arg0) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void sendResponseMessage(HttpResponse r) throws IOException {
				closeNetDialog();
				HttpEntity entity = r.getEntity();
				EntityUtils.getContentCharSet(entity);
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					String jsonStr = EntityUtils.toString(entity);
					Map<String, Object> resultMap = objectMapper.readValue(jsonStr, Map.class);
					Log.e("ssss", ""+resultMap);
					// The expected body is
					// {"isSuccess":"T","data":{"result":"true","headPicUrl":"..."}}, and only that
					// pair of values stores the new URL and shows the success toast. A missing key
					// throws on toString, lands in the catch and shows the failure toast.
					String result = resultMap.get("isSuccess").toString();
					if ("T".equals(result)) {
						Map<String, Object> dataMap = (Map<String, Object>) resultMap.get("data");
						String resultstring = dataMap.get("result").toString();
						if ("true".equals(resultstring)) {
							LoginManager loginManager = new LoginManager(mContext);
							loginManager.setHeadUrl(dataMap.get("headPicUrl").toString());
							showToast(mContext, "修改头像成功");
						} else {
							showToast(mContext, "上传头像失败");
						}
					} else {
						showToast(mContext, "上传头像失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(mContext, "上传头像失败");
				}
			}

			@Override
			public void sendProgressMessage(int arg0, int arg1) {
			}

			// Closes the progress dialog here as well, covering paths where no response is parsed.
			@Override
			public void sendFinishMessage() {
				closeNetDialog();
			}

			@Override
			public void sendFailureMessage(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast(mContext, "上传头像失败");
			}

			@Override
			public void sendCancelMessage() {
			}

			@Override
			public void onPreProcessResponse(ResponseHandlerInterface arg0, HttpResponse arg1) {
			}

			@Override
			public void onPostProcessResponse(ResponseHandlerInterface arg0, HttpResponse arg1) {
			}

			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}

			@Override
			public URI getRequestURI() {
				return null;
			}

			@Override
			public Header[] getRequestHeaders() {
				return null;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
		// Deletes the temp head file written by the camera and crop steps when the activity is
		// destroyed.
		FileHelper fh = new FileHelper();
		fh.deleteFile(FusionCode.TEMPFILE_PATH + "user_head.jpg");
	}
}
