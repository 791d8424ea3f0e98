/*
 * Inflates the category layout and acts as a Handler.Callback that, on message 123, hides the
 * footer, bumps the count and appends another batch of placeholder categories to the adapter.
 * Unlike the other fragments here it extends the platform android.app.Fragment.
 */
package com.nornezo.hdvideo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.LiveAdapter;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements Handler.Callback {
	private static final String TAG = "CategoryFragment";

	private GridView gridView = null;

	private int visibleLastIndex = 0;
	private LiveAdapter adapter = null;
	private RelativeLayout footerView = null;
	private List<CategoryDO> list = null;
	private int count = 0;

	private Handler handler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.Loge(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.category, null);

		return view;
	}

	/**
	 * Builds 20 placeholder entries named "---0" through "---19".
	 */
	private List<CategoryDO> createCategory() {
		List<CategoryDO> list = new ArrayList<CategoryDO>();
		for (int i = 0; i < 20; i++) {
			CategoryDO cd = new CategoryDO();
			cd.name = "---" + i;
			list.add(cd);
		}
		return list;
	}

	/**
	 * Returning true for 123 and 12345 stops the Handler from running its own handleMessage for
	 * them; any other code returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 123:
			footerView.setVisibility(View.GONE);
			count += 1;
			list.addAll(createCategory());
			adapter.notifyDataSetChanged();
			return true;
		case 12345:
			return true;
		}
		return false;
	}
}
