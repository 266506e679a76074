/*
 * Shows a swipeable gallery of document photos passed in the launching intent as a list of maps,
 * starting at a given index, and lets the user delete or save the photo on screen. onCreate
 * inflates one page view per record and gives that view list to the pager adapter, so the record
 * list and the view list stay index-aligned and are shrunk together on delete. Pages are filled
 * lazily: loadImg loads a page's picture when it is selected and also stores that index in
 * currentPosition, which the delete and save handlers read. A confirmed delete sends a request
 * whose successful reply broadcasts refresh intents, finishes DocDetailActivity's instance if
 * there is one, and removes the page or closes the screen. Saving downloads the picture URL and
 * writes the bytes to the external storage root under the URL's last path segment.
 */
package com.welsatec.teacher.activity.doc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.service.request.DocRequest;
import com.welsatec.teacher.widget.ConfirmCancelDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

public class DocGalleryActivity extends BaseActivity {
	/**
	 * One inflated page view per record in mDataList, in the same order, so index i of both lists
	 * refers to the same photo; both removal methods change the two lists together.
	 */
	private List<View> listViews;
	private ViewPager pager; 
	private MyPageAdapter adapter;
	/**
	 * Index of the page on screen; set by loadImg, clamped by removeImg, and read by the delete
	 * and save handlers to pick the record.
	 */
	private int currentPosition=0;
	ImageView more_img;
	/**
	 * Built anew by initPopWindow each time the more button opens it; while it is still showing,
	 * the button dismisses it instead.
	 */
	PopupWindow popupWindow;
	Context mContext;
	/**
	 * Replaced in onCreate by the intent's records, each read here through its picUrl and
	 * teacherArchiveAlbumId keys.
	 */
	private  List<Map<String,Object>> mDataList=new ArrayList<Map<String,Object>> ();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_gallery);
		mContext=this;
		// The extras must hold data as a list of maps and index as an Integer; a missing index
		// throws when unboxed.
		mDataList=(List<Map<String, Object>>) getIntent().getExtras().get("data");
		currentPosition=(Integer) getIntent().getExtras().get("index");
		ImageView back_img=(ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DocGalleryActivity.this.finish();
			}		
		});
		more_img=(ImageView) findViewById(R.id.more_img);
		more_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(popupWindow!=null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					initPopWindow();
				}
			}		
		});
		Button photo_bt_del=(Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final ConfirmCancelDialog dialog=new ConfirmCancelDialog(mContext, R.style.AlertDialog);
				dialog.setTitle("删除图片");
				dialog.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay(); 
			    // After show(), the dialog window's width is set to the display width so the
			    // dialog spans the screen.
			    LayoutParams lp = dialog.getWindow().getAttributes();
			    lp.width = display.getWidth(); 
			    dialog.getWindow().setAttributes(lp);
				dialog.setConfirmListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DocRequest request=new DocRequest();
						// The record is read when the user confirms, so it is whichever page is
						// showing at that moment, and the reply removes that record. In the handler,
						// what 300 carries the JSON body as a String, and 310/311 are network errors.
						final int position=currentPosition;
						// The no-argument Handler binds to the thread running this click listener,
						// the UI thread, so the reply can update views and lists directly.
						request.deleteGrowthArchiveAlbum(mDataList.get(position).get("teacherArchiveAlbumId").toString(), new Handler(){
		            		@Override
		            		public void handleMessage(final Message msg) {
		            			super.handleMessage(msg);
		            			int what=msg.what;
		            			Object obj=msg.obj;
		            			switch(what){
		            				case 300:
		            					try {
			            					ObjectMapper mapper=new ObjectMapper();
			            					// Only isSuccess "T" together with data.result "true"
			            					// counts as deleted; any other reply shows the failure
			            					// toast, and a parse error or missing key is only
			            					// printed.
			            					Map<String,Object> map=mapper.readValue((String) obj, Map.class);
			            					String is_success=map.get("isSuccess").toString();
			            					if("T".equals(is_success)){
			            						if(((Map<String,Object>)map.get("data")).get("result").toString().equals("true")){
			            							showToast(mContext, "删除成功");
			        								sendBroadcast(new Intent("com.welsatec.teacher.refresh_doc"));
			        								sendBroadcast(new Intent("com.welsatec.refreshDocDetail"));
			        								if(DocDetailActivity.getInstance() != null){
			        									DocDetailActivity.getInstance().finish();
			        								}
			        								// With one record left the lists are emptied and the
			        								// screen closes instead of leaving an empty pager;
			        								// otherwise the record is removed and the pager
			        								// rebuilds its pages.
			        								if(mDataList.size()==1){
			        									removeImgs();
			        									DocGalleryActivity.this.finish();
			        								}else{
			        									removeImg(position);
			        									adapter.notifyDataSetChanged();
			        								}
			            						}else{
			            							showToast(mContext, "删除失败，请检查网络连接");
			            						}
			            					}else{
			            						showToast(mContext, "删除失败，请检查网络连接");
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
		            		}
		            	});	
					}				
				});				
			}		
		});	
        pager = (ViewPager)findViewById(R.id.viewpager);
        pager.setOnPageChangeListener(pageChangeListener);
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        // Pages are inflated up front, one per record, but stay blank until loadImg fills them.
        for(int i=0;i<mDataList.size();i++){
        	listViews.add(mInflater.inflate(R.layout.doc_gallery_item, null,true));
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);       
        pager.setCurrentItem(currentPosition);
        // Long-pressing the pager offers a save flow like the popup's save entry, for the page
        // showing when the user confirms.
        pager.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				final ConfirmCancelDialog dialog=new ConfirmCancelDialog(mContext, R.style.AlertDialog);
				dialog.setTitle("保存图片");
				dialog.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay(); 
			    LayoutParams lp = dialog.getWindow().getAttributes();
			    lp.width = display.getWidth(); 
			    dialog.getWindow().setAttributes(lp);
				dialog.setConfirmListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						AsyncHttpClient client=new AsyncHttpClient();
						// currentPosition is read at confirm time, so the photo saved is the one
						// on screen then.
						final String download_url=mDataList.get(currentPosition).get("picUrl").toString();
						Log.e("download url", download_url);
						final String[] tmp=download_url.split("/");
						// Only a response with one of these content types reaches onSuccess. Any
						// other type goes to onFailure.
						String[] allowTypes = new String[]{"image/png;charset=utf-8", "image/jpeg", "image/png"};
						client.get(download_url,
								new BinaryHttpResponseHandler(allowTypes) {
									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] binaryData,
											Throwable error) {
										showToast(mContext, "下载失败");
									}
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] binaryData) {
										try {
											// The file goes in the external storage root and
											// replaces any file of that name; any I/O error ends
											// in the failure toast.
											FileOutputStream fos = new FileOutputStream(
											new File(
													Environment.getExternalStorageDirectory(),tmp[tmp.length-1]));	
											try {
												fos.write(binaryData);
											} finally {
												fos.close();
											}
											showToast(mContext, "保存成功");
										} catch (Exception e) {
											e.printStackTrace();
											showToast(mContext, "下载失败");
										}
									}
								});
					}				
				});
				// Returning false leaves the long press unconsumed.
				return false;
			}			
        }); 
        loadImg(currentPosition);
	}
	
	/**
	 * Clears both lists together so they stay aligned; the caller finishes the screen right after.
	 */
	private void removeImgs(){
		mDataList.clear();
		listViews.clear();
	}
	
	/**
	 * Removes the record and page at location when it is below the list size, then clamps
	 * currentPosition to the new last index and loads that page. Example: with 3 photos and index
	 * 2 showing, deleting it leaves size 2, so currentPosition becomes 1. Deleting index 0 instead
	 * keeps currentPosition 0, which now holds the former second photo.
	 */
	private void removeImg(int location){
		if((location+1)<=mDataList.size()){	
			mDataList.remove(location);
			listViews.remove(location);
			
			if(currentPosition>=mDataList.size()){
				currentPosition=mDataList.size()-1;
			}
			loadImg(currentPosition);
		}
	}
	/**
	 * Stores position as currentPosition, then displays that record's picUrl in the page's image
	 * view through the loader's memory and disk caches, with stub, empty-URI and error drawables.
	 * The page's progress bar shows percent loaded and is hidden when loading completes or fails.
	 */
	private void loadImg(int position){
		currentPosition=position;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Each page view must contain the progress and img views that this method looks up.
		final ProgressBar progressBar =(ProgressBar) listViews.get(position).findViewById(R.id.progress);
		ImageLoader.getInstance().displayImage(mDataList.get(position).get("picUrl").toString(),(ImageView) listViews.get(position).findViewById(R.id.img), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,  int total) {
				// Progress is scaled to 0–100: 512 of 2048 bytes gives round(25.0) = 25.
				progressBar.setProgress(Math.round(100.0f * current / total));
			}			
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Serves the prebuilt page views directly: each view is its own key object, added to the pager
	 * when instantiated and removed when destroyed.
	 */
	class MyPageAdapter extends PagerAdapter{
		public List<View> mListViews;       
	    public MyPageAdapter(List<View> mListViews) {  
	         this.mListViews = mListViews;  
	     } 
	    @Override    
	    public void destroyItem(View collection, int position, Object o) { 	        
	         ((ViewPager)collection).removeView((View) o);
	     }  
	       
	    @Override    
	    public void finishUpdate(View arg0) {  
	    }  
	    @Override    
	    public int getCount() {        
	         // Reads the shared view list, so removals made by removeImg show up after
	         // notifyDataSetChanged.
	         return mListViews.size();  
	     }     
	    @Override    
	    public Object instantiateItem(View collection, int position) {       
	         ((ViewPager) collection).addView(mListViews.get(position), 0);       
	         // The view itself is returned as the key, which isViewFromObject matches by identity.
	         return mListViews.get(position);  
	     }  
	    @Override    
	    public boolean isViewFromObject(View view, Object object) {        
	         return view == object;  
	     }  
	    @Override    
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {  
	     }  
	    @Override    
	    public Parcelable saveState() {       
	         // No pager state is saved or restored.
	         return null;  
	     }  
	    @Override    
	    public void startUpdate(View arg0) {} 
	    /**
	     * Reporting every item as gone makes notifyDataSetChanged drop and re-instantiate all
	     * current pages, so the pager catches up after a removal shifts the indexes.
	     */
	    @Override
		public int getItemPosition(Object object) {
	    	return PagerAdapter.POSITION_NONE;
		}
	        
	}
	
    /**
     * Every page selection loads that page's image, which also updates currentPosition.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() { 
    	public void onPageSelected(int position) {
    		loadImg(position);                                 
    	}  		    		
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        } 
		public void onPageScrollStateChanged(int arg0) {
        } 		             
    };  
    /**
     * Builds a fresh popup under the more button with delete and save entries; the transparent
     * background plus outside-touchable lets a tap outside dismiss it.
     */
    private void initPopWindow() {		
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gallery_popup, null);
		popupWindow = new PopupWindow(findViewById(R.id.more_img),LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(more_img,0,0);
		LinearLayout transfer_ll=(LinearLayout) contentView.findViewById(R.id.transfer_ll);
		LinearLayout delete_ll=(LinearLayout) contentView.findViewById(R.id.delete_ll);
		delete_ll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The popup is closed before the confirm dialog opens, and each entry opens its
				// own dialog.
				popupWindow.dismiss();
				final ConfirmCancelDialog dialog=new ConfirmCancelDialog(mContext, R.style.AlertDialog);
				dialog.setTitle("删除图片");
				dialog.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay(); 
			    LayoutParams lp = dialog.getWindow().getAttributes();
			    lp.width = display.getWidth(); 
			    dialog.getWindow().setAttributes(lp);
				dialog.setConfirmListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DocRequest request=new DocRequest();
						// The index is fixed when the user confirms, so the reply removes the
						// record that was showing then, even if the user swipes meanwhile.
						final int position=currentPosition;
						request.deleteGrowthArchiveAlbum(mDataList.get(position).get("teacherArchiveAlbumId").toString(), new Handler(){
		            		@Override
		            		public void handleMessage(final Message msg) {
		            			super.handleMessage(msg);
		            			int what=msg.what;
		            			Object obj=msg.obj;
		            			switch(what){
		            				case 300:
		            					try {
			            					ObjectMapper mapper=new ObjectMapper();
			            					Map<String,Object> map=mapper.readValue((String) obj, Map.class);
			            					String is_success=map.get("isSuccess").toString();
			            					// The same success rule as the delete button's handler
			            					// applies; only the failure branch differs.
			            					if("T".equals(is_success)){
			            						if(((Map<String,Object>)map.get("data")).get("result").toString().equals("true")){
			            							showToast(mContext, "删除成功");
			        								sendBroadcast(new Intent("com.welsatec.teacher.refresh_doc"));
			        								sendBroadcast(new Intent("com.welsatec.refreshDocDetail"));
			        								if(DocDetailActivity.getInstance() != null){
			        									DocDetailActivity.getInstance().finish();
			        								}
			        								if(mDataList.size()==1){
			        									removeImgs();
			        									DocGalleryActivity.this.finish();
			        								}else{
			        									removeImg(position);
			        									adapter.notifyDataSetChanged();
			        								}
			            						}else{
			            							showToast(mContext, "删除失败，请检查网络连接");
			            						}
			            					}else{
			            						// Of the error codes, only DEL_ARCHIVE_TIMEOUT gets
			            						// its own message; any other code, or none, gives the
			            						// generic failure toast.
			            						if(map.containsKey("error")){
			            							if("DEL_ARCHIVE_TIMEOUT".equals(map.get("error").toString())){
			            								showToast(mContext, "已超过删除的有效时间，不允许删除");
			            							}else{
			            								showToast(mContext, "删除失败，请检查网络连接");
			            							}
			            						}else{
			            							showToast(mContext, "删除失败，请检查网络连接");
			            						}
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
		            		}
		            	});	
					}				
				});
			}			
		});
		
		transfer_ll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				final ConfirmCancelDialog dialog=new ConfirmCancelDialog(mContext, R.style.AlertDialog);
				dialog.setTitle("保存图片");
				dialog.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay(); 
			    LayoutParams lp = dialog.getWindow().getAttributes();
			    lp.width = display.getWidth(); 
			    dialog.getWindow().setAttributes(lp);
				dialog.setConfirmListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AsyncHttpClient client=new AsyncHttpClient();
						// currentPosition is read at confirm time, so the photo saved is the one
						// on screen then.
						final String download_url=mDataList.get(currentPosition).get("picUrl").toString();
						final String[] tmp=download_url.split("/");
						String[] allowTypes = new String[] { "image/jpeg", "image/png" };
						client.get(download_url,
								new BinaryHttpResponseHandler(allowTypes) {
									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] binaryData,
											Throwable error) {
										showToast(mContext, "下载失败");
									}
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] binaryData) {
										try {
											FileOutputStream fos = new FileOutputStream(
											new File(
													Environment.getExternalStorageDirectory(),tmp[tmp.length-1]));	
											try {
												fos.write(binaryData);
											} finally {
												fos.close();
											}
											// On success the toast says the picture went to the SD
											// card root, matching the external storage directory
											// used above.
											showToast(mContext, "图片已保存至sd卡根目录下");
										} catch (Exception e) {
											e.printStackTrace();
											showToast(mContext, "下载失败");
										}
									}
								});
					}				
				});				
			}			
		});	
	}

}
