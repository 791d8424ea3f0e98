/*
 * Shows a grid of live channels fetched once at creation, plus a row of filter labels that changes
 * which channel list the grid shows; tapping a channel opens the player panel. onCreate wires the
 * navigation buttons and the category popup, then sends a LiveBuild request whose reply arrives on
 * mHandler. The handler fills the grid from the reply's "channels" list and adds one filter label
 * for each non-empty group in "lives". All screen changes go through the PanelManage singleton:
 * the popup swaps in another category panel, and grid taps push the player panel.
 */
package com.nornezo.hdvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.LiveAdapter;
import com.nornezo.hdvideo.components.CategoryPopupView;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.model.LiveChannelDO;
import com.nornezo.hdvideo.model.LiveDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.builder.LiveBuild;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

@ContentView(value = R.layout.category_live)
public class LiveActivity extends RootActivity {

	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing;

	private LayoutInflater inflater = null;

	@ViewInject(R.id.live_back)
	private ImageView back = null;
	
	@ViewInject(R.id.top_layout)
	LinearLayout topLayout = null;
	
	@ViewInject(R.id.grid_live)
	GridView gridview = null;
	
	@ViewInject(R.id.empty_view)
	LinearLayout mEmptyView = null;
	
	@ViewInject(R.id.live_filter)
	LinearLayout filter = null;
	
	@ViewInject(R.id.live_search)
	private ImageView search = null;

	/**
	 * Created on the first tap of the top layout and reused on every later tap.
	 */
	CategoryPopupView popupView = null;

	/**
	 * Set only by the handler, and only once; while it is null, the next successful reply may
	 * still build the grid.
	 */
	LiveAdapter adapter = null;
	
