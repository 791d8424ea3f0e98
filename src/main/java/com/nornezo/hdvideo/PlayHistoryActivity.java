/*
 * Shows the user's play history from a remote server, one page at a time, in a pull-to-refresh
 * list. Users can select rows and delete them, and recommendations appear when there is no
 * history. onResume and both pull gestures call initData, which reaches getHistoryByPage and
 * fetchHistory. The reply comes back as a Message to the handler, whose callback is this activity,
 * and handleMessage parses it and fills or extends the adapter. The isEdit flag is shared by the
 * edit buttons, key handling and item clicks. Selection lives in the adapter, and deleteCount
 * mirrors it through setDeleteCount.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.PlayHistoryAdapter;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.CollectionListItem;
import com.nornezo.hdvideo.bean.CollectionPage;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.bean.Verification;
import com.nornezo.hdvideo.components.HistoryRecommendItem;
import com.nornezo.hdvideo.model.PlayHistoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ImageFile;

import it.sauronsoftware.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.play_history)
public class PlayHistoryActivity extends RootActivity implements Handler.Callback {

	private Context mContext;
	@ViewInject(R.id.horizontalScrollView)
	private HorizontalScrollView horizontalScrollView;
	@ViewInject(R.id.horizontal_ll)
	private LinearLayout horizontalLl;
	/**
	 * Paging info from the latest history reply; pull-up compares the next page index against its
	 * total_page.
	 */
	private CollectionPage mCollectionPage;
	private LayoutInflater inflater = null;
	@ViewInject(R.id.history_listview)
	private PullToRefreshListView listView = null;// 列表
	@ViewInject(R.id.history_back)
	private RelativeLayout back = null;// 返回按钮
	@ViewInject(R.id.delete_text)
	private TextView deleteText = null;// 全选//取消全选
	@ViewInject(R.id.delete_text_icon)
	private ImageView deleteIcon = null;// 全选icon
	@ViewInject(R.id.delete_choose_ly)
	private LinearLayout deletely = null;
	@ViewInject(R.id.delete_count_ly)
	private LinearLayout delete = null;// 删除
	@ViewInject(R.id.history_empty_view)
	private LinearLayout mEmptyView = null;// 无播放历史时的提示
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;
	private boolean isSelectAll = false;// 是否全选
	private PlayHistoryAdapter adapter = null;// 适配器
	private boolean isEdit = false;// 是否编辑
	@ViewInject(R.id.edit_img)
	private ImageView editImg = null;// 编辑
	@ViewInject(R.id.edit_tv)
	private TextView edit;
	@ViewInject(R.id.delete_count)
	private TextView delete_count = null;// 删除（2）
	@ViewInject(R.id.delete_count_icon)
	private ImageView countIcon = null;
	private DbUtils dbUtils = null;// 数据库
	/**
	 * Holds the rows of the latest reply or the rows left after a delete, not every page shown; it
	 * is null until the first reply.
	 */
	List<PlayHistoryDO> histories = null;// 所有的播放历史
	private int deleteCount = 0;// 选中的删除的个数
	private Set<Integer> pos = null;// 数组对应的位置
	private Handler handler = null;// 主线程handler
	/**
	 * Filled from a what-1 message and handed to the adapter only when the adapter is first built.
	 */
	private Set<Integer> mSelectMap = null;// 用于删除
	private static final String TAG = "PlayHistoryActivity";
	/**
	 * Page last requested: 1 makes a reply replace the adapter's data, and higher values append to
	 * it.
	 */
	private int mPageIndex = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, because a window feature can't be requested once the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		mContext = this;
		dbUtils = DataBaseHelper.getInstance(this);
		inflater = LayoutInflater.from(this);
		// The handler is bound to the creating thread's looper with this activity as its callback,
		// so every reply is processed in handleMessage on that thread.
		handler = new Handler(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookingData bookingData = (BookingData) parent.getAdapter().getItem(position);
				// Only rows of type 1 open the detail page, and only outside edit mode; other rows
				// carry no PlayHistoryDO to read.
				if (!isEdit && bookingData.getType() == 1) {
					PlayHistoryDO co = bookingData.getPlayHistoryDO();

					// 跳转详情页
					Content content = new Content();
					// Rebuilds a minimal Content from the stored history fields, with a single
					// image entry holding the saved picture URL.
					content.setCode(co.cid);
					content.setName(co.name);
					content.setFolder_code(co.folder_code);
					content.setType(co.type);
					ImageFile imageFile = new ImageFile();
					List<ImageFile> imageFiles = new ArrayList<>();
					imageFile.setIndex("0");
					imageFile.setType("3");
					imageFile.setUrl(co.pic);
					imageFiles.add(imageFile);
					content.setImage_files(imageFiles);
					// Passes the saved episode and the history's folder code along with the
					// rebuilt Content.
					ActivityDetail.launch(content,null, co.episode,content.getFolder_code());
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex = 1;
				initData(mPageIndex);
				// Sent right after the request starts, so the refresh spinner stops without
				// waiting for the reply.
				handler.sendEmptyMessage(TYPE_DISMISS);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index is raised before the check. For example, with total_page 3 and page 3
				// loaded, it becomes 4, and since 4 > 3 the "no more data" toast shows.
				mPageIndex += 1;
				if (mCollectionPage != null && mPageIndex <= mCollectionPage.getTotal_page()) {
					initData(mPageIndex);
				}else{
					ShowMessage.TostMsg("没有更多数据了");
				}
				handler.sendEmptyMessage(TYPE_DISMISS);
			}
		});
		listView.setEmptyView(mEmptyView);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		editImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Editing needs an adapter, which exists only after a history reply with at least
				// one row.
				if (!isEdit && adapter != null) {
					isEdit = true;
					editImg.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					adapter.setEdit(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isEdit) {
					isEdit = false;
					edit.setVisibility(View.GONE);
					editImg.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				}
			}
		});

		deletely.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles between clearing and selecting every row. Select-all counts
				// getRealDataCount rows, not getCount.
				if (isSelectAll) {
					isSelectAll = false;
					deleteText.setText("全选");
					setDeleteCount(0);
					adapter.doNotSelectAll();
					adapter.notifyDataSetChanged();
				} else {
					isSelectAll = true;
					deleteText.setText("取消全选");
					setDeleteCount(adapter.getRealDataCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Nothing happens unless history is loaded and at least one row is selected.
				if (histories != null && deleteCount > 0) {// 有数据并且数量大于0

					ArrayList<String> ids = new ArrayList<String>();
					Set<Integer> map = adapter.getSelected();
					int len = adapter.getCount();
					List<PlayHistoryDO> temp = new ArrayList<PlayHistoryDO>();
					// Sorts adapter positions by selection, skipping rows without a PlayHistoryDO.
					// For example, with 3 rows and selection {1}, ids gets row 1's history_id and
					// temp keeps rows 0 and 2.
					for (int i = 0; i < len; i++) {
						PlayHistoryDO col = adapter.getData().get(i).getPlayHistoryDO();
						if (col != null) {
							if (!map.contains(i)) {
								temp.add(col);
							} else {
								ids.add(col.history_id);
							}
						}
					}
					
					// The server request is started, and the list is updated right away without
					// waiting for its reply.
					deleteHistory(ids);

					setDeleteCount(0);
					histories = temp;
					if (histories != null && histories.size() > 0) {
						mEmptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						edit.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					}
					// Shows only the surviving rows and clears the selection set so old positions
					// don't point at shifted rows.
					adapter.setData(temp);
					adapter.doNotSelectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取数据
		mPageIndex = 1;
		// Reloads from page 1 each time the screen comes back to the foreground.
		initData(1);
	}

	private void initData(int pageIndex) {
		getHistoryByPage(pageIndex);
	}

	/**
	 * Updates the delete label, e.g. 2 gives "删除(2)" and 0 gives "删除". The select-all state is on
	 * only when num equals the adapter's real data count.
	 */
	public void setDeleteCount(int num) {
		deleteCount = num;
		if (num > 0) {
			delete_count.setText("删除(" + num + ")");
		} else {

			delete_count.setText("删除");
		}
		// Before any history has loaded, the select-all state stays off even when num is 0.
		if (histories != null && adapter != null && adapter.getRealDataCount() == num) {
			isSelectAll = true;
			deleteText.setText("取消全选");
		} else {
			isSelectAll = false;
			deleteText.setText("全选");
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// While editing, any key, not only back, leaves edit mode and is consumed. This happens
		// before RootActivity's repeat filter and panel handling.
		if (isEdit) {
			isEdit = false;
			edit.setVisibility(View.GONE);
			editImg.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			isHandled = true;
		} else {
			// onPanelKeyDown returns false, so back here pops the current panel in RootActivity.
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_PlayHistory;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	private void requestData(final String folderCode, String pn, String pi) {
		// An empty folder code sends no request, so the recommendation strip stays as it was.
		if (!TextUtils.isEmpty(folderCode)) {
			try {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addHeader("Content-Type", "application/xml");
				// Builds the XML body for a related-content query, using pn and pi as page
				// arguments.
				String input = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", folderCode, "wasu", null, null, pn, pi, null);
				params.setBodyEntity(new StringEntity(input));
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/acme_catalog/catalog", params, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// A missing or blank body counts as a failure, and handleResult then
						// leaves the strip untouched.
						if (responseInfo != null && responseInfo.result != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
							handleResult(folderCode, true, responseInfo.result.toString());
						} else {
							handleResult(folderCode, false, null);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						handleResult(folderCode, false, null);
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				handleResult(folderCode, false, null);
			}
		}
	}
	private void handleResult(String folderCode, boolean isLoadSuccess, String result) {
		// getActivity returns this activity itself, so the block runs whenever the object exists.
		final Activity a = this.getActivity();
		if (a != null) {
			List<Content> plist = null;
			if (isLoadSuccess && !TextUtils.isEmpty(result)) {
				ContentListBean bean = new ContentListBean();
				RequestAndParserXml.parserContentXml(result, bean);
				plist = bean.getContentList();
			}

			if (plist != null && plist.size() > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 0, 5, 0);
				// Walks the children backwards so that removing one doesn't shift the index of
				// those still to be checked.
				for (int j = horizontalLl.getChildCount() - 1; j >= 0; j--) {
					if (horizontalLl.getChildAt(j) instanceof HistoryRecommendItem) {
						horizontalLl.removeViewAt(j);
					}
				}
				for (int i = 0; i < plist.size(); i++) {
					HistoryRecommendItem item = new HistoryRecommendItem(mContext, plist.get(i));
					item.setTag(plist.get(i));
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each recommendation opens its detail page at episode 1.
							ActivityDetail.launch((Content) v.getTag(), null, 1,"1000684");
						}
					});
					// Inserting at index i keeps the list order and places the items ahead of any
					// other children of the row.
					horizontalLl.addView(item,i,params);
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		// The message carries a set of selected positions.
		case 1:// 选中项集合
			if (msg.obj != null) {
				mSelectMap = (Set<Integer>) msg.obj;
			}
			break;
		case TYPE_DISMISS:
			listView.onRefreshComplete();
			break;
		case FETCH_HISTORY:
			// The reply object from fetchHistory is turned into its JSON text.
			String result = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(result);
				String code = json.getString("code");
				// Only code "1000" is read as success; any other code shows the failure toast.
				if ("1000".equals(code)) {
					String resultInfo = json.getString("result");
					Gson gson = new Gson();
					CollectionListItem resultObject = gson.fromJson(resultInfo, CollectionListItem.class);
					mCollectionPage = resultObject.getPage();
					List<CollectionJsonObj> clist=resultObject.getList();
					MyLog.Logi(TAG,"List<CollectionJsonObj>  ## "+clist.toString());
					// Tools.changeList turns the server objects into PlayHistoryDO rows for the
					// adapter.
					histories = Tools.changeList(clist);
					if (histories != null && histories.size() > 0) {

						// The adapter is created lazily on the first non-empty reply. After that,
						// page 1 replaces the data and later pages append to it.
						if (adapter == null) {
							adapter = new PlayHistoryAdapter(inflater, histories, mSelectMap, handler, this);
							listView.setAdapter(adapter);
						} else {
							if (mPageIndex <= 1) {
								adapter.setData(histories);
							} else {
								adapter.addData(histories);
							}
							adapter.notifyDataSetChanged();
						}
						// Reapplies the current edit state so rows rebuilt from new data match the
						// toolbar.
						adapter.setEdit(isEdit);

					} else {// 无数据
						// An empty first page hides the edit controls and loads recommendations.
						// An empty later page changes nothing.
						if(mPageIndex==1){
							editImg.setVisibility(View.GONE);
							bottom.setVisibility(View.GONE);
							requestData("1000684", "1", "10");
						}

					}
				} else {
					ShowMessage.TostMsg("操作失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HttpRequestConstant.CODE_SYN_SUCCESS:
		case HttpRequestConstant.CODE_SYN_FAILED:// 获取剧集信息的回调
			// Both sync codes come here, but only arg1 equal to Request_Success with a non-null
			// list refreshes the adapter.
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				List<String> names = (List<String>) msg.obj;
				if (histories != null && histories.size() > 0 && names != null && names.size() > 0) {
					if (pos != null) {
						for (Integer position : pos) {
						}
					}
					adapter.setData(histories);
					adapter.notifyDataSetChanged();
				}
				MyLog.Loge("acme 剧集同步 success", "获取剧集同步数据成功");
			}else{
				MyLog.Loge("acme 剧集同步 fail", "获取剧集同步数据为空");
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 根据ids列表删除历史记录
	 * 
	 * @param deleteIdList
	 */
	private void deleteHistory(List<String> deleteIdList) {
		Verification verification = Tools.getVerification();
		String verificationJson = new Gson().toJson(verification);
		MyLog.Logi(TAG, "deleteID  ## "+deleteIdList.toString());
		// List.toString builds the payload. For example, ids "7" and "9" give {ids:[7, 9]}.
		String forData = "{"+"ids:"+deleteIdList.toString()+"}";
		// The payload goes through SecurityUtil.encrypt together with the same timestamp sent in
		// the verification JSON.
		String listJson = SecurityUtil.encrypt(verification.getTimestamp(),forData);
		fetchHistory("deleteHistory", verificationJson, listJson, DELETE_HISTORY);
	}

	/**
	 * 按页请求播放记录
	 * 
	 * @param page
	 */
	private void getHistoryByPage(int page) {
		Verification verification = Tools.getVerification();
		String verificationJson = new Gson().toJson(verification);
		// Builds a PAGE_SIZE (10) row request for the given page, stamped with the verification
		// timestamp.
		String body = RequestAndParserXml.collectionListValue(page, PAGE_SIZE, verification.getTimestamp());
		fetchHistory("historyList", verificationJson, body, FETCH_HISTORY);
	}
	/**
	 * 每页10条播放记录
	 */
	public static final int PAGE_SIZE = 10;
	/**
	 * 结束刷新
	 */
	public static final int TYPE_DISMISS = 4;
	/**
	 * 删除播放记录标识
	 */
	private static final int DELETE_HISTORY = 12;
	/**
	 * 获取播放纪录标识
	 */
	private static final int FETCH_HISTORY = 11;
	private void fetchHistory(final String cmd, String str, String body, final int type) {
		// postString wraps the command, the verification JSON and the body into the XML request
		// text.
		String requestResult = RequestAndParserXml.postString(cmd, str, body);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "text/xml");
		try {
			params.setBodyEntity(new StringEntity(requestResult));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST, "http://user.acme.example/user_content/http/Server.do", params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				MyLog.Logi(TAG, "onSuccess  ## "+responseInfo.result.toString());
				Message msg = new Message();
				// The caller's type becomes msg.what, which routes the reply in handleMessage. A
				// DELETE_HISTORY reply matches no case there.
				msg.what = type;
				msg.obj = responseInfo.result;
				handler.sendMessage(msg);
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.Logi(TAG, "onFailure  ## "+error.toString()+" || message  ## "+msg);
				ShowMessage.TostMsg("操作失败");
				// After a failed delete, page 1 is reloaded so the list again matches the server's
				// data.
				if (type == DELETE_HISTORY) {
					mPageIndex = 1;
					initData(mPageIndex);
				}
			}
		});
	}
}
