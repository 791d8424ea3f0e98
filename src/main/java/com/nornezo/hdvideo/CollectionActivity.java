/*
 * Shows the user's saved collection as a pull-to-refresh list that loads from a server page by
 * page, and offers an edit mode for selecting and deleting entries. getCollectionByPage and
 * deleteCollection each build a verification object and an encoded value, then hand them to
 * fetchCollections, which POSTs an XML body and forwards a successful response to the Handler.
 * handleMessage parses fetch results and then creates, refills or extends the adapter. The
 * listeners and handleMessage share mPageIndex, isEdit, colls, deleteCount and adapter. The
 * adapter is created only after the first fetch that returns rows, and the edit and selection
 * listeners work on it.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.nornezo.hdvideo.adapter.CollectionAdapter;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.CollectionListItem;
import com.nornezo.hdvideo.bean.CollectionPage;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.bean.Verification;
import com.nornezo.hdvideo.model.CollectDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

import it.sauronsoftware.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.history)
public class CollectionActivity extends RootActivity implements Handler.Callback {

	private static final String TAG = "CollectionActivity";

	@ViewInject(R.id.edit_tv)
	private TextView edit;
	@ViewInject(R.id.edit_img)
	private ImageView editImg;

	/**
	 * Message codes for the Handler. handleMessage also reacts to what == 1 (a selection set) and
	 * to the sync codes from HttpRequestConstant.
	 */
	private static final int FETCH_COLLECTION = 11;
	private static final int PAGE_SIZE = 10;// 当前页记录条数
	private static final int TYPE_DISMISS = 12;
	private static final int DELETE_COLLECTION = 13;

	private Context context;

	private CollectionPage mCollectionPage;

	private LayoutInflater inflater = null;

	// 收藏列表
	@ViewInject(R.id.history_listview)
	private PullToRefreshListView listView = null;

	@ViewInject(R.id.history_back)
	private RelativeLayout back = null;

	@ViewInject(R.id.delete_text)
	private TextView deletetext = null;

	@ViewInject(R.id.delete_text_icon)
	private ImageView deleteicon = null;

	@ViewInject(R.id.delete_choose_ly)
	private LinearLayout deletely = null;

	@ViewInject(R.id.delete_count_ly)
	private LinearLayout delete = null;

	@ViewInject(R.id.collection_empty_view)
	private LinearLayout allNone = null;

	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;

	// 是否全选 默认为全不选
	private boolean isselectall = false;

	// 收藏列表适配器
	private CollectionAdapter adapter = null;

	// 是否编辑
	private boolean isEdit = false;

	@ViewInject(R.id.delete_count)
	private TextView delete_count = null;

	@ViewInject(R.id.delete_count_icon)
	private ImageView countIcon = null;

	private DbUtils dbUtils = null;

	/**
	 * Holds the rows of the last fetched page only, not every loaded page. After a delete it holds
	 * the rows that are left, and the delete button does nothing while it is null.
	 */
	List<CollectDO> colls = null;

	/**
	 * Kept in step with the label by setDeleteCount, and deletion runs only when it is above zero.
	 */
	private int deleteCount = 0;

	private Set<Integer> pos = null;

	// 处理网络请求结果等消息
	private Handler handler = null;

	/**
	 * Filled by a what == 1 message and read only when the adapter is first constructed.
	 */
	private Set<Integer> mSelectMap = null;

	/**
	 * Page number starting at 1. It is reset to 1 on resume, on pull-down and after a failed
	 * delete, so that the next response replaces the rows rather than appending to them.
	 */
	private int mPageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, which sets the @ContentView layout and fills the
		// @ViewInject fields. Every injected view stays null until that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		dbUtils = DataBaseHelper.getInstance(this);

		inflater = LayoutInflater.from(this);

		// Created on the main thread, so the network callbacks that post here have their view
		// updates run in handleMessage on that thread.
		handler = new Handler(this);

		this.context = this;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap does not open the detail screen.
				if (!isEdit) {
					CollectDO co = (CollectDO) parent.getAdapter().getItem(position);
					// Builds a minimal Content from the stored row, with a single image file for
					// the picture, so the detail screen can be opened without another request.
					Content content = new Content();
					content.setCode(co.cid);
					content.setName(co.name);
					content.setFolder_code(co.folder_code);
					content.setType(co.type);
					ImageFile imageFile = new ImageFile();
					List<ImageFile> imageFiles = new ArrayList<ImageFile>();
					imageFile.setIndex("0");
					imageFile.setType("3");
					imageFile.setUrl(co.pic);
					imageFiles.add(imageFile);
					content.setImage_files(imageFiles);
					ActivityDetail.launch(content, null, co.episode, content.getFolder_code());
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 makes handleMessage call setData instead of addData. TYPE_DISMISS is sent
				// right away, so the refresh indicator closes before the response arrives.
				mPageIndex = 1;
				getCollectionByPage(mPageIndex);
				handler.sendEmptyMessage(TYPE_DISMISS);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mCollectionPage is null until a fetch succeeds, so pulling up before then only
				// shows the toast. Example: with total_page 3 and mPageIndex 2, page 3 is
				// requested, and at mPageIndex 3 the toast is shown.
				if (mCollectionPage != null && mPageIndex < mCollectionPage.getTotal_page()) {
					mPageIndex++;
					getCollectionByPage(mPageIndex);
				} else {
					ShowMessage.TostMsg("没有更多数据了");
				}
				handler.sendEmptyMessage(TYPE_DISMISS);
			}
		});

		listView.setEmptyView(allNone);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});

		editImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdit && adapter != null) {
					isEdit = true;
					editImg.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					adapter.setEdit(isEdit);
					adapter.notifyDataSetChanged();
				}
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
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

		// 全选
		deletely.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles selecting all rows. setDeleteCount also recomputes isselectall and the
				// label by comparing the count with adapter.getCount(). Example: with 10 rows,
				// choosing select all sets the button to "删除 (10 )".
				if (isselectall) {
					isselectall = false;
					deletetext.setText("全选");
					setDeleteCount(0);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
				} else {
					isselectall = true;
					deletetext.setText("取消全选");
					setDeleteCount(adapter.getCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}

		});

		// 删除
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除本地
				if (colls != null && deleteCount > 0) {
					ArrayList<String> ids = new ArrayList<String>();
					Set<Integer> map = adapter.getSelected();
					int len = adapter.getCount();
					List<CollectDO> temp = new ArrayList<CollectDO>();
					for (int i = 0; i < len; i++) {
						CollectDO col = (CollectDO) adapter.getItem(i);
						if (!map.contains(i)) {
							temp.add(col);
						} else {
							ids.add(col.collection_id);
						}
					}

					deleteCollection(ids);

					setDeleteCount(0);
					colls = temp;
					if (colls != null && colls.size() > 0) {
						allNone.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						edit.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					} else {
						allNone.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					}
					adapter.setData(temp);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
				}
			}

		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mPageIndex = 1;
		getCollectionByPage(mPageIndex);
	}

	/**
	 * Updates the delete label and the select-all state together. Example: with 5 rows, c = 5 sets
	 * isselectall to true and the label to "取消全选", while c = 3 sets it to false and the label to
	 * "全选". With no adapter the state is always "not all".
	 */
	public void setDeleteCount(int c) {
		deleteCount = c;
		if (c > 0) {
			delete_count.setText("删除 (" + c + " )");
		} else {
			delete_count.setText("删除");
		}

		if (adapter != null) {
			if (adapter.getCount() == c) {
				isselectall = true;
				deletetext.setText("取消全选");

			} else {
				isselectall = false;
				deletetext.setText("全选");
			}
		} else {
			isselectall = false;
			deletetext.setText("全选");
		}

	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Any key pressed while in edit mode only leaves edit mode and consumes the event.
		// Otherwise the key goes to the parent class.
		if (isEdit) {
			isEdit = false;
			edit.setVisibility(View.GONE);
			editImg.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_History;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case FETCH_COLLECTION:

			// msg.obj is the raw response text, expected to be JSON with "code" and "result". Only
			// code "1000" counts as success, any other code shows a toast, and a parse error is
			// only printed.
			String json = msg.obj.toString();

			try {
				JSONObject resultObj = new JSONObject(json);
				String code = resultObj.getString("code");
				if ("1000".equals(code)) {
					String result = resultObj.getString("result");

					CollectionListItem collectionListItem = new Gson().fromJson(result, CollectionListItem.class);

					mCollectionPage = collectionListItem.getPage();

					List<CollectionJsonObj> list = collectionListItem.getList();

					MyLog.Logi(TAG, collectionListItem.toString());
					colls = Tools.changeCollectionList(list);

					// A null or empty page leaves the adapter and the rows it shows unchanged.
					if (colls != null && colls.size() > 0) {

						if (adapter == null) {
							adapter = new CollectionAdapter(inflater, colls, mSelectMap, handler, this);
							listView.setAdapter(adapter);
						} else {
							// Page 1 replaces the rows, and any later page is appended.
							if (mPageIndex <= 1) {
								adapter.setData(colls);
							} else {
								adapter.addData(colls);
							}
							adapter.notifyDataSetChanged();
						}
						// Reapplied so that newly loaded rows follow the current edit mode.
						adapter.setEdit(isEdit);
					}
					MyLog.e("isEdit=" + isEdit);
				} else {
					ShowMessage.TostMsg("操作失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case TYPE_DISMISS:
			listView.onRefreshComplete();
			break;
		case 1:
			if (msg.obj != null) {
				mSelectMap = (Set<Integer>) msg.obj;
			}
			break;
		// Both sync codes land here, but only arg1 == Request_Success with a non-empty list and
		// existing rows resets the adapter to colls.
		case HttpRequestConstant.CODE_SYN_SUCCESS:
		case HttpRequestConstant.CODE_SYN_FAILED:
			// 剧集同步

			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {

				List<String> list = (List<String>) msg.obj;

				if (colls != null && colls.size() > 0 && list != null && list.size() > 0) {
					if (pos != null) {
						for (Integer integer : pos) {

						}
					}

					adapter.setData(colls);
					adapter.notifyDataSetChanged();

				}
				MyLog.Loge("wasu 剧集同步 success", "获取剧集同步数据成功");
			} else {
				MyLog.Loge("wasu 剧集同步 fail", "获取剧集同步数据为空");
			}
			break;
		default:
			break;
		}

		return false;
	}

	// 删除收藏
	private void deleteCollection(List<String> ids) {
		Verification verification = Tools.getVerification();
		String verificationJson = new Gson().toJson(verification);
		MyLog.Logi("CollectionActivity", "deleteID  ## " + ids.toString());
		String value = SecurityUtil.encrypt(verification.getTimestamp(), "{ids:" + ids.toString() + "}");
		fetchCollections("deleteCollection", verificationJson, value, DELETE_COLLECTION);

	}

	// 分页获取收藏
	private void getCollectionByPage(int i) {
		Verification verification = Tools.getVerification();
		String verificationJson = new Gson().toJson(verification);
		String value = RequestAndParserXml.collectionListValue(i, PAGE_SIZE, verification.getTimestamp());
		fetchCollections("collectionList", verificationJson, value, FETCH_COLLECTION);
	}

	/**
	 * Wraps the command, the verification JSON and the value into one XML string and POSTs it as
	 * text/xml. If the StringEntity cannot be built, the error is printed and the request is sent
	 * without that body. type is final so the callback can tag its Message with it.
	 */
	private void fetchCollections(String cmd, String verification, String value, final int type) {

		String request = RequestAndParserXml.postString(cmd, verification, value);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("Content-Type", "text/xml");
		try {
			requestParams.setBodyEntity(new StringEntity(request));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://user.example/user_content/http/Server.do", requestParams,
				new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				MyLog.Logi("CollectionActivity", "onSuccess  ## " + responseInfo.result.toString());
				Message msg = new Message();
				msg.what = type;
				msg.obj = responseInfo.result;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				MyLog.Logi("CollectionActivity", "onFailure  ## " + e.toString() + " || message  ## " + s);
				ShowMessage.TostMsg("操作失败");
				// Only a failed delete triggers a reload. Because the rows were already removed
				// locally, fetching page 1 again restores the list from the server.
				if (type == DELETE_COLLECTION) {
					mPageIndex = 1;
					getCollectionByPage(mPageIndex);
				}
			}
		});

	}

}
