package com.nornezo.hdvideo.components;

import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.sdk.models.item.Content;

/**
 * Callbacks for a tapped content item and for a section's "more" link.
 */
public interface OnAssertItemClickListener {
	
	/**
	 * 数据项点击事件
	 * @param category
	 * @param data
	 */
	public void onClick(CategoryDO category,Content data);
	
	/**
	 * 点击“更多”时的事件
	 * @param category
	 */
	public void onMore(CategoryDO category);

}
