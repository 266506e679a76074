/*
 * Shows one diary entry and lets the user delete, praise or comment on it. The entry arrives as a
 * map in the launching intent, fills the title, text and picture grid at once, and is then
 * replaced by the server's detail reply, which also draws the praise names and comments. Each
 * server request reports back through a Handler that parses the JSON reply with Jackson's
 * ObjectMapper and treats isSuccess "T" as success. After a successful praise or comment the
 * detail is fetched again and a broadcast tells other screens to refresh. The broadcast receiver
 * registered in onCreate also fetches the detail again, and the keyboard state decides whether the
 * bottom comment bar shows.
 */
package com.welsatec.teacher.activity.doc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.service.request.DocRequest;
import com.welsatec.teacher.util.Util;
import com.welsatec.teacher.widget.ConfirmCancelDialog;
import com.welsatec.teacher.widget.GridViewForScrollView;
import com.welsatec.teacher.widget.KeyboardLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 日记详情
 * 
 */
public class DocDetailActivity extends BaseActivity {

	/**
	 * Shown only while the soft keyboard is up and hidden when it closes, by the KeyboardLayout
	 * listener set in initView.
	 */
	RelativeLayout add_comment_rl;// 底部评论框布局
	EditText comment_edt;// 评论编辑框

	TextView title_txt; // 标题
	TextView content_txt; // 内容
	TextView comments_txt; // 留言
	Button comment_btn; // 评论按钮
	TextView delete_txt; // 删除按钮
	ImageView zan_img;  // 赞按钮
	ImageView comment_img; // 评论按钮
	TextView zan_txt;  // 赞按钮
	TextView comment_txt; // 评论按钮
	TextView zan_name_txt;// 赞名字文本
	LinearLayout zan_ll;// 赞名字栏
	GridViewForScrollView gridview;
	GridViewAdapter adapter;

	/**
	 * Starts as the intent's map and is replaced by the detail reply's "data" map. Later requests
	 * read batchNo and teacherArchiveId from whichever map is current.
	 */
	Map<String, Object> data = new HashMap<String, Object>();
	/**
	 * Set in onCreate and cleared in onDestroy, but only if it still points at the instance being
	 * destroyed.
	 */
	private static DocDetailActivity sInstance = null;
	
	Context mContext; // 引用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doc_detail);
		mContext = this;
		sInstance = this;
		
		// Unchecked cast of the "data" extra. initView calls toString on title, archiveDesc and
		// creatorUid, and reads albums as a list, so a missing key throws before the screen is
		// built.
		this.data = (Map<String, Object>) this.getIntent().getExtras().get("data");
		// initView must run before the detail request, because the reply handler writes into the
		// views that initView looks up.
		this.initView();
		this.getGrowthArchiveDetail();
		