	/**
	 * The full "channels" list from the reply; the leading filter label shows it again, and its
	 * click listeners read positions from it.
	 */
	List<LiveChannelDO> list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, because inject sets the content view, and Android
		// rejects window features requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built lazily here, with imgvSanjiaoxing and the shared category
				// list, so it costs nothing if the top bar is never tapped.
				if (popupView == null) {
					popupView = new CategoryPopupView(LiveActivity.this,
							imgvSanjiaoxing,
							Constants.categoryMainList, popupItemListener,
							0);
				}
				popupView.togglePopupView(v);
			}
		});
		// The grid shows mEmptyView while it has no adapter or its adapter is empty, which covers
		// the time before the reply arrives.
		gridview.setEmptyView(mEmptyView);
		// The reply is posted to mHandler, which a field initializer creates when the activity is
		// constructed, so it already exists here.
		LiveBuild liveBuild = new LiveBuild(mHandler);
		Request.getInstance().reuqstData(null, 0, null, liveBuild);
		// Shown after the request is sent; handleMessage closes it when any message reaches a live
		// activity.
		MyProgressDialog.display(LiveActivity.this);
		StatisticsTools.sendPgy(LiveActivity.this);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles a pick in the category popup by index into Constants.categoryMainList, which
	 * CategoryPopupView shows.
	 */
	private OnItemClickListener popupItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is dismissed for every position, including 0 and any position above 14,
			// which do nothing else.
			popupView.getPopupWindow().dismiss();
			Bundle bd = new Bundle();
			// Every branch passes the chosen category entry under "DATA". For example, position 5
			// pushes ID_Variety with that entry, its name and cid "37".
			bd.putSerializable("DATA",
					Constants.categoryMainList.get(position));
			if (position == 0) {
			} else if (position == 1) {
				// Each non-zero branch first removes the panel PanelManage holds at index 2, then
				// pushes the target panel with the bundle.
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "电影");
				PanelManage.getInstance().PushView(PanelInfo.ID_Film, bd);
			} else if (position == 2) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "微电影");
				// Several positions open the same ID_Amuse panel and differ only in the "name" and
				// "cid" they pass.
				bd.putString("cid", "96");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 3) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "电视剧");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 4) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "动漫");
				PanelManage.getInstance().PushView(PanelInfo.ID_Animation, bd);
			} else if (position == 5) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "综艺");
				bd.putString("cid", "37");
				PanelManage.getInstance().PushView(PanelInfo.ID_Variety, bd);
			} else if (position == 6) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "资讯");
				bd.putString("cid", "22");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 7) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "娱乐");
				bd.putString("cid", "26");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 8) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "原创");
				bd.putString("cid", "91");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 9) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "体育");
				bd.putString("cid", "32");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 10) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "纪录片");
				bd.putString("cid", "86");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 11) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "生活");
				bd.putString("cid", "137");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 12) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "汽车");
				bd.putString("cid", "102");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 13) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "旅游");
				bd.putString("cid", "55");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 14) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(
								2));
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}
		}
	};

	@Override
	public int getPanelID() {
		return PanelInfo.ID_Live;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A static class with a weak reference, so a reply that arrives late does not keep a destroyed
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Context> mActivity;

		public MyHandler(Context activity) {

			mActivity = new WeakReference<Context>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped, and the progress dialog
			// is left as it is.
			final Context activity = mActivity.get();
			if (activity != null) {
				
				// Closed before the switch, so the dialog goes away on failure replies as well.
				MyProgressDialog.closeDialog();
				
				switch (msg.what) {
				// This code only logs; the grid stays empty and the empty view stays visible.
				case 1:
					MyLog.Loge("wasu fail","获取接口失败");
					break;
				// Both live codes take the same path; only arg1 equal to BaseBuild.Request_Success
				// with a non-null obj counts as data.
				case HttpRequestConstant.CODE_LIVE_SUCCESS:
				case HttpRequestConstant.CODE_LIVE_FAILED:
					if (msg.arg1 != BaseBuild.Request_Success || msg.obj == null) {
						MyLog.Loge("wasu fail","获取直播数据为空");
						return;
					}
					
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// The adapter null check means the grid and its first click listener are set
					// up at most once, even if more replies arrive.
					if (((LiveActivity) activity).adapter == null && map != null && map.containsKey("channels") && map.get("channels") != null) {
						((LiveActivity)activity).list = (List<LiveChannelDO>)map.get("channels");
						((LiveActivity)activity).adapter = new LiveAdapter(LayoutInflater.from(activity), ((LiveActivity)activity).list);			
						((LiveActivity)activity).gridview.setAdapter(((LiveActivity)activity).adapter);						
						((LiveActivity)activity).gridview.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// The position indexes list, which is the data the adapter was
								// just built with.
								String url = ((LiveActivity)activity).list.get(position).url;
								if(url != null && !url.equals("")){
								Bundle bd = new Bundle();
								bd.putString("live_url",url);
								bd.putString("id",((LiveActivity)activity).list.get(position).id);
								// Every player launch from this screen passes entry 0 of
								// categoryMainList as "DATA", whichever filter is active.
								bd.putSerializable("DATA", Constants.categoryMainList.get(0));
								bd.putSerializable("DETAILLIVE",((LiveActivity)activity).list.get(position));
								PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
								}else {
									Toast.makeText(activity,"播放地址为空" ,Toast.LENGTH_SHORT).show();
								}
							}
						});	
					}					
					
					// The filter row is built independently of the channels block, so a reply with
					// "lives" but no "channels" still adds labels.
					if (map != null && map.containsKey("lives") && map.get("lives") != null) {		
						
						final List<LiveDO> lives = (List<LiveDO>)map.get("lives");
						int size = lives.size();
						// The leading label starts with the selection background, matching the
						// full list the grid shows first.
						TextView text = new TextView(activity);
						text.setGravity(android.view.Gravity.CENTER_VERTICAL);
						text.setText("全部频道");
						text.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
						text.setTextColor(activity.getResources().getColor(R.color.text_series));
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.MATCH_PARENT);	
						text.setLayoutParams(param);
						int paddingLen = Tools.dip2px(activity, 10);
						text.setPadding(paddingLen, 0, paddingLen, 0);
						text.setBackgroundResource(R.drawable.detail_select_bg);					
						text.setTextColor(activity.getResources().getColor(R.color.live_filter_text_color));
						// Clears the background of every child of filter, which relies on every
						// child being a TextView, then highlights this label and restores the full
						// list.
						text.setOnClickListener(new OnClickListener() {
							@SuppressWarnings("deprecation")
							@SuppressLint("NewApi")
							@Override
							public void onClick(View v) {
								int len = ((LiveActivity)activity).filter.getChildCount();
								for(int i=0;i<len;i++){
									((TextView)((LiveActivity)activity).filter.getChildAt(i)).setBackgroundDrawable(null);
								}
								((TextView)v).setBackgroundResource(R.drawable.detail_select_bg);
								((TextView)v).setTextColor(activity.getResources().getColor(R.color.live_filter_text_color));
								((LiveActivity)activity).adapter.setData(((LiveActivity)activity).list);
								((LiveActivity)activity).adapter.notifyDataSetChanged();
								((LiveActivity)activity).gridview.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										// This listener replaces the group listener, so positions
										// once more index list, which the adapter was just reset
										// to.
										String url = ((LiveActivity)activity).list.get(position).url;
										if(url != null && !url.equals("")){											
										Bundle bd = new Bundle();
										bd.putString("live_url",url);
										bd.putString("id",((LiveActivity)activity).list.get(position).id);
										bd.putSerializable("DATA", Constants.categoryMainList.get(0));
										bd.putSerializable("DETAILLIVE",((LiveActivity)activity).list.get(position));
										PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
										}else {
											Toast.makeText(activity,"播放地址为空" ,Toast.LENGTH_SHORT).show();
										}

									}
								});								
							}
						});
						((LiveActivity)activity).filter.addView(text);
						// One label is added per usable group, appended after the leading label.
						for (int i=0;i<size;i++){				
							// Null groups and groups with a null or empty channelList get no
							// label, but their index is still used up, so tags keep positions in
							// lives.
							if (lives.get(i) == null || lives.get(i).channelList == null || lives.get(i).channelList.size() <= 0) {
								continue;
							}
							TextView txt = new TextView(activity);
							// The tag holds the group's index in lives. For example, if lives has
							// 3 entries and entry 1 is empty, the labels carry tags 0 and 2.
							txt.setTag(i);
							txt.setGravity(android.view.Gravity.CENTER_VERTICAL);
							txt.setText(lives.get(i).livetype_name);
							txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							txt.setTextColor(activity.getResources().getColor(R.color.text_series));
							LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.MATCH_PARENT);			
							txt.setPadding(paddingLen, 0, paddingLen, 0);		
							txt.setLayoutParams(params);
							txt.setOnClickListener(new OnClickListener() {
								@SuppressWarnings("deprecation")
								@SuppressLint("NewApi")
								@Override
								public void onClick(View v) {
									// Reads back the group index, so that tag 2 shows
									// lives.get(2).channelList.
									int tag = (Integer)v.getTag();
									int len = ((LiveActivity)activity).filter.getChildCount();
									for(int i=0;i<len;i++){
										((TextView)((LiveActivity)activity).filter.getChildAt(i)).setBackgroundDrawable(null);
									}
									((TextView)v).setBackgroundResource(R.drawable.detail_select_bg);
									((LiveActivity)activity).adapter.setData(lives.get(tag).channelList);
									((LiveActivity)activity).adapter.notifyDataSetChanged();	
									((LiveActivity)activity).gridview.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
											// The grid listener is swapped on each selection, so
											// position indexes the selected group's channelList,
											// the same list just given to the adapter.
											String url = lives.get(tag).channelList.get(position).url;
											if(url != null && !url.equals("")){
											Bundle bd = new Bundle();
											bd.putString("live_url",url);
											bd.putString("id",lives.get(tag).channelList.get(position).id);
											bd.putSerializable("DATA", Constants.categoryMainList.get(0));
											bd.putSerializable("DETAILLIVE",lives.get(tag).channelList.get(position));
											PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
											}else{
												Toast.makeText(activity,"播放地址为空" ,Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							});
							((LiveActivity)activity).filter.addView(txt);
						}
					}		
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Passing this from a field initializer gives the handler its activity before onCreate runs.
	 */
	private final MyHandler mHandler = new MyHandler(this);
}
