/*
 * Base fragment that owns a shared loading ProgressDialog and records the screen size in pixels.
 * Subclasses override the empty init hooks and must call initDatas before showProgress has any
 * effect; the dialog is dismissed and dropped in releaseProgress or onDestroy.
 */
package com.nornezo.hdvideo.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.nornezo.hdvideo.R;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";

	private AlertDialog.Builder mDialogBuilder;
	protected View mRemoteView;
	protected FrameLayout mContentFrame;

	protected ProgressDialog mProgress;
	private AlertDialog mAlertDialog;

	private int mScreenWidth;
	private int mScreenHeight;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getScreenWidthAndHeight();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		super.onDestroy();
	}

	protected void initTitleBar() {
	}

	protected void initActionBar() {
	}

	protected void initViews() {
	}

	protected void initEvents() {
	}

	/**
	 * Creates a fresh indeterminate dialog each call and measures the screen again, so it needs an
	 * attached activity.
	 */
	protected void initDatas() {
		mProgress = new ProgressDialog(getActivity());
		mProgress.setTitle("");
		mProgress.setMessage(getString(R.string.player_loading_msg));
		mProgress.setIndeterminate(true);
		getScreenWidthAndHeight();
	}

	public void setData(Object obj, String cid, int type) {
	}

	public void setAdVisibility(boolean isShow) {
	}

	/**
	 * Does nothing until initDatas has run, and nothing again after releaseProgress or onDestroy.
	 */
	protected void showProgress(boolean isShow) {
		if (mProgress != null) {
			if (isShow) {
				mProgress.show();
			} else {
				mProgress.dismiss();
			}
		}
	}

	protected void releaseProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * Reads the default display's full metrics through the host activity's WindowManager;
	 * getActivity must be non-null here.
	 */
	private void getScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

}
