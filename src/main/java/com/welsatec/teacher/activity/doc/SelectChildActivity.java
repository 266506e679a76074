/*
 * Shows the children from CreateDocActivity's shared list as a checkable list and edits the shared
 * list of selected child ids in place. onCreate takes both lists by reference from
 * CreateDocActivity's static fields before initView builds the views. Because of that, every tick
 * or untick changes that activity's selection at once, and the finish button assigns the list back
 * and closes the screen. The adapter reads childList for its rows and selectChildId for each check
 * mark, while the select-all row rewrites selectChildId and then asks the adapter to redraw.
 */
package com.welsatec.teacher.activity.doc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择小孩列表
 */
public class SelectChildActivity extends BaseActivity{

	Context mContext;
	ListView child_lv;
	ListAdapter adapter;
	LinearLayout select_all_ll;
	ImageView select_all_checkbox;
	/**
	 * Drives only the select-all row. It starts false whatever is already selected, so the first
	 * tap there always selects every child, and the per-row taps below never change it or the
	 * select-all icon.
	 */
	boolean isAllSelected = false;//是否全选
	
	public List<Map<String, Object>> childList = new ArrayList<Map<String,Object>>();
	public List<String> selectChildId = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_child);
		
		this.mContext = this;
		// Both assignments share the list objects rather than copying them, so additions and
		// removals made on this screen are seen by CreateDocActivity.
		childList = CreateDocActivity.childList;
		selectChildId = CreateDocActivity.selectChildId;
		Log.e(":"+childList, ":"+selectChildId);
		initView();
	}
	
	private void initView(){
		showTop("选择孩子");
		
		Button top_right_button = (Button)findViewById(R.id.top_right_btn);
		top_right_button.setVisibility(View.VISIBLE);
		top_right_button.setText("完成");
		top_right_button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hands the edited list back through the static field before closing; the list
				// contents were already changed in place while the user ticked rows.
				CreateDocActivity.selectChildId = selectChildId;
				finish();
			}
		});
		
		child_lv = (ListView)findViewById(R.id.child_lv);
		adapter = new ListAdapter(this.mContext);
		child_lv.setAdapter(adapter);
		
		select_all_ll = (LinearLayout)findViewById(R.id.select_all_ll);
		select_all_checkbox = (ImageView)findViewById(R.id.select_all_checkbox);
		
		select_all_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing first makes both branches end in a known state: every childId in list
				// order when turning on, and an empty list when turning off. For example, with
				// three children and one ticked, a tap yields all three ids and the next tap
				// yields none.
				selectChildId.clear();
				if(!isAllSelected){
					for(int i = 0; i < childList.size(); i++){
						selectChildId.add(childList.get(i).get("childId").toString());
					}
					select_all_checkbox.setImageResource(R.drawable.button_checked);
				}else{
					select_all_checkbox.setImageResource(R.drawable.button_unchecked);
				}
				// Rows re-read selectChildId in getView, so redrawing is what updates each row's
				// check mark. The flag is flipped last so that the branch above tests the old
				// state.
				adapter.notifyDataSetChanged();
				isAllSelected = !isAllSelected;
				
			}
		});
	}
	
	/**
	 * Feeds childList to the ListView, one row per child, and uses the row position as the item
	 * id.
	 */
	public class ListAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public ListAdapter(Context context) {
            myInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        	return childList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return childList.get(position);  
        }

        @Override
        public long getItemId(int position) {
            return position;   
        }

        @Override
        public boolean isEnabled(int position){
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {  
            ViewHolder holder;
            //复用列表项
            if (convertView == null) {   
                holder = new ViewHolder();
                convertView = myInflater.inflate(R.layout.child_item, null);
                
                holder.child_head_img = (CircularImage)convertView.findViewById(R.id.child_head_img);
                holder.child_name_txt = (TextView)convertView.findViewById(R.id.child_name_txt);
                holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
                holder.child_checkbox = (ImageView)convertView.findViewById(R.id.child_checkbox);
                holder.child_ll = (LinearLayout)convertView.findViewById(R.id.child_ll);
                
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }  
            
            final Map<String, Object> map = childList.get(position);
            holder.child_name_txt.setText(map.get("childName").toString());
            // child_item is reused here as a plain name-and-checkbox row: the avatar and arrow are
            // hidden and the checkbox is shown.
            holder.child_head_img.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.child_checkbox.setVisibility(View.VISIBLE);
            // The position tag lets the click handler find this row's checkbox again through
            // findViewWithTag.
            holder.child_checkbox.setTag(position);
            
            //是否选择
            if(selectChildId.contains(childList.get(position).get("childId").toString())){
            	holder.child_checkbox.setImageResource(R.drawable.button_checked);
            }else{
            	holder.child_checkbox.setImageResource(R.drawable.button_unchecked);
            }
            
            holder.child_ll.setPadding(0, 0, 0, 5);
            
            // A new listener is attached on each bind so that it closes over this row's map and
            // position. It flips the id in selectChildId and updates the icon directly instead of
            // redrawing the whole list.
            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//切换该项的选中状态
					String childId = map.get("childId").toString();
	                ImageView child_checkbox = (ImageView)child_lv.findViewWithTag(position);
	                if(selectChildId.contains(childId)){
	                	selectChildId.remove(childId);
	                	child_checkbox.setImageResource(R.drawable.button_unchecked);
	                }else{
	                	selectChildId.add(childId);
	                	child_checkbox.setImageResource(R.drawable.button_checked);
	                }
				}
			});
            return convertView;   
        }
        
        /**
         * Caches the row's child views in the row tag so that recycled rows skip findViewById.
         */
        public class ViewHolder {  
        	CircularImage child_head_img;
        	TextView child_name_txt;
        	ImageView child_checkbox;
        	ImageView arrow;
        	LinearLayout child_ll;
        }
    }
}
