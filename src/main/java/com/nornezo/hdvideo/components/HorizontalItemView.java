/*
 * Horizontal content tile with an image, title, main text and description, filled from a Content
 * according to its category and type. initData picks among several layouts. Variety-category items
 * either show their own image and viewpoints or, when marked as coming from home, start a
 * background catalog query. That query's XML response comes back through mHandler to
 * handleMessage, which fills the tile from the first series item. setFromHome must be called
 * before initData for the home path; the three-argument constructor calls initData at once, so
 * that call takes the non-home path. Other items branch on type "2" and on whether a category is
 * set.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.SeriesItem;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class HorizontalItemView extends LinearLayout implements Handler.Callback{
	Context mContext;
	SimpleDraweeView mAssert_image;
	TextView mAssert_desc;
	TextView mAssert_content;
	TextView mAssert_title;
	Content mData;
	Handler mHandler;
	CategoryDO mCategoryType;
	/**
	 * Read only inside initData, so setting it later does not rebind an already filled tile.
	 */
	boolean mIsFromHome = false;
	

	public HorizontalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		if(mData !=null){
			initData(mCategoryType, mData);
		}
	}

	public HorizontalItemView(Context context,Content data,CategoryDO category) {
		super(context);
		initView(context);
		initData(category,data);
	}
	
	public void initData(CategoryDO c,Content data){
		this.mData = data;
		mCategoryType = c;
		// The category name is compared with a fixed literal, and only an exact match takes the
		// variety branch.
		if (mCategoryType != null && "综艺".equals(mCategoryType.name)) {
			if (mIsFromHome) {
				String code = mData.getCode();
				// No request is sent for a null or empty code, so the tile stays unfilled.
				if (code != null && code.length() > 0) {
					String request = RequestAndParserXml.requestFactory(
							"CONTENT_QUERY", code, "wasu", mCategoryType.cid,
							null, null, null, null);
					getContentDetailTask task = new getContentDetailTask(
							request);
					AsyncTaskUtil.startTaskWithString(task);
				}
			}else {
				if(mData.getImage_files()!=null && mData.getImage_files().size()>0){
					ImageFile image = Tools.getImageUrl(mData.getImage_files(),"3", "2", "1");
					if(image!=null){
						mAssert_image.setImageURI(Uri.parse(image.getUrl()));
					}
				}
				mAssert_content.setText(mData.getName());
				mAssert_desc.setText(mData.getViewpoints());
				mAssert_desc.setVisibility(View.VISIBLE);
			}
		}else if(mData.getType()!=null && mData.getType().equals("2")){
				mAssert_content.setText(mData.getName());
				mAssert_desc.setVisibility(View.GONE);
				mAssert_image.setImageURI(Uri.parse(mData.getThumbnail()));
		}else{
			// With no category, a non-empty description becomes the title text.
			if(mCategoryType == null){
				if (mData.getDescription() != null && mData.getDescription().length() > 0) {
					mAssert_title.setText(mData.getDescription());
					mAssert_content.setText(mData.getName());
					mAssert_desc.setVisibility(View.GONE);
				} else {
					mAssert_content.setText(mData.getName());
					mAssert_desc.setVisibility(View.GONE);
				}
			}else{
				mAssert_title.setVisibility(View.GONE);
				mAssert_content.setText(mData.getName());
				// Home tiles get a 20 dp text height. Others get 35 dp plus 2, 3 and 5 dp left,
				// top and bottom margins, all converted by Tools.dip2px.
				if (mIsFromHome){
					LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,Tools.dip2px(MyApplication.context, 20));
					mAssert_content.setLayoutParams(params);
				} else {
					LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,Tools.dip2px(MyApplication.context, 35));
					params.setMargins(Tools.dip2px(MyApplication.context, 2f),Tools.dip2px(MyApplication.context, 3f),0, Tools.dip2px(MyApplication.context, 5f));
					mAssert_content.setLayoutParams(params);
				}
				mAssert_desc.setVisibility(View.GONE);
			}
			if(mData.getImage_files()!=null && mData.getImage_files().size()>0){
				ImageFile image = Tools.getImageUrl(mData.getImage_files(),"3", "2", "1");
				if(image!=null){
					mAssert_image.setImageURI(Uri.parse(image.getUrl()));
				}
			}
		}
	}
	
	public void setFromHome(){
		mIsFromHome = true;
	}
		
	private void initView(Context context){
		this.mContext = context;
		// The Handler uses the constructing thread's looper, so handleMessage runs on that thread
		// and can update the views there.
		mHandler = new Handler(this);
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_assert_h, this, true);
		mAssert_desc = (TextView)v.findViewById(R.id.assert_desc);
		mAssert_content = (TextView)v.findViewById(R.id.assert_content);
		mAssert_title = (TextView)v.findViewById(R.id.assert_title);
		mAssert_image = (SimpleDraweeView)v.findViewById(R.id.assert_image);
			
	}
	
	/**
	 * Posts the request XML given to the constructor, not any execute parameters, and hands the
	 * response back as a message.
	 */
	class getContentDetailTask extends AsyncTask<String, Void, Void> {

		private String request;

		public getContentDetailTask(String req) {
			request = req;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/xml");
			try {
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:8080/wasu_catalog/catalog",requestParams ,new RequestCallBack<Object>() {

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					Message msg = new Message();
					msg.obj = responseInfo.result;
					// what = 1 marks a catalog response; handleMessage ignores any other code or a
					// null body.
					msg.what = 1;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(HttpException e, String s) {
				}

			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1 && msg.obj != null){
			// The response text is parsed into a fresh ContentDetail. Its first series item
			// supplies the title and image, while the name and viewpoints still come from mData.
			ContentDetail mContentDetail = new ContentDetail();
			RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), mContentDetail);
			if(mContentDetail.getSeriesItems()!=null && !mContentDetail.getSeriesItems().isEmpty()){
				mAssert_title.setText(mContentDetail.getSeriesItems().get(0).getItem_name());
			}
			mAssert_content.setText(mData.getName());
			mAssert_desc.setText(mData.getViewpoints());
			mAssert_desc.setVisibility(View.VISIBLE);
			List<SeriesItem> seriesItems = mContentDetail.getSeriesItems();
			if(seriesItems!=null && seriesItems.size()>0 && seriesItems.get(0).getImageFiles()!=null && seriesItems.get(0).getImageFiles().size()>0){
				ImageFile image = Tools.getImageUrl(seriesItems.get(0).getImageFiles(),"3", "2", "1");
				if(image!=null){
					mAssert_image.setImageURI(Uri.parse(image.getUrl()));
				}
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
