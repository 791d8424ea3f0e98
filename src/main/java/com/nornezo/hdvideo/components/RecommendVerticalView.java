/*
 * Shows a titled home-page recommendation block of up to six vertical item tiles and reports taps
 * to an OnAssertItemClickListener. The constructor inflates item_recommend_six into this layout
 * and wires the tile clicks. initData then fills the tiles in list order and tags each tile with
 * its list index. onClick reads that tag back to find the matching Content in mData, while taps on
 * the header or the more area go to onMore with the category resolved from the data's type. The
 * banner view in the layout is always hidden here.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.MainData;

/**
 * 首页推荐结果控件，无头
 * 
 */
public class RecommendVerticalView extends LinearLayout implements View.OnClickListener
{

	Context mContext;
	OnAssertItemClickListener mListener;
	CategoryDO mCategory;
	/**
	 * Kept so onClick can map a tile's tag back to its Content and look up the category again from
	 * the data's type.
	 */
	MainData mData;

	RelativeLayout layout_tolist;
	FrameLayout layout_more;
	ImageView imageview_more, imageview_icon;
	LinearLayout mHeader;
	TextView txt_title;
	BannerItemView assert_banner;
	VerticalItemView assert01, assert02, assert03, assert04, assert05, assert06;

	int mItemWidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 38)) / 3;
	int mItemHeight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 38)) * 171 / 318;

	/**
	 * When data is null nothing is filled in, and the tiles stay as the layout defines them until
	 * initData is called.
	 */
	public RecommendVerticalView(Context context, MainData data, CategoryDO category)
	{
		super(context);
		initView(context);
		if (data != null)
		{
			initData(data, category);
		}
	}

	public void initData(MainData data, CategoryDO category)
	{
		this.mData = data;
		this.mCategory = category;

		if (this.mCategory != null)
		{
			txt_title.setText(mCategory.name);
		}
		
		// Tile k gets item k for k from 0 to 5, and items past the sixth are ignored. With fewer
		// items the extra tiles get no data and no tag: four items fill assert01 to assert04 with
		// tags 0 to 3, and taps on assert05 or assert06 then find no tag and report nothing.
		for (int k = 0; k < data.getContentList().size(); k++)
		{
			Content rObj = data.getContentList().get(k);
			if (k == 0)
			{
				assert01.initData(rObj);
				assert01.setTag(k);
			}
			if (k == 1)
			{
				assert02.initData(rObj);
				assert02.setTag(k);
			}
			if (k == 2)
			{
				assert03.initData(rObj);
				assert03.setTag(k);
			}
			if (k == 3)
			{
				assert04.initData(rObj);
				assert04.setTag(k);
			}
			if (k == 4)
			{
				assert05.initData(rObj);
				assert05.setTag(k);
			}
			if (k == 5)
			{
				assert06.initData(rObj);
				assert06.setTag(k);
			}
		}
		// The header and the more area only get a click listener when the data's type maps to a
		// category. Otherwise the more area and its arrow are hidden and the header ignores taps.
		CategoryDO categoryType = Constants.getCategory(null, null, mData.getType());
		if (categoryType != null)
		{
			layout_tolist.setOnClickListener(this);
			layout_more.setOnClickListener(this);
		}
		else
		{
			layout_more.setVisibility(View.GONE);
			imageview_more.setVisibility(View.GONE);
		}
	}

	private void initView(Context context)
	{
		mContext = context;
		// Because attachToRoot is true, the layout's children are added to this view and inflate
		// returns this view, so the lookups below go through it.
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_six, this, true);
		
		layout_tolist = (RelativeLayout) convertView.findViewById(R.id.layout_tolist);
		layout_more = (FrameLayout) convertView.findViewById(R.id.layout_more);
		imageview_more = (ImageView) convertView.findViewById(R.id.imageview_more);
		
		txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		imageview_icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
		assert_banner = (BannerItemView) convertView.findViewById(R.id.assert_banner);
		assert01 = (VerticalItemView) convertView.findViewById(R.id.assert01);
		assert02 = (VerticalItemView) convertView.findViewById(R.id.assert02);
		assert03 = (VerticalItemView) convertView.findViewById(R.id.assert03);
		assert04 = (VerticalItemView) convertView.findViewById(R.id.assert04);
		assert05 = (VerticalItemView) convertView.findViewById(R.id.assert05);
		assert06 = (VerticalItemView) convertView.findViewById(R.id.assert06);
		
		assert_banner.setVisibility(View.GONE);
		assert01.setOnClickListener(this);
		assert02.setOnClickListener(this);
		assert03.setOnClickListener(this);
		assert04.setOnClickListener(this);
		assert05.setOnClickListener(this);
		assert06.setOnClickListener(this);

	}

	public void setOnAssertItemClickListener(OnAssertItemClickListener l)
	{
		mListener = l;
	}

	@Override
	public void onClick(View view)
	{
		if (mListener != null)
		{
			// The category is looked up again on each tap rather than stored, so it is passed
			// along with item clicks too and may be null there.
			CategoryDO categoryType = Constants.getCategory(null, null, mData.getType());

			if (view.getId() == R.id.layout_tolist || view.getId() == R.id.layout_more)
			{
				if (categoryType != null)
				{
					mListener.onMore(categoryType);
				}
			}
			else
			{
				Content item = null;

				if (view.getTag() != null)
				{
					// The tag is the index set in initData, so assert03 carries 2 and resolves to
					// the third entry of the content list. The size check drops indexes that the
					// current list no longer has.
					int index = Integer.parseInt(view.getTag().toString());

					if (mData.getContentList() != null && mData.getContentList().size() > index)
					{
						item = mData.getContentList().get(index);
					}
				}

				if (mListener != null && item != null)
				{
					mListener.onClick(categoryType, item);
				}
			}
		}
	}
}
