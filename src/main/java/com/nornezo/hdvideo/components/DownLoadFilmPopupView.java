/*
 * Popup with three buttons, each wired straight to the click listener passed to the constructor,
 * so the caller tells the choices apart by the clicked view. The window is built once in the
 * constructor. togglePopupView then either shows it horizontally centered in the parent view's
 * window or dismisses it.
 */
package com.nornezo.hdvideo.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nornezo.hdvideo.R;

import java.util.List;

public class DownLoadFilmPopupView {

	private View 				popupView 		= null;

	private Button				gaoqing				= null;
	private Button				biaoqing			= null;
	private Button				liuchang			= null;

	private PopupWindow mPopupWindow 				= null;

	private Activity  thisActivity = null;

	private List<String> mList = null;

	private View.OnClickListener clickListener = null;

	private View.OnClickListener onCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(clickListener!=null){
				clickListener.onClick(v);
			}
		}
	};
	
	public DownLoadFilmPopupView(Activity thisActivity, List<String> list, View.OnClickListener itemClickListener) {
		this.thisActivity = thisActivity;
		this.clickListener = itemClickListener;
		mList = list;
		initPopupView();
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
	
	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(R.layout.pop_film_download, null);
		gaoqing = (Button) popupView.findViewById(R.id.gaoqing);
		biaoqing = (Button) popupView.findViewById(R.id.biaoqing);
		liuchang = (Button) popupView.findViewById(R.id.liuchang);

		// The caller's listener is attached directly to each button, so a null listener leaves the
		// buttons without click handling.
		gaoqing.setOnClickListener(clickListener);
		biaoqing.setOnClickListener(clickListener);
		liuchang.setOnClickListener(clickListener);
		popupView.setVisibility(View.INVISIBLE);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		// A non-null background together with outside touch lets a tap outside the popup dismiss
		// it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}
	
	public void togglePopupView(View parentView) {
		togglePopupView(parentView, 0, 0);
	}

	/**
	 * Whether to show or hide is decided by isShowing, so a popup dismissed by an outside tap
	 * shows again on the next call. The content view's visibility is switched along with the
	 * window.
	 */
	public void togglePopupView(View parentView, int xOff, int yOff) {
		if (mPopupWindow == null) return;
		if (!mPopupWindow.isShowing()) {
			popupView.setVisibility(View.VISIBLE);
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER_HORIZONTAL, xOff, yOff);
		} else {
			popupView.setVisibility(View.INVISIBLE);
			mPopupWindow.dismiss();
		}
	}
}
