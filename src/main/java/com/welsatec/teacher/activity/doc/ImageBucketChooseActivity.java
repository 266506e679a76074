/*
 * Builds an album list from the MediaStore image table. onCreate runs the query synchronously and
 * groups the rows by folder display name into ImageBucket objects. Each folder is shown with its
 * first image as cover, its name and its image count. Tapping a folder starts ImageChooseActivity
 * with that folder's images, its name and the number of images the caller may still add. The
 * adapter reads mDataList on every call, so the list is filled before initView attaches it.
 */
package com.welsatec.teacher.activity.doc;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.activity.doc.album.ImageBucket;
import com.welsatec.teacher.activity.doc.album.ImageDisplayer;
import com.welsatec.teacher.activity.doc.album.ImageItem;
import com.welsatec.teacher.activity.doc.album.IntentConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：设备上的图片按所在文件夹分组
 */
public class ImageBucketChooseActivity extends BaseActivity {
	/**
	 * The screen last created. ImageChooseActivity finishes it through getInstance.
	 */
	private static ImageBucketChooseActivity instance;

	private ListView mListView;
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
	private int availableSize;

	public static ImageBucketChooseActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		instance = this;
		// The number of images the caller may still add, taken from the starting intent or 9 when
		// that extra is absent; this screen only passes it on.
		availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, 9);
		// Loaded before initView, so the adapter's first getCount already sees every folder.
		mDataList = getImagesBucketList();
		initView();
	}

	private void initView() {
		showTop("相册");

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(new BucketAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mDataList directly, matching the order the adapter shows.
				ImageBucket bucket = mDataList.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
				intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
				intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
				startActivity(intent);
			}
		});
	}

	/**
	 * 查询媒体库中的图片，按文件夹名分组，保持查询到的先后顺序
	 */
	private List<ImageBucket> getImagesBucketList() {
		LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// No selection and no sort order, so every external image is returned, in whatever order
		// the provider gives.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, null);
		// A null cursor leaves the map empty, and the screen then shows an empty list.
		if (cursor != null) {
			int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				String bucketName = cursor.getString(bucketIndex);
				// LinkedHashMap keeps folders in first-seen order and accepts a null key, so
				// images with no folder name share one bucket.
				ImageBucket bucket = bucketMap.get(bucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					// An ArrayList, so the list can go into an Intent as a Serializable.
					bucket.imageList = new ArrayList<ImageItem>();
					bucketMap.put(bucketName, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(idIndex);
				item.sourcePath = cursor.getString(dataIndex);
				bucket.imageList.add(item);
				// count stays equal to imageList.size(); for example, three rows from the same
				// folder give count 3.
				bucket.count++;
			}
			cursor.close();
		}
		// Returns the buckets as a new list, in the order their folders first appeared in the
		// cursor.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageBucketChooseActivity.this).inflate(
						R.layout.item_bucket_list, parent, false);
			}
			ImageView coverIv = (ImageView) convertView.findViewById(R.id.cover);
			TextView titleTv = (TextView) convertView.findViewById(R.id.title);
			TextView countTv = (TextView) convertView.findViewById(R.id.count);

			// imageList is never empty, because a bucket is created only together with its first
			// image, so get(0) below always finds a cover.
			ImageBucket bucket = mDataList.get(position);
			// The first image of the folder is its cover.
			ImageItem first = bucket.imageList.get(0);
			ImageDisplayer.getInstance(ImageBucketChooseActivity.this).displayBmp(coverIv,
					first.thumbnailPath, first.sourcePath);
			titleTv.setText(bucket.bucketName);
			// Shows, for example, (12) next to the folder name.
			countTv.setText("(" + bucket.count + ")");
			return convertView;
		}
	}
}
