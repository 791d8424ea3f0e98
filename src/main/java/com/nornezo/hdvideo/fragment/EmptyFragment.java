package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornezo.hdvideo.R;

/**
 * 占位页: shown in the detail area until the detail data arrive.
 */
public class EmptyFragment extends BaseFragment {

	public static EmptyFragment newInstance() {
		return new EmptyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_empty, container, false);
	}
}
