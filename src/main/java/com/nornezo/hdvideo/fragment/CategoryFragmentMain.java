/*
 * Top-level category screen: xUtils ViewUtils.inject fills the @ViewInject fields from the
 * inflated layout, and a grid shows Constants.categoryMainList. The history, search and download
 * icons, and every grid item, open a panel through the PanelManage singleton. A grid tap sends a
 * Bundle with the tapped item and a name and CID chosen by position.
 */
package com.nornezo.hdvideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.CategoryMainAdapter;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.List;

public class CategoryFragmentMain extends Fragment {
	private static final String TAG = "CategoryFragmentMain";

	private Context context;
	
	/**
	 * These fields stay null until ViewUtils.inject runs in onCreateView; any listener set before
	 * that call would hit null views.
	 */
	@ViewInject(R.id.grid_main)
	private GridView gridView = null;
	private CategoryMainAdapter adapter = null;
	private List<CategoryDO> list = null;

	@ViewInject(R.id.top_history)
	private ImageView topHistory = null;
	@ViewInject(R.id.top_search)
	private ImageView topSearch = null;
	@ViewInject(R.id.top_download)
	private ImageView topDownload = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.Loge(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.category_main, null);
		ViewUtils.inject(this, view);
		context = getActivity();
		
		topSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});

		topDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Local, null);
			}
		});
		
		// The adapter is built from the shared Constants.categoryMainList, so its order decides
		// which item sits at each grid position.
		adapter = new CategoryMainAdapter(inflater, Constants.categoryMainList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				Bundle bd = new Bundle();
				// The tapped adapter item always goes in as "DATA", whatever its position.
				bd.putSerializable("DATA", (CategoryDO) adapter.getItem(position));
				// The name and CID come from the tapped position, not from the item itself, so
				// this table must follow the order of Constants.categoryMainList. Any position
				// above 13 gets only "DATA", with no name or CID.
				switch (position) {
				case 0:
					bd.putString("name", "北大荒");
					bd.putString("CID", "1000523");
					break;
				case 1:
					bd.putString("name", "直播");
					bd.putString("CID", "1000558");
					break;
				case 2:
					bd.putString("name", "电视剧");
					bd.putString("CID", "1000580");
					break;
				case 3:
					bd.putString("name", "电影");
					bd.putString("CID", "1000578");
					break;
				case 4:
					bd.putString("name", "综艺");
					bd.putString("CID", "1000586");
					break;
				case 5:
					bd.putString("name", "纪录片");
					bd.putString("CID", "1000553");
					break;
				case 6:
					bd.putString("name", "微电影");
					bd.putString("CID", "1000582");
					break;
				case 7:
					bd.putString("name", "动漫");
					bd.putString("CID", "1000551");
					break;
				case 8:
					bd.putString("name", "体育");
					bd.putString("CID", "1000554");
					break;
				case 9:
					bd.putString("name", "娱乐");
					bd.putString("CID", "1000547");
					break;
				case 10:
					bd.putString("name", "恶搞");
					bd.putString("CID", "1000600");
					break;
				case 11:
					bd.putString("name", "美女");
					bd.putString("CID", "1000601");
					break;
				case 12:
					bd.putString("name", "音乐");
					bd.putString("CID", "1000555");
					break;
				case 13:
					bd.putString("name", "相关推荐");
					bd.putString("CID", "1000525");
					break;
				}
				// Every grid tap opens the same ID_AssertList panel; only the Bundle contents
				// differ.
				PanelManage.getInstance().PushView(PanelInfo.ID_AssertList, bd);
			}
		});
		
		topHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_PlayHistory, null);
			}
		});
		
		return view;
	}
}
