/*
 * Feeds recommendation sections to a list, one section view per row, horizontal or vertical by the
 * category that Constants.getCategory returns for the row's type string. setData drops "banner"
 * rows from the list it is handed, so the caller's list changes too. Item clicks and "more" taps
 * from every row are relayed through this adapter to the one listener given to
 * setOnAssertItemClickListener.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nornezo.hdvideo.components.OnAssertItemClickListener;
import com.nornezo.hdvideo.components.RecommendHorizontalView;
import com.nornezo.hdvideo.components.RecommendVerticalView;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.MainData;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter implements OnAssertItemClickListener{

	final int TYPE_H = 0;
	final int TYPE_V = 1;
	
	/**
	 * Written by getItemViewType on every call and read by getView right after, so it holds the
	 * category of the last position asked about, not of a fixed row.
	 */
	CategoryDO category;
	private Context mContext;
	OnAssertItemClickListener mListener;
	
	private List<MainData> mDatas = null;
	
	public RecommendAdapter(Context context, List<MainData> datas){
		super();
		mContext = context;
		
		setData(datas);
	}
	
	public void setData(List<MainData> datas){
		mDatas = datas;
		
		// banner entries are not shown in this list
		List<MainData> laster = new ArrayList<MainData>();
		// Matches are gathered first and removed in a second pass, because removing inside this
		// index loop would shift the list and skip the element after each removed one.
		for(int i=0; i<mDatas.size(); i++){
			if("banner".equals(mDatas.get(i).getType())){
				laster.add(mDatas.get(i));
			}
		}
		
		for(MainData item : laster){
			mDatas.remove(item);
		}
	}
	
	public void setOnAssertItemClickListener(OnAssertItemClickListener l){
		mListener = l;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		if(mDatas!=null){
			MainData item = mDatas.get(position);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
    public int getItemViewType(int position) {
		MainData data = mDatas.get(position);
        category = Constants.getCategory(null, null, data.getType());
        
        // show_type 2 selects the vertical layout; a null category or any other show_type falls
        // back to horizontal.
        if(category!=null && category.show_type==2) return TYPE_V;
        return TYPE_H;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Must run first: besides picking the layout, it refreshes the category field that both
		// views below receive.
		int type = getItemViewType(position);
		
		switch (type) {
		case TYPE_H:
			convertView = new RecommendHorizontalView(mContext, null, category);
			break;
		case TYPE_V:
			convertView = new RecommendVerticalView(mContext, null, category);
			break;
			
		default:
			break;
		}
		
		switch (type) {
		case TYPE_H:
			((RecommendHorizontalView)convertView).initData(mDatas.get(position), category);
			((RecommendHorizontalView)convertView).setOnAssertItemClickListener(this);
			break;
		case TYPE_V:
			((RecommendVerticalView)convertView).initData(mDatas.get(position), category);
			((RecommendVerticalView)convertView).setOnAssertItemClickListener(this);
			break;
			
		default:
			break;
		}
		
		
		return convertView;
	}

	@Override
	public void onClick(CategoryDO typeData, Content item) {
		// Requires setOnAssertItemClickListener to have been called before any row is clicked.
		mListener.onClick(typeData, item);
	}

	@Override
	public void onMore(CategoryDO typeData) {
		mListener.onMore(typeData);
	}


}
