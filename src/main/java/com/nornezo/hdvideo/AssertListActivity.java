/*
 * Shows the content screen for one category. It reads an optional "CID" extra and resolves a
 * CategoryDO through Constants.getCategory, falling back to a lookup by a fixed name when the id
 * is absent or unknown. The category's name goes into the top bar, and its index decides which
 * pager fragment fills R.id.content. The search and back buttons hand navigation to PanelManage.
 * onCreate must run initEvents before setFragment, because initEvents is where the fragment
 * manager is obtained.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.components.CategoryPopupView;
import com.nornezo.hdvideo.fragment.AssertPagersFragment;
import com.nornezo.hdvideo.fragment.LivePagersFragment;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.sdk.models.item.FilterInfo;

import java.util.HashMap;
import java.util.Map;

public class AssertListActivity extends RootFragmentActivity{
	/**
	 * Type codes passed to LivePagersFragment.newInstance by setFragment. Which code is used
	 * depends on the category index.
	 */
	public static final int TYPE_TU_WEN_CHANNEL = 1;
	public static final int TYPE_TU_WEN_LIST = 2;
	public static final int TYPE_VIDEO_LIST= 3;		
	
	private Context context;
	@ViewInject(R.id.live_back) private ImageView back = null;
	@ViewInject(R.id.top_name) private TextView topName = null;
	@ViewInject(R.id.top_layout) LinearLayout topLayout = null;
	@ViewInject(R.id.imgvSanjiaoxing) ImageView imgvSanjiaoxing = null;
	@ViewInject(R.id.layout03) RelativeLayout layout03;
	@ViewInject(R.id.live_search) private ImageView search = null;		
	
	private Resources resources;	
	CategoryPopupView popupView = null;
	/**
	 * Set from the resolved category's index in initDatas. It stays 0 when the category has no
	 * name, which makes setFragment take case 0.
	 */
	private int mPopCategoryIndex =0;
	
	private int bottomLineWidth;
	private int currIndex = 0;
	private int offset = 0;
	
	private int position_one;
	private int position_two;
	private String filterStr = "time";
	private String type = "";
	private String area = "";
	private String year = "";
	
	private Map<String, String> filterMap = new HashMap<String, String>();
	
	private FragmentManager mFragManager;
	
	LivePagersFragment mLiveFragment;
	AssertPagersFragment mAssertFragment;
	FilterInfo mFilterInfo;
	/**
	 * The "96" default never survives onCreate. It becomes either the extra's value or null.
	 */
	String mCid = "96";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assert_list);
		this.context = this;
		ViewUtils.inject(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Without the extra, mCid is null, so initDatas skips the id lookup and goes straight to
		// the name lookup.
		if(getIntent().hasExtra("CID")){
			mCid = getIntent().getStringExtra("CID");			
		}else{
			mCid = null;
		}

		// Views are injected above. initDatas sets mPopCategoryIndex, which setFragment needs, and
		// setFragment needs the fragment manager set in initEvents.
		initViews();
		initEvents();
		initDatas();		
		setFragment(mPopCategoryIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MyLog.e("onRestoreInstanceState");
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		MyLog.e("onRetainCustomNonConfigurationInstance");
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_AssertList;
	}
	
	@SuppressWarnings("deprecation")
	protected void initViews() {
		
	}
	
	
	protected void initEvents() {
		search.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		// setFragment dereferences this field, so initEvents must run before any setFragment call.
		mFragManager = getSupportFragmentManager();
	}
	
	
	private void initDatas(){
		if(topName != null){			
			CategoryDO category = null;			
			// An empty id is treated the same as null and skips the id lookup.
			if( mCid !=null && mCid.length() > 0){
				category = Constants.getCategory(null, mCid, null);				
			}
			if(category == null){
				category = Constants.getCategory("直播", null, null);
			}
			
			// Both the title and the index are taken only when the name is non-null.
			if(category.name != null){
				topName.setText(category.name);
				mPopCategoryIndex = category.index;
			}
		}
	}
	
	/**
	 * Empties the back stack, then puts one of two fragment kinds into R.id.content. Indexes 0, 1,
	 * 5, 7, 8, 9, 12 and 13 use LivePagersFragment; every other index uses AssertPagersFragment.
	 * Example: index 8 builds a live fragment with TYPE_VIDEO_LIST.
	 */
	public void setFragment(int cindex) {
		FragmentTransaction fragTran = mFragManager.beginTransaction();
		// POP_BACK_STACK_INCLUSIVE with a null name pops every back-stack entry, so the
		// replacement below does not sit on earlier transactions.
		mFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (cindex) {
			case 0:{				
				// An existing live fragment is reused as is, whatever type it was created with. A
				// new one is built only when the field is null.
				if(mLiveFragment == null){
					mLiveFragment = LivePagersFragment.newInstance(mCid, TYPE_TU_WEN_CHANNEL);		
				}
				fragTran.replace(R.id.content, mLiveFragment);
				mAssertFragment = null;
				break;
			}
			case 1:{				
				if(mLiveFragment == null){
					// Case 1 uses the overload that takes no type code.
					mLiveFragment = LivePagersFragment.newInstance(mCid);		
				}
				fragTran.replace(R.id.content, mLiveFragment);
				mAssertFragment = null;
				break;				
			}
			case 7:
			case 5:
			case 8:
			case 9:
			case 12:
				{
				if(mLiveFragment == null){
					mLiveFragment = LivePagersFragment.newInstance(mCid, TYPE_VIDEO_LIST);
				}
				fragTran.replace(R.id.content, mLiveFragment);
				mAssertFragment = null;
				break;
			}
			
			case 13:
			{				
				if(mLiveFragment == null){
					mLiveFragment = LivePagersFragment.newInstance(mCid, TYPE_TU_WEN_LIST);		
				}
				fragTran.replace(R.id.content, mLiveFragment);
				mAssertFragment = null;
				break;
			}

			default:
			{
				// A kept assert fragment is refreshed with the current mCid instead of being
				// rebuilt.
				if(mAssertFragment == null){
					mAssertFragment = AssertPagersFragment.newInstance(mCid);
				}else{
					mAssertFragment.refleshData(mCid);
				}
				fragTran.replace(R.id.content, mAssertFragment);
				// Only one of the two fragment fields stays non-null after each switch.
				mLiveFragment = null;
				break;				
			}
		}	
		
		fragTran.commit();
	}
	
}
