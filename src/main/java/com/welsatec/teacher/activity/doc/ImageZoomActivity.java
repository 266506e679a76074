/*
 * Full-screen pager over a list of images passed in the intent, opened at a given index. initView
 * builds one ImageView per item up front and decodes each through ImageDisplayer on the UI thread.
 * The adapter then only attaches and detaches those same views as pages come and go. The exit
 * button and the inherited back button both finish the screen.
 */
package com.welsatec.teacher.activity.doc;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.activity.doc.album.ImageDisplayer;
import com.welsatec.teacher.activity.doc.album.ImageItem;
import com.welsatec.teacher.activity.doc.album.IntentConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的大图浏览，左右滑动切换
 */
public class ImageZoomActivity extends BaseActivity {
	private ViewPager pager;
	private List<ImageItem> mDataList;
	private int currentPosition;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zoom);

		// EXTRA_IMAGE_LIST must be present, because initView walks the list without a null check.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra(IntentConstants.EXTRA_IMAGE_LIST);
		// Opens at the first image when no position is passed.
		currentPosition = getIntent().getIntExtra(IntentConstants.EXTRA_CURRENT_IMG_POSITION, 0);
		initView();
	}

	private void initView() {
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);

		// One page per image, each showing it through ImageDisplayer.
		List<View> listViews = new ArrayList<View>();
		// Every image is decoded here, before the pager is shown, so a long list costs one decode
		// per item at startup.
		for (ImageItem item : mDataList) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageDisplayer.getInstance(this).displayBmp(imageView, item.thumbnailPath, item.sourcePath);
			listViews.add(imageView);
		}
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new MyPageAdapter(listViews));
		// Set after the adapter, so the pager already has pages to move to.
		pager.setCurrentItem(currentPosition);
	}

	@Override
	public void onClick(View v) {
		// Keeps the base class handling of btn_back before checking the exit button.
		super.onClick(v);
		if (v.getId() == R.id.photo_bt_exit) {
			finish();
		}
	}

	class MyPageAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyPageAdapter(List<View> listViews) {
			mListViews = listViews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view for this position and returns that same view as the page's
			// key object.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in mListViews, ready for the next instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Holds because instantiateItem returns the view itself as the key.
			return view == object;
		}
	}
}
