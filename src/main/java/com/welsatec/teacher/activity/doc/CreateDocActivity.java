/*
 * Screen where a teacher writes a diary entry with a title, content, up to nine images and a
 * chosen set of children, then posts it. On creation it asks the server for the current class's
 * children, and the handler fills the static child list and selects every child. Images come from
 * the camera or from the album picker and are kept in a public static list, which onResume redraws
 * from. Submitting validates the form and starts one resize task per image, and the last task to
 * finish calls createDoc to upload. onDestroy empties the temp folder and resets the static lists.
 */
package com.welsatec.teacher.activity.doc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.activity.doc.album.ImageDisplayer;
import com.welsatec.teacher.activity.doc.album.ImageItem;
import com.welsatec.teacher.fusion.FusionCode;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.logic.PicManager;
import com.welsatec.teacher.service.request.DocRequest;
import com.welsatec.teacher.util.FileUtils;
import com.welsatec.teacher.util.Util;
import com.welsatec.teacher.widget.PhotoDialog;
import com.loopj.android.http.ResponseHandlerInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 创建日记
 */
public class CreateDocActivity extends BaseActivity {
	Context mContext;
	EditText title_edt, content_edt;
	GridView gridview;
	GridViewAdapter adapter;

	/**
	 * Share flag, flipped by the share checkbox, which shows it by swapping the checked and
	 * unchecked drawables.
	 */
	private boolean isShare = false;
	ImageView share_checkbox;
	LinearLayout select_child_ll;
	TextView child_count_txt;
	Button submit_btn;

	/**
	 * The listener registered on this service in onCreate closes the loading dialog and finishes
	 * the activity whenever a share completes.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Set once the prefilled title has been wiped on first focus; cleared again when the field is
	 * left blank, so the next focus wipes the restored default too.
	 */
	boolean isFirstFocused = false;

	/**
	 * Becomes true only after a successful child fetch, which lets submit tell "class has no
	 * children" from "fetch not done or failed".
	 */
	boolean isGotChildInfo = false;

	/**
	 * Image cap: the grid drops its add tile at this count, camera results beyond it are ignored,
	 * and the album picker is told how many slots remain.
	 */
	public static final int MAX_IMAGE_SIZE = 9;

	/**
	 * Children as returned by the server, each map holding at least "childId"; selectChildId holds
	 * the ids the entry is posted to, all of them by default.
	 */
	public static List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	public static List<String> selectChildId = new ArrayList<String>();

