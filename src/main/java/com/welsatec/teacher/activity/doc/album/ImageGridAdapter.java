/*
 * Binds each ImageItem to a recycled grid cell, decoding its picture through ImageDisplayer and
 * showing a checked or unchecked mark from its isSelected flag.
 */
package com.welsatec.teacher.activity.doc.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welsatec.teacher.R;

import java.util.List;

/**
 * 相册图片网格，标出已选图片
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageItem> mDataList;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		mContext = context;
		// The list is kept by reference, so changing an item's isSelected and then calling
		// notifyDataSetChanged redraws the marks.
		mDataList = dataList;
	}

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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list, parent, false);
		}
		ImageView imageIv = (ImageView) convertView.findViewById(R.id.image);
		ImageView selectedIv = (ImageView) convertView.findViewById(R.id.selected_tag);

		ImageItem item = mDataList.get(position);
		// Decodes on every bind, on the calling thread, including when a cell is recycled.
		ImageDisplayer.getInstance(mContext).displayBmp(imageIv, item.thumbnailPath, item.sourcePath);
		selectedIv.setImageResource(item.isSelected ? R.drawable.button_checked : R.drawable.button_unchecked);
		return convertView;
	}
}
