/*
 * Lets the user tick photos from an image list passed in the intent, up to a limit from the
 * intent, with the finish button showing the count picked against that limit. Finishing appends
 * the picks to CreateDocActivity's shared list and closes both ImageBucketChooseActivity's
 * instance and this screen.
 */
package com.welsatec.teacher.activity.doc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.activity.doc.album.ImageGridAdapter;
import com.welsatec.teacher.activity.doc.album.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends BaseActivity {
  
    private GridView mGridView;
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private ImageGridAdapter mAdapter;
    private Button mFinishBtn;
    private String mBucketName;

    /**
     * Selected items keyed by imageId; two items with the same imageId would count as one.
     */
    private HashMap<String, ImageItem> selectedImgs = new HashMap<>();
    /**
     * Number of photos that may still be added; defaults to 9 when the intent has no value.
     */
    private int availableSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_choose);

        mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if(mDataList == null){
        	mDataList = new ArrayList<ImageItem>();
        }
        mBucketName = getIntent().getStringExtra("buck_name");
        if(TextUtils.isEmpty(mBucketName)){
            mBucketName = "请选择";
        }
        availableSize = getIntent().getIntExtra("can_add_image_size",9);

        initView();
        initListener();
    }

    private void initView() {
        showTop(mBucketName);

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImageGridAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);

        mFinishBtn = (Button) findViewById(R.id.finish_btn);
        // The label reads picked/limit, so two picks against a limit of 9 shows (2/9).
        mFinishBtn.setText("完成" + "(" + selectedImgs.size() + "/" + availableSize + ")");


        mAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        mFinishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from appending the picks twice.
                mFinishBtn.setClickable(false);
                Log.e("before", ""+String.valueOf(selectedImgs));
                // Picks are appended in HashMap iteration order, not in the order they were
                // tapped.
                CreateDocActivity.mDataList.addAll(new ArrayList<ImageItem>(selectedImgs.values()));
                ImageBucketChooseActivity.getInstance().finish();
                ImageChooseActivity.this.finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            	   ImageItem item  = mDataList.get(pos);
                   // The item's isSelected flag and the map change together. At the limit a new
                   // pick is refused with a toast and nothing changes, though unticking always
                   // works.
                   if(item.isSelected){
                       item.isSelected = false;
                       selectedImgs.remove(item.imageId);
                   }else{
                	   if(selectedImgs.size()>=availableSize){
                		   Toast.makeText(ImageChooseActivity.this, "最多选择"+availableSize+"张图片", Toast.LENGTH_SHORT).show();
                		   return;
                	   }
                       item.isSelected = true;
                       selectedImgs.put(item.imageId,item);
                   }
                   mFinishBtn.setText("完成" + "(" + selectedImgs.size() + "/" + availableSize + ")");
                   mAdapter.notifyDataSetChanged();
            }
        });
    }
}