	/**
	 * Images to attach, in grid order; a grid cell's position is its index in this list.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_doc);
		mContext = this;
		initView();

		// The fetch is asynchronous and answers through getChildByClassIdHandler; initView must
		// run first because this call writes to child_count_txt.
		getChildByClassId();

		SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Status code 200 counts as success; any other code is shown in the toast.
				if (stCode == 200) {
					Toast.makeText(CreateDocActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CreateDocActivity.this,
							"分享失败 : error code : " + stCode, Toast.LENGTH_SHORT)
							.show();
				}
				submit_btn.setClickable(true);
				closeNetDialog();
				finish();
			}

		};
		mController.registerListener(mSnsPostListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static image and child lists may have changed while another screen was on top.
		// While the children are still being fetched, the loading text stays.
		notifyDataChanged();
		if (isGotChildInfo)
			child_count_txt.setText("(" + selectChildId.size() + ")");
	}

	@Override
	protected void onDestroy() {
		// 清空暂存文件夹
		FileUtils.RecursionDeleteFile(new File(FusionCode.TEMPFILE_PATH));
		// 清空选择图片集合
		mDataList.clear();
		// 清空选择学生列表
		childList = new ArrayList<Map<String, Object>>();
		// New list objects are assigned rather than cleared, so a holder of the old reference
		// keeps its contents.
		selectChildId = new ArrayList<String>();
		super.onDestroy();
	}

	private void initView() {
		showTop("写日记");

		title_edt = (EditText) findViewById(R.id.title_edt);
		content_edt = (EditText) findViewById(R.id.content_edt);

		// The time is captured once here, so restoring the default title later shows the time the
		// screen opened, not the time of the restore.
		Date date = new Date();
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		title_edt.setText(simpleDateFormat.format(date) + "小记");

		title_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// First focus wipes the prefilled title; leaving the field empty after trimming
				// puts the default back and rearms the wipe.
				if (hasFocus) {
					if (!isFirstFocused) {
						isFirstFocused = true;
						title_edt.setText("");
					}
				} else {
					if (Util.isStringEmpty(title_edt.getText().toString().trim())) {
						title_edt.setText(simpleDateFormat.format(date) + "小记");
						isFirstFocused = false;
					}
				}
			}
		});

		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new GridViewAdapter(mContext);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is the position of the add tile.
				if (position == mDataList.size()) {
					// 添加图片

					ShowPickDialog();

				} else {
					// 查看详情
					Intent intent = new Intent(CreateDocActivity.this,
							ImageZoomActivity.class);
					// The whole list is passed together with the tapped index so the zoom screen
					// can open on that image.
					intent.putExtra("image_list", (Serializable) mDataList);
					intent.putExtra("current_img_position", position);
					startActivity(intent);
				}
			}
		});

		share_checkbox = (ImageView) findViewById(R.id.share_checkbox);
		if (isShare)
			share_checkbox.setImageResource(R.drawable.button_checked);
		else
			share_checkbox.setImageResource(R.drawable.button_unchecked);
		share_checkbox.setOnClickListener(this);

		select_child_ll = (LinearLayout) findViewById(R.id.select_child_ll);
		select_child_ll.setOnClickListener(this);

		child_count_txt = (TextView) findViewById(R.id.child_count_txt);

		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler getChildByClassIdHandler = new Handler() {
		// what 300 carries the JSON body as a String in obj; 310 and 311 are network errors. The
		// loading dialog is closed for every message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			CreateDocActivity.this.closeNetDialog();
			Object object = msg.obj;
			switch (what) {
			case 300:
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> map = mapper.readValue((String) object, Map.class);
					String isSuccess = map.get("isSuccess").toString();
					// The body must be a JSON object whose "isSuccess" is "T" and whose "dataList"
					// is a list of maps; a missing key, bad JSON or wrong type lands in the catch
					// and shows the failure toast.
					if ("T".equals(isSuccess)) {
						childList = (List<Map<String, Object>>)map.get("dataList");
						isGotChildInfo = true;
						// 初始化选择所有学生
						selectChildId.clear();
						// Clearing first keeps repeated fetches from duplicating ids; with 3
						// children all 3 are selected and the label reads "(3)".
						for (int i = 0; i < childList.size();i++)
							selectChildId.add(childList.get(i).get("childId").toString());
						child_count_txt.setText("(" + selectChildId.size() + ")");
					} else {
						showToast(mContext, "获取孩子信息失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(mContext, "获取孩子信息失败");
				}
				break;
			case 310:
				showToast(mContext, "网络错误");
				break;
			case 311:
				showToast(mContext, "网络错误");
				break;
			default:
				break;
			}
		};
	};

	private void getChildByClassId() {
		DocRequest docRequest = new DocRequest();
		// Requires Variable.currentClassMap to hold a "classId"; the loading label is shown only
		// while no fetch has succeeded yet.
		docRequest.getChildByClassId(Variable.currentClassMap.get("classId").toString(), getChildByClassIdHandler);
		if (!isGotChildInfo) {
			this.child_count_txt.setText("正在获取孩子信息");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// While no children are known, a tap retries the fetch instead of opening the selection
		// screen.
		case R.id.select_child_ll:
			// 选择孩子
			if (childList.isEmpty()) {
				showToast(mContext, "正在获取孩子信息...");
				getChildByClassId();
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, SelectChildActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.share_checkbox:
			if (isShare) {
				share_checkbox.setImageResource(R.drawable.button_unchecked);
			} else
				share_checkbox.setImageResource(R.drawable.button_checked);
			isShare = !isShare;

			break;

		// Checks run in order: children known, non-empty title, at least one child selected; only
		// then does upload start.
		case R.id.submit_btn:
			// 没有学生时无法发布日记
			if (childList.isEmpty()) {
				if (isGotChildInfo)
					showToast(mContext, "当前班级没有学生，无法发布日记");
				else 
					showToast(mContext, "未获取到班级学生信息");
			} else if (Util.isStringEmpty(title_edt.getText().toString().trim())) {
				showToast(mContext, "标题不能为空");
			} else if (selectChildId.isEmpty()) {
				showToast(mContext, "请至少选择一个孩子");
			} else {
				if (mDataList.size() > 0) {
					// The counter is reset so a previous submit's count cannot trigger createDoc
					// early. With 3 images, 3 tasks start and the third onPostExecute sees 3 == 3
					// and calls createDoc.
					completeTaskCount = 0;
					for (int i = 0; i < CreateDocActivity.mDataList.size(); i++) {
						PicAsyncTask task = new PicAsyncTask();
						// From Honeycomb on, the thread pool executor lets the resize tasks run in
						// parallel instead of one after another.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDataList.get(i));
						} else {
							task.execute(mDataList.get(i));
						}
					}
				} else {
					createDoc();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示选择图片对话框
	 */
	public void ShowPickDialog() {
		// The dialog sits at the bottom of the window and is stretched to the display width; its
		// first button opens the camera, its second the album picker with the remaining slot
		// count.
		final PhotoDialog dialog = new PhotoDialog(mContext,
				R.style.AlertDialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.BottomDialogAnimation); // 添加动画
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();

		dialog.setFirstBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				takePhoto();
			}
		});

		dialog.setSecondBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(CreateDocActivity.this,
						ImageBucketChooseActivity.class);
				intent.putExtra("can_add_image_size",
						getAvailableSize());
				startActivity(intent);
			}
		});
	}

	/**
	 * Grid cells come straight from mDataList plus one trailing add tile while fewer than
	 * MAX_IMAGE_SIZE images are held.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context mContext;

		public GridViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// With 4 images there are 5 cells, cell 4 being the add tile; with 9 images there are
			// exactly 9 cells and no add tile.
			if (mDataList == null)
				return 1;
			else if (mDataList.size() != MAX_IMAGE_SIZE) {
				return mDataList.size() + 1;
			} else {
				return MAX_IMAGE_SIZE;
			}
		}

		@Override
		public Object getItem(int position) {
			return mDataList != null && mDataList.size() == MAX_IMAGE_SIZE ? mDataList
					.get(position)
					: (mDataList != null && (position - 1) >= 0 && position <= mDataList
							.size()) ? mDataList.get(position - 1) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell view is inflated on every call; convertView is not reused.
			View view = View.inflate(mContext, R.layout.doc_item, null);
			ImageView imageIv = (ImageView) view.findViewById(R.id.img);
			// Image cells are drawn by ImageDisplayer from thumbnailPath and sourcePath; camera
			// items set only sourcePath.
			if (isShowAddItem(position)) {
				imageIv.setImageResource(R.drawable.btn_add_pic);
				imageIv.setBackgroundResource(R.color.bg);
			} else {
				ImageItem imageItem = mDataList.get(position);
				ImageDisplayer.getInstance(mContext).displayBmp(imageIv, imageItem.thumbnailPath, imageItem.sourcePath);
			}
			return view;
		}

		private boolean isShowAddItem(int position) {
			// A null list counts as empty, so cell 0 is then the add tile.
			int size = mDataList == null ? 0 : mDataList.size();
			return position == size;
		}
	}

	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int TAKE_PICTURE = 0;

	/**
	 * File the camera writes to; set by takePhoto before launch and read back in onActivityResult.
	 */
	private String path = "";

	// 拍照
	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The file is named after the current milliseconds; its folder is created when the file is
		// absent, and an existing file of that name is deleted first.
		File vFile = new File(FusionCode.TEMPFILE_PATH, String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}

		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		// EXTRA_OUTPUT makes the camera write the full image into this file instead of returning a
		// small bitmap.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Camera results are dropped once 9 images are held.
			if (mDataList.size() < MAX_IMAGE_SIZE) {
				if (resultCode == RESULT_OK) {

					if (!TextUtils.isEmpty(path)) {
						String[] tempStr = path.split("/");

						PicManager picManager = new PicManager();

						// A copy passed through resetCamareImageDegree with 600 and 600 is saved
						// as "small_" plus the file name, e.g. ".../123.jpg" becomes TEMPFILE_PATH
						// + "small_123.jpg", and that copy is what gets attached.
						picManager.saveBitmap(picManager.resetCamareImageDegree(
								path,
								600,
								600),
								"small_" + tempStr[tempStr.length - 1],
								FusionCode.TEMPFILE_PATH);

						ImageItem imageItem = new ImageItem();
						// TEMPFILE_PATH is joined by plain concatenation here, so it must end with
						// a path separator to match the file saveBitmap wrote.
						imageItem.sourcePath = FusionCode.TEMPFILE_PATH + "small_" + tempStr[tempStr.length - 1];
						mDataList.add(imageItem);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private int getAvailableSize() {
		// Remaining slots, floored at zero: 7 images give 2, 9 or more give 0.
		int availSize = MAX_IMAGE_SIZE - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	private void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Counts finished resize tasks; only onPostExecute changes it, and that runs on the main
	 * thread.
	 */
	int completeTaskCount = 0;

	/**
	 * Synchronized because several pool threads add to it at once.
	 */
	List<ImageItem> newDataList = Collections.synchronizedList(new ArrayList<ImageItem>());

	/**
	 * 异步压缩图片
	 * 
	 */
	private class PicAsyncTask extends AsyncTask<ImageItem, Void, Void> {

		@Override
		protected Void doInBackground(ImageItem... params) {
			ImageItem imageItem = params[0];
			PicManager picManager = new PicManager();

			// Paths containing "growth" are left as they are; any other image is resized and saved
			// under its own file name in the temp folder, e.g. "/sdcard/DCIM/a.jpg" becomes
			// TEMPFILE_PATH + "a.jpg".
			if (!imageItem.sourcePath.contains("growth")) {
				String[] tempStr = imageItem.sourcePath.split("/");

				picManager.saveBitmap(picManager.resetCamareImageDegree(
						imageItem.sourcePath, 600,
						600), tempStr[tempStr.length - 1],
						FusionCode.TEMPFILE_PATH);

				// Both paths of the shared item are rewritten, so createDoc, which reads
				// mDataList, uploads the resized copy.
				imageItem.sourcePath = FusionCode.TEMPFILE_PATH + tempStr[tempStr.length - 1];
				imageItem.thumbnailPath = FusionCode.TEMPFILE_PATH + tempStr[tempStr.length - 1];
			}
			newDataList.add(imageItem);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			completeTaskCount++;
			Log.e("sss", completeTaskCount + "");
			// Compared against the list size at finish time, so createDoc runs exactly once, when
			// the count equals the number of images.
			if (completeTaskCount == mDataList.size())
				createDoc();
		}
	}

	/**
	 * 创建档案
	 */
	private void createDoc() {
		showNetDialog();
		DocRequest docRequest = new DocRequest();
		LoginManager loginManager = new LoginManager(mContext);

		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < mDataList.size(); i++)
			paths.add(mDataList.get(i).sourcePath);
		// Disabling the button blocks duplicate submits until the response, finish or share
		// callback enables it again.
		submit_btn.setClickable(false);
		// Sends the user id, class id, selected child ids, trimmed title and content, and the
		// image paths in grid order.
		docRequest.addGrowthArchive(mContext,
				loginManager.getUid(),
				Variable.currentClassMap.get("classId").toString(),
				selectChildId,
				title_edt.getText().toString().trim(),
				content_edt.getText().toString().trim(),
				paths,
				new ResponseHandlerInterface() {

					@Override
					public void setRequestURI(URI requestURI) {

					}

					@Override
					public void setRequestHeaders(Header[] requestHeaders) {

					}

					@Override
					public void setUseSynchronousMode(boolean useSynchronousMode) {

					}

					@Override
					public void sendSuccessMessage(int arg0, Header[] arg1,
							byte[] arg2) {

					}

					@Override
					public void sendStartMessage() {

					}

					@Override
					public void sendRetryMessage(int retryNo) {

					}

					// The body is read as text and parsed as JSON; an IOException from Jackson
					// leaves this method through its throws clause.
					@Override
					public void sendResponseMessage(HttpResponse response) throws IOException {
						closeNetDialog();
						String result = null;
						HttpEntity entity = response.getEntity();
						System.out
								.println("response status: "
										+ response.getStatusLine());
						String charset = EntityUtils
								.getContentCharSet(entity);

						try {
							result = EntityUtils.toString(entity);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// This callback runs on the request's worker thread; showToast hands the
						// toast to the main thread.
						System.out.println(result);
						// Only "isSuccess" equal to "T" counts as success; any other value or an
						// empty body shows the failure toast and enables the button again.
						if (!Util.isStringEmpty(result)) {
							ObjectMapper mapper = new ObjectMapper();
							Map<String, Object> map = mapper
									.readValue(
											result,
											Map.class);
							String isSuccess = map.get("isSuccess").toString();
							if ("T".equals(isSuccess)) {
								// The broadcast goes out before finishing so a receiver registered
								// for this action can reload its entries.
								sendBroadcast(new Intent("com.welsatec.teacher.refresh_doc"));
								showToast(mContext, "发布成功");
								Map<String, Object> dataMap = (Map<String, Object>) map
										.get("data");
								ArrayList<String> datas = (ArrayList<String>) dataMap
										.get("archiveIds");
								submit_btn.setClickable(true);
								finish();
							} else {
								closeNetDialog();
								showToast(mContext, "发布失败");
								submit_btn.setClickable(true);
							}
						} else {
							closeNetDialog();
							showToast(mContext, "发布失败");
							submit_btn.setClickable(true);
						}
					}

					@Override
					public void sendProgressMessage(int bytesWritten, int bytesTotal) {
						// Logs the upload percentage tagged with the total: 512 of 2048 bytes logs
						// 25.0. The division is in double, so a zero total gives NaN or Infinity
						// rather than an exception.
						Log.e(bytesTotal + "",
								(bytesWritten * 100.0 / bytesTotal) + "");

					}

					@Override
					public void sendFinishMessage() {
						// Runs whatever the outcome, so the button and dialog are reset even after
						// a failure.
						submit_btn.setClickable(true);
						closeNetDialog();
					}

					@Override
					public void sendFailureMessage(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Only the toast is shown here; the button and dialog are reset by
						// sendFinishMessage.
						showToast(mContext, "网络错误");
					}

					@Override
					public void sendCancelMessage() {

					}

					@Override
					public void onPreProcessResponse(
							ResponseHandlerInterface instance,
							HttpResponse response) {

					}

					@Override
					public void onPostProcessResponse(
							ResponseHandlerInterface instance,
							HttpResponse response) {

					}

					@Override
					public URI getRequestURI() {
						// No request URI, headers or synchronous mode are tracked, so these
						// getters return empty defaults.
						return null;
					}

					@Override
					public Header[] getRequestHeaders() {
						return null;
					}

					@Override
					public boolean getUseSynchronousMode() {
						return false;
					}
				});
	}

	public final class ViewHolder {
		public ImageView img;
	}

}