		// Paired with unregisterReceiver in onDestroy. Any REFRESH_DOC_DETAIL broadcast while this
		// screen exists fetches the detail again.
		IntentFilter filter = new IntentFilter(REFRESH_DOC_DETAIL);
		registerReceiver(mRefreshDocReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 当软键盘显示时可点击屏幕关闭
	 */
	private boolean isSoftKeyboardShow = false;

	/**
	 * 初始化控件
	 */
	private void initView() {
		this.showTop("日记详情");
		
		title_txt = (TextView) this.findViewById(R.id.title_txt);
		this.title_txt.setText(data.get("title").toString());
		
		content_txt = (TextView) this.findViewById(R.id.content_txt);
		this.content_txt.setText(data.get("archiveDesc").toString());
		
		comments_txt = (TextView) this.findViewById(R.id.comments_txt);
		// Stays hidden until a detail reply carries at least one comment.
		comments_txt.setVisibility(View.GONE);
		comments_txt.setOnClickListener(this);
		
		delete_txt = (TextView) this.findViewById(R.id.delete_txt);
		
		LoginManager mLoginManager = new LoginManager(mContext);
		// Delete is offered only when the entry's creator uid equals the logged-in uid. Otherwise
		// no listener is attached, so the delete branch of onClick cannot be reached.
		String creatorUid = data.get("creatorUid").toString();
		if(creatorUid.equals(mLoginManager.getUid())){
			delete_txt.setVisibility(View.VISIBLE);
			delete_txt.setOnClickListener(this);
		}
		
		zan_img = (ImageView)this.findViewById(R.id.zan_img);
		zan_img.setOnClickListener(this);
		comment_img = (ImageView)this.findViewById(R.id.comment_img);
		comment_img.setOnClickListener(this);
		
		zan_txt = (TextView)this.findViewById(R.id.zan_txt);
		zan_txt.setOnClickListener(this);
		comment_txt = (TextView)this.findViewById(R.id.comment_txt);
		comment_txt.setOnClickListener(this);
		
		zan_name_txt = (TextView)this.findViewById(R.id.zan_name_txt);
		zan_ll = (LinearLayout)this.findViewById(R.id.zan_ll);
		
		List<Map<String, Object>> albums = (List<Map<String, Object>>) data.get("albums");
		gridview = (GridViewForScrollView) this.findViewById(R.id.gridview);
		// An empty album hides the grid. Otherwise an adapter is built on the intent's picture
		// list and rebuilt later from the detail reply.
		if(albums.size() > 0){
			adapter = new GridViewAdapter(mContext, (List<Map<String, Object>>) data.get("albums"), gridview);
			gridview.setAdapter(adapter);
		} else {
			this.gridview.setVisibility(View.GONE);
		}
		
		add_comment_rl = (RelativeLayout) this.findViewById(R.id.add_comment_rl);
		comment_btn = (Button) this.findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(this);
		comment_edt = (EditText) this.findViewById(R.id.comment_edt);
		KeyboardLayout keyboardLayout = (KeyboardLayout) this.findViewById(R.id.keyboardLayout);
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			public void onKeyBoardStateChange(int state) {
				switch (state) {
					case KeyboardLayout.KEYBOARD_STATE_SHOW:   //系统键盘显示
						add_comment_rl.setVisibility(View.VISIBLE);
						// Opening the keyboard clears the edit box, so text typed during an
						// earlier opening is discarded.
						comment_edt.setText("");
						comment_edt.requestFocus();
						isSoftKeyboardShow = true;
						break;
					case KeyboardLayout.KEYBOARD_STATE_HIDE:  //系统键盘隐藏
						add_comment_rl.setVisibility(View.GONE);
						isSoftKeyboardShow = false;
						break;
					
				}
			}
		});
	}
	
	/**
	 * 响应控件点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Used only by the two comment branches, which toggle the soft keyboard.
		InputMethodManager m = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(v.getId()){
		case R.id.delete_txt:
			// The confirm dialog is shown first and then widened to the full display width. The
			// delete request runs only after the user confirms.
			final ConfirmCancelDialog dialog = new ConfirmCancelDialog(mContext, R.style.AlertDialog);
			dialog.setTitle("删除日记");
			dialog.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			dialog.getWindow().setAttributes(lp);
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					DocRequest mDocRequest = new DocRequest();
					mDocRequest.deleteGrowthArchive(data.get("batchNo").toString(), new Handler(){
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								// A 300 reply is parsed as JSON. Deletion counts as done only when
								// isSuccess is "T" and data.result reads "true". Then the refresh
								// broadcast is sent and the screen finishes.
								case 300:
									try {
										ObjectMapper mapper = new ObjectMapper();
										Map<String, Object> mMap = mapper.readValue((String) msg.obj, Map.class);
										String isSuccess = mMap.get("isSuccess").toString();
										if ("T".equals(isSuccess)) {
											Map<String, Object> mData = (Map<String, Object>) mMap.get("data");
											String result = mData.get("result").toString();
											// The result is compared as text, so a JSON boolean
											// true, read by Jackson as Boolean.TRUE, becomes
											// "true" through toString and passes.
											if(result.equals("true")){
												showToast(mContext, "删除成功");
												
												sendBroadcast(new Intent("com.welsatec.teacher.refresh_doc"));
												finish();
											}
											else 
												showToast(mContext, "删除失败，请检查网络连接"); 
										} else {
											if (mMap.containsKey("error")) {
												String error = mMap.get("error").toString();
												// Only DEL_ARCHIVE_TIMEOUT gets its own message. Any
												// other error, or none, gets the generic failure toast.
												if ("DEL_ARCHIVE_TIMEOUT".equals(error)) {
													showToast(mContext, "已超过删除的有效时间，不允许删除");
												} else {
													showToast(mContext, "删除失败，请检查网络连接");
												}
											} else {
												showToast(mContext, "删除失败，请检查网络连接"); 
											}
										}
									} catch (Exception e) {
										// A reply that fails to parse or lacks a key ends here and
										// is only printed, so the user sees no toast.
										e.printStackTrace();
									}
									break;
								case 310:
								case 311:
									// Codes 310 and 311 both give the same network-error toast,
									// and any other code is ignored.
									showToast(mContext, "网络错误");
									break;
							}
						};
					});
				}
			});
			break;
		case R.id.zan_img:
		case R.id.zan_txt:
			DocRequest mDocRequest = new DocRequest();
			LoginManager mLoginManager = new LoginManager(mContext);
			// The praise is sent with the logged-in uid and the current batchNo.
			mDocRequest.addGrowthArchivePraise(mLoginManager.getUid(), data.get("batchNo").toString(), new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 300:
						try {
							ObjectMapper mapper = new ObjectMapper();
							Map<String, Object> mMap = mapper
									.readValue((String) msg.obj, Map.class);
							String isSuccess = mMap.get("isSuccess").toString();
							if ("T".equals(isSuccess)) {
								// On success the detail is fetched again so the praise-name row
								// redraws, and other screens are told to refresh.
								getGrowthArchiveDetail();
								sendBroadcast(new Intent("com.welsatec.teacher.refresh_doc"));
							} else {
								// The raw error value is compared, so a reply with no error key
								// falls through to the generic praise-failed toast.
								if("REPEAT_PRAISE".equals(mMap.get("error")))
									showToast(mContext, "不能重复点赞");
								else
									showToast(mContext, "点赞失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 310:
					case 311:
						showToast(mContext, "网络错误");
						break;
					}
				};
			});
			break;
		case R.id.comment_btn: // 发送点击事件
			// The check trims first, so input of only spaces counts as empty and nothing is sent.
			if (Util.isStringEmpty(comment_edt
					.getText().toString().trim())) {
				Toast.makeText(mContext, "评论内容不能为空！", Toast.LENGTH_LONG)
						.show();
			} else {
				DocRequest mDocRequest1 = new DocRequest();
				LoginManager mLoginManager1 = new LoginManager(mContext);
				mDocRequest1.addGrowthArchiveComment(mLoginManager1.getUid(), data.get("batchNo").toString(), comment_edt
						.getText().toString().trim(), addGrowthArchiveCommentHandler);
				// The text is cleared after it has been handed to the request. Toggling the
				// keyboard then hides it, and KEYBOARD_STATE_HIDE hides the bar.
				comment_edt.setText("");
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);           
			}
			break;
		case R.id.comment_img:
		case R.id.comment_txt:
			// Tapping the comment icon or text toggles the keyboard. Opening it fires
			// KEYBOARD_STATE_SHOW above, which shows the comment bar.
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);           
			break;
		}
	}
	
	/**
	 * 获取日记详情接口
	 */
	private void getGrowthArchiveDetail() {
		DocRequest mDocRequest = new DocRequest();
		LoginManager mLoginManager = new LoginManager(mContext);
		// The detail is keyed by teacherArchiveId and the reply goes to
		// getGrowthArchiveDetailHandler, which redraws the album, praises and comments.
		mDocRequest.getGrowthArchiveDetail(mLoginManager.getUid(), data.get("teacherArchiveId").toString(), getGrowthArchiveDetailHandler);
	}
	
    /**
     * @Description: 点击空白处使软键盘隐藏
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only a touch-down while the keyboard flag is set hides the keyboard. The touch is still
		// passed on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isSoftKeyboardShow) {
				// 隐藏软键盘
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Fills the picture grid with thumbnails loaded through Universal Image Loader. Tapping a
	 * thumbnail opens DocGalleryActivity at that picture.
	 */
	public class GridViewAdapter extends BaseAdapter {
		public class Holder {
			public ImageView img;
			ProgressBar progressBar;
		}
		private LayoutInflater mInflater;
		private GridViewForScrollView gridView;
		private List<Map<String, Object>> picList;

		public GridViewAdapter(Context context, List<Map<String, Object>> picList,
				GridViewForScrollView gridView) {
			mInflater = LayoutInflater.from(context);
			this.gridView = gridView;
			this.picList = picList;
		}

		public int getCount() { // 仅展示前9张照片
			// Caps the grid at nine cells. With 12 pictures 9 cells show, and with 4 pictures 4
			// show.
			return picList.size() <= 9 ?  picList.size() : 9;
		}

		public Object getItem(int position) {
			return picList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Each new cell is inflated once and keeps its views in a Holder tag. Recycled cells
			// reuse the tag and skip the lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.doc_gridview_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Each cell loads the small-picture URL. A new options object with memory and disk
			// caching is built on every getView call.
			String url = picList.get(position).get("smallPicUrl").toString();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.ic_stub) // 图片加载中默认显示的图片
		        .showImageForEmptyUri(R.drawable.ic_empty)	// Uri为空或无法解码时显示
		        .showImageOnFail(R.drawable.ic_error)
		        .cacheInMemory(true)	// 内存
		        .cacheOnDisk(true)		// 存储卡
		        .considerExifParams(true) 		// 是否考虑JPEG图像EXIF参数
		        .bitmapConfig(Bitmap.Config.RGB_565)  // ARGB_8888:32位位图显示, RGB_565:16位位图显示
		        .build();
			ImageLoader.getInstance().displayImage(url , holder.img, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The cell's progress bar appears at zero when loading starts and is hidden
					// again on completion or failure.
					holder.progressBar.setProgress(0);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
		                                    FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// The percentage is rounded from the byte counts. For example, 512 of 2048
					// gives round(25.0) = 25.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
			
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The whole album list is handed over, not just the nine shown, together with
					// the tapped position, so the gallery can page through every picture.
					bundle.putSerializable("data", (Serializable) data.get("albums"));
					bundle.putInt("index", position); 
					intent.setClass(DocDetailActivity.this.mContext, DocGalleryActivity.class);
					intent.putExtras(bundle);
					DocDetailActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/** 获取日记详情网络回调 */
	@SuppressLint("HandlerLeak")
	private Handler getGrowthArchiveDetailHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					try {
						ObjectMapper mapper = new ObjectMapper();
						Map<String, Object> mMap = mapper.readValue((String) object, Map.class);
						String isSuccess = mMap.get("isSuccess").toString();
						if ("T".equals(isSuccess)) {
							// The whole data map is replaced, so fields that were read from the
							// intent now come from the server reply.
							data = (Map<String, Object>) mMap.get("data");
							List<Map<String, Object>> albums = (List<Map<String, Object>>) data.get("albums");
							if(albums.size() > 0){
								adapter = new GridViewAdapter(mContext, (List<Map<String, Object>>) data.get("albums"), gridview);
								gridview.setAdapter(adapter);
							} else {
								gridview.setVisibility(View.GONE);
							}
							// Praise nicknames are joined with a full-width comma and no trailing
							// separator. For example, A, B and C become "A，B，C".
							List<Map<String, Object>> praises = (List<Map<String, Object>>) data.get("praises");
							if(praises.size() != 0){
								zan_ll.setVisibility(View.VISIBLE);
								StringBuilder sb = new StringBuilder();
								for(int i=0; i<praises.size(); i++){
									sb.append(praises.get(i).get("praiseNickname").toString());
									if(i != praises.size() - 1){
										sb.append("，");
									}
								}
								zan_name_txt.setText(sb);
							} else {
								zan_ll.setVisibility(View.GONE);
							}
							List<Map<String, Object>> comments = (List<Map<String, Object>>) data.get("comments");
							// Comments become HTML lines of nickname and content in two colours.
							// Every entry after the first is prefixed with <br>, so two comments
							// render as "A:hi" and "B:ok" on separate lines.
							if(!comments.isEmpty()){
								comments_txt.setVisibility(View.VISIBLE);
								if(comments.size() > 0){
									String text1 = "<font color=\"#2951d3\">" + comments.get(0).get("commentNickname").toString() + ":</font>" +
											"<font color=\"#85785D\">" + comments.get(0).get("content").toString() + "</font>";
									for (int i = 1; i < comments.size(); i++) {
										String text2 = "<br><font color=\"#2951d3\">" + comments.get(i).get("commentNickname").toString() + ":</font>" +
												"<font color=\"#85785D\">" + comments.get(i).get("content").toString() + "</font>";
										text1  = text1 + text2;
									}
									comments_txt.setText(Html.fromHtml(text1));
								}
							}
						} else {
							// A reply whose isSuccess is not "T" only shows the failure toast and
							// leaves the views as they were.
							showToast(mContext, "评论获取失败，请检查网络连接"); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 310:
				case 311:
					showToast(mContext, "网络错误");
					break;
			}
		};
	};
	
	/** 添加日记评论网络回调 */
	@SuppressLint("HandlerLeak")
	private Handler addGrowthArchiveCommentHandler = new Handler() {
		// Handles the reply to a posted comment. It uses the same 300/310/311 split as the other
		// handlers.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					try {
						ObjectMapper mapper = new ObjectMapper();
						Map<String, Object> mMap = mapper.readValue((String) object, Map.class);
						String isSuccess = mMap.get("isSuccess").toString();
						if ("T".equals(isSuccess)) {
							showToast(mContext, "评论成功"); 
							// On success the detail is fetched again so the new comment appears,
							// and other screens are told to refresh.
							getGrowthArchiveDetail();
							sendBroadcast(new Intent("com.welsatec.teacher.refresh_doc"));
							
						} else {
							showToast(mContext, "评论失败，请检查网络连接"); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 310:
				case 311:
					showToast(mContext, "网络错误");
					break;
			}
		};
	};
	
	/** 刷新日记详情广播接收器 */
	public static final String REFRESH_DOC_DETAIL = "com.welsatec.refreshDocDetail";
	/**
	 * Answers every REFRESH_DOC_DETAIL broadcast by fetching the detail again.
	 */
	private BroadcastReceiver mRefreshDocReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getGrowthArchiveDetail();
		}
	};
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the superclass teardown. sInstance is cleared only
		// when it still refers to this instance, so a newer instance that has already been stored
		// is left in place.
		unregisterReceiver(mRefreshDocReceiver);
		if (sInstance == this)
			sInstance = null;
		super.onDestroy();
	}
	
	/**
	 * This returns the instance stored by the most recent onCreate, or null once it is destroyed.
	 */
	public static DocDetailActivity getInstance() {
		return sInstance;
	}
}
